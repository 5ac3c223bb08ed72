/*
 * Binds the e_recipe_2 layout to typed fields. The inflate methods build the tree from
 * R.layout.e_recipe_2 and pass its root to bind, which resolves twelve ids in a fixed order and
 * returns a binding only if all of them are found. The root is held as a RelativeLayout and
 * exposed through getRoot. The twelve views, including the drugList ListView and the recipeType
 * Spinner, are public final fields set once in the constructor.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * The private constructor makes bind the single place that creates instances, so every instance
 * has passed all of bind's lookups.
 */
public final class ERecipe2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * None of these fields can be null after construction, because bind throws at the first id it
   * cannot find instead of constructing.
   */
  @NonNull
  public final Button addDrugButton;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView choosenDrugsTitle;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final ListView drugList;

  @NonNull
  public final LinearLayout listLayout;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final TextView nfzInfo;

  @NonNull
  public final Spinner recipeType;

  @NonNull
  public final View topPasek;

  private ERecipe2Binding(@NonNull RelativeLayout rootView, @NonNull Button addDrugButton,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelButton,
      @NonNull TextView choosenDrugsTitle, @NonNull View docsep, @NonNull View docsep2,
      @NonNull ListView drugList, @NonNull LinearLayout listLayout, @NonNull Button nextButton,
      @NonNull TextView nfzInfo, @NonNull Spinner recipeType, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addDrugButton = addDrugButton;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.choosenDrugsTitle = choosenDrugsTitle;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.drugList = drugList;
    this.listLayout = listLayout;
    this.nextButton = nextButton;
    this.nfzInfo = nfzInfo;
    this.recipeType = recipeType;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so no container LayoutParams are applied and the returned root stays
   * detached.
   */
  @NonNull
  public static ERecipe2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipe2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never handed to the inflater; when the flag is true the root is added to
    // parent below, which throws if parent is null.
    View root = inflater.inflate(R.layout.e_recipe_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipe2Binding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the id currently being looked up, so a break leaves the failing id for the
    // message after the block. For example, a layout lacking only nfzInfo fails on the tenth
    // lookup, after addDrugButton through nextButton succeeded, and recipeType and topPasek are
    // never looked up.
    missingId: {
      id = R.id.addDrugButton;
      Button addDrugButton = ViewBindings.findChildViewById(rootView, id);
      if (addDrugButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.choosenDrugsTitle;
      TextView choosenDrugsTitle = ViewBindings.findChildViewById(rootView, id);
      if (choosenDrugsTitle == null) {
        break missingId;
      }

      id = R.id.docsep;
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.drugList;
      ListView drugList = ViewBindings.findChildViewById(rootView, id);
      if (drugList == null) {
        break missingId;
      }

      id = R.id.listLayout;
      LinearLayout listLayout = ViewBindings.findChildViewById(rootView, id);
      if (listLayout == null) {
        break missingId;
      }

      id = R.id.nextButton;
      Button nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.nfzInfo;
      TextView nfzInfo = ViewBindings.findChildViewById(rootView, id);
      if (nfzInfo == null) {
        break missingId;
      }

      id = R.id.recipeType;
      Spinner recipeType = ViewBindings.findChildViewById(rootView, id);
      if (recipeType == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Casting the root fails with ClassCastException when the root of the bound tree is not a
      // RelativeLayout.
      return new ERecipe2Binding((RelativeLayout) rootView, addDrugButton, buttonPanel, cancelButton,
          choosenDrugsTitle, docsep, docsep2, drugList, listLayout, nextButton, nfzInfo,
          recipeType, topPasek);
    }
    // Uses the id left by the failing step, so the message reports only the first missing view
    // even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
