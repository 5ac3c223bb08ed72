/*
 * Binds the e_recipe_for_list_for_history layout, a RelativeLayout root with eleven children: a
 * RelativeLayout, five TextViews, two separator Views, a LinearLayout, a Button and an ImageView.
 * The inflate methods create the tree and pass its root to bind. bind looks up each child by id in
 * a fixed order and, once all are found, hands them with the root to the private constructor. A
 * missing child stops bind with a NullPointerException whose message carries the resource name of
 * the first id not found.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeForListForHistoryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * background is a separate child found by id, not the root, even though both are
   * RelativeLayouts.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final View firstSep;

  @NonNull
  public final TextView infoFromPatient;

  @NonNull
  public final TextView infoFromPatientTitle;

  @NonNull
  public final TextView recipeDetails;

  @NonNull
  public final LinearLayout recipeRepeatLayout;

  /**
   * repeatRecipe is taken as a Button, so a view with this id must be a Button or bind throws
   * ClassCastException.
   */
  @NonNull
  public final Button repeatRecipe;

  @NonNull
  public final View secSep;

  @NonNull
  public final TextView titleDateCreate;

  @NonNull
  public final TextView titleTextType;

  @NonNull
  public final ImageView typeImage;

  /**
   * Private, so every instance comes from bind after all eleven lookups have succeeded; the
   * constructor does no checking of its own.
   */
  private ERecipeForListForHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout background, @NonNull View firstSep,
      @NonNull TextView infoFromPatient, @NonNull TextView infoFromPatientTitle,
      @NonNull TextView recipeDetails, @NonNull LinearLayout recipeRepeatLayout,
      @NonNull Button repeatRecipe, @NonNull View secSep, @NonNull TextView titleDateCreate,
      @NonNull TextView titleTextType, @NonNull ImageView typeImage) {
    this.rootView = rootView;
    this.background = background;
    this.firstSep = firstSep;
    this.infoFromPatient = infoFromPatient;
    this.infoFromPatientTitle = infoFromPatientTitle;
    this.recipeDetails = recipeDetails;
    this.recipeRepeatLayout = recipeRepeatLayout;
    this.repeatRecipe = repeatRecipe;
    this.secSep = secSep;
    this.titleDateCreate = titleDateCreate;
    this.titleTextType = titleTextType;
    this.typeImage = typeImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's XML layout params are not applied; a caller that adds
   * the root to a container later must set them.
   */
  @NonNull
  public static ERecipeForListForHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeForListForHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; attachment is left false and done below, so the
    // root is added once.
    View root = inflater.inflate(R.layout.e_recipe_for_list_for_history, parent, false);
    // attachToParent true with a null parent throws at addView; attaching requires a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeForListForHistoryBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break leaves id naming the missing view. Lookups
      // run in field order, from background to typeImage, and the earliest missing one is
      // reported.
      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.firstSep;
      View firstSep = ViewBindings.findChildViewById(rootView, id);
      if (firstSep == null) {
        break missingId;
      }

      id = R.id.infoFromPatient;
      TextView infoFromPatient = ViewBindings.findChildViewById(rootView, id);
      if (infoFromPatient == null) {
        break missingId;
      }

      id = R.id.infoFromPatientTitle;
      TextView infoFromPatientTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoFromPatientTitle == null) {
        break missingId;
      }

      id = R.id.recipeDetails;
      TextView recipeDetails = ViewBindings.findChildViewById(rootView, id);
      if (recipeDetails == null) {
        break missingId;
      }

      id = R.id.recipeRepeatLayout;
      LinearLayout recipeRepeatLayout = ViewBindings.findChildViewById(rootView, id);
      if (recipeRepeatLayout == null) {
        break missingId;
      }

      id = R.id.repeatRecipe;
      Button repeatRecipe = ViewBindings.findChildViewById(rootView, id);
      if (repeatRecipe == null) {
        break missingId;
      }

      id = R.id.secSep;
      View secSep = ViewBindings.findChildViewById(rootView, id);
      if (secSep == null) {
        break missingId;
      }

      id = R.id.titleDateCreate;
      TextView titleDateCreate = ViewBindings.findChildViewById(rootView, id);
      if (titleDateCreate == null) {
        break missingId;
      }

      id = R.id.titleTextType;
      TextView titleTextType = ViewBindings.findChildViewById(rootView, id);
      if (titleTextType == null) {
        break missingId;
      }

      id = R.id.typeImage;
      // typeImage is checked last, so if it alone is missing, all ten earlier lookups have already
      // succeeded before bind throws.
      ImageView typeImage = ViewBindings.findChildViewById(rootView, id);
      if (typeImage == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException even after every
      // child was found.
      return new ERecipeForListForHistoryBinding((RelativeLayout) rootView, background, firstSep,
          infoFromPatient, infoFromPatientTitle, recipeDetails, recipeRepeatLayout, repeatRecipe,
          secSep, titleDateCreate, titleTextType, typeImage);
    }
    // The message uses the full resource name of the missing id, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
