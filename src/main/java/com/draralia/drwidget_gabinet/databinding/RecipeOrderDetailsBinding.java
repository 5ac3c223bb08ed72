/*
 * Binds the recipe_order_details layout, a LinearLayout root, to eleven typed child views. These
 * are two Buttons, an ImageButton, a nested LinearLayout, four TextViews and three views held only
 * as plain View. inflate builds the tree and hands its root to bind. bind looks up each id in a
 * fixed order and calls the private constructor only when all are present. Otherwise it throws a
 * NullPointerException naming the first missing id. A tree created elsewhere may be bound directly
 * if its root is a LinearLayout with these ids.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * The private constructor leaves bind as the only way to get an instance, which guarantees that
 * all eleven fields refer to real views.
 */
public final class RecipeOrderDetailsBinding implements ViewBinding {
  /**
   * Top of the bound tree, exposed through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button createVisit;

  /**
   * Held as a LinearLayout container, so callers can add or remove child views through it.
   */
  @NonNull
  public final LinearLayout drugLayout;

  @NonNull
  public final TextView erecipeDate;

  /**
   * Typed as plain View, like patSeparator and topPasek, so any widget type with this id satisfies
   * bind.
   */
  @NonNull
  public final View patInfoSeparator;

  @NonNull
  public final View patSeparator;

  @NonNull
  public final TextView patientInfo;

  @NonNull
  public final TextView patientInfoTitle;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final ImageButton phoneButton;

  @NonNull
  public final Button rejectRecipeOrder;

  @NonNull
  public final View topPasek;

  /**
   * Assigns each argument to its field without checking; bind has already rejected any null.
   */
  private RecipeOrderDetailsBinding(@NonNull LinearLayout rootView, @NonNull Button createVisit,
      @NonNull LinearLayout drugLayout, @NonNull TextView erecipeDate,
      @NonNull View patInfoSeparator, @NonNull View patSeparator, @NonNull TextView patientInfo,
      @NonNull TextView patientInfoTitle, @NonNull TextView patientName,
      @NonNull ImageButton phoneButton, @NonNull Button rejectRecipeOrder,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.createVisit = createVisit;
    this.drugLayout = drugLayout;
    this.erecipeDate = erecipeDate;
    this.patInfoSeparator = patInfoSeparator;
    this.patSeparator = patSeparator;
    this.patientInfo = patientInfo;
    this.patientInfoTitle = patientInfoTitle;
    this.patientName = patientName;
    this.phoneButton = phoneButton;
    this.rejectRecipeOrder = rejectRecipeOrder;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No container is given, so the root receives no layout parameters from a parent and stays
   * unattached.
   */
  @NonNull
  public static RecipeOrderDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is forced to false, so inflate returns the layout root for bind and never adds
   * it. Adding is done here only when attachToParent is true, which requires parent to be
   * non-null.
   */
  @NonNull
  public static RecipeOrderDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recipe_order_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeOrderDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each of the eleven ids is tried in order. A null lookup breaks out at once, so id always
    // ends at the first absent view, and later views are not checked.
    missingId: {
      id = R.id.createVisit;
      Button createVisit = ViewBindings.findChildViewById(rootView, id);
      if (createVisit == null) {
        break missingId;
      }

      id = R.id.drugLayout;
      LinearLayout drugLayout = ViewBindings.findChildViewById(rootView, id);
      if (drugLayout == null) {
        break missingId;
      }

      id = R.id.erecipeDate;
      TextView erecipeDate = ViewBindings.findChildViewById(rootView, id);
      if (erecipeDate == null) {
        break missingId;
      }

      id = R.id.patInfoSeparator;
      View patInfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (patInfoSeparator == null) {
        break missingId;
      }

      id = R.id.patSeparator;
      View patSeparator = ViewBindings.findChildViewById(rootView, id);
      if (patSeparator == null) {
        break missingId;
      }

      id = R.id.patientInfo;
      TextView patientInfo = ViewBindings.findChildViewById(rootView, id);
      if (patientInfo == null) {
        break missingId;
      }

      id = R.id.patientInfoTitle;
      TextView patientInfoTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientInfoTitle == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.phoneButton;
      ImageButton phoneButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneButton == null) {
        break missingId;
      }

      id = R.id.rejectRecipeOrder;
      Button rejectRecipeOrder = ViewBindings.findChildViewById(rootView, id);
      if (rejectRecipeOrder == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // All children are found before the root is cast. A root that is not a LinearLayout
      // therefore fails with ClassCastException here rather than with the missing-view message.
      return new RecipeOrderDetailsBinding((LinearLayout) rootView, createVisit, drugLayout,
          erecipeDate, patInfoSeparator, patSeparator, patientInfo, patientInfoTitle, patientName,
          phoneButton, rejectRecipeOrder, topPasek);
    }
    // getResourceName turns the id into a readable name such as
    // com.draralia.drwidget_gabinet:id/phoneButton for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
