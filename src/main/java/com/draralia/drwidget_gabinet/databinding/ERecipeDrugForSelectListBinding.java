/*
 * Binds the e_recipe_drug_for_select_list layout, a LinearLayout root that holds two TextViews,
 * drugBox and drugName. inflate delegates to bind, which looks both up by id and throws a
 * NullPointerException naming the first one it cannot find.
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

public final class ERecipeDrugForSelectListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView drugBox;

  @NonNull
  public final TextView drugName;

  private ERecipeDrugForSelectListBinding(@NonNull LinearLayout rootView, @NonNull TextView drugBox,
      @NonNull TextView drugName) {
    this.rootView = rootView;
    this.drugBox = drugBox;
    this.drugName = drugName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeDrugForSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeDrugForSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attachment is done below, and attachToParent true
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.e_recipe_drug_for_select_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeDrugForSelectListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // drugBox is looked up first, so it is the id reported when both views are missing.
      id = R.id.drugBox;
      TextView drugBox = ViewBindings.findChildViewById(rootView, id);
      if (drugBox == null) {
        break missingId;
      }

      id = R.id.drugName;
      TextView drugName = ViewBindings.findChildViewById(rootView, id);
      if (drugName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException after both lookups
      // have succeeded.
      return new ERecipeDrugForSelectListBinding((LinearLayout) rootView, drugBox, drugName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
