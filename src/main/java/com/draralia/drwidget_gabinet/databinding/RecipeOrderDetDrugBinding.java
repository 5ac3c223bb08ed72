/*
 * Binds the recipe_order_det_drug layout, a LinearLayout root holding three TextViews: doctorName,
 * drugName and drugType. inflate creates the tree and passes its root to bind. bind finds the
 * three children by id and only then builds the object through the private constructor. A root
 * missing any of those ids causes a NullPointerException naming the first one absent. Callers
 * holding an already inflated tree can go straight to bind.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Instances are created only by bind, so all three TextView fields are known to be non-null.
 */
public final class RecipeOrderDetDrugBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView doctorName;

  @NonNull
  public final TextView drugName;

  @NonNull
  public final TextView drugType;

  /**
   * Stores the three TextViews with no further checks.
   */
  private RecipeOrderDetDrugBinding(@NonNull LinearLayout rootView, @NonNull TextView doctorName,
      @NonNull TextView drugName, @NonNull TextView drugType) {
    this.rootView = rootView;
    this.doctorName = doctorName;
    this.drugName = drugName;
    this.drugType = drugType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so no layout parameters are derived for the root and it is not attached.
   */
  @NonNull
  public static RecipeOrderDetDrugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always called with attachToRoot false so that it returns this layout's root.
   * Attaching happens by hand when attachToParent is true, and then parent must be non-null.
   */
  @NonNull
  public static RecipeOrderDetDrugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recipe_order_det_drug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecipeOrderDetDrugBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Checks doctorName, then drugName, then drugType. The first one missing ends the search, so
    // with both drugName and drugType absent, only drugName is named.
    missingId: {
      id = R.id.doctorName;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      id = R.id.drugName;
      TextView drugName = ViewBindings.findChildViewById(rootView, id);
      if (drugName == null) {
        break missingId;
      }

      id = R.id.drugType;
      TextView drugType = ViewBindings.findChildViewById(rootView, id);
      if (drugType == null) {
        break missingId;
      }

      // A root that is not a LinearLayout makes this cast throw ClassCastException, even though
      // all three children were found.
      return new RecipeOrderDetDrugBinding((LinearLayout) rootView, doctorName, drugName, drugType);
    }
    // The message carries the full resource name, e.g. com.draralia.drwidget_gabinet:id/drugType.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
