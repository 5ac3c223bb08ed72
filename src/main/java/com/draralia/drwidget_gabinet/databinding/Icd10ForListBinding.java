/*
 * Binds one row of the icd10_for_list layout: a LinearLayout root holding a background
 * LinearLayout and two TextViews. The inflate methods create the tree and pass it to bind. bind
 * checks each child by id, throws a NullPointerException naming the first missing id, and
 * otherwise builds the binding whose getRoot returns the root.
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

public final class Icd10ForListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A child of the root found by lookup, not the root itself, although both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final TextView icd10Description;

  @NonNull
  public final TextView icd10code;

  private Icd10ForListBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull TextView icd10Description, @NonNull TextView icd10code) {
    this.rootView = rootView;
    this.background = background;
    this.icd10Description = icd10Description;
    this.icd10code = icd10code;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Icd10ForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Icd10ForListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is handled by an explicit addView after inflation, so parent must be non-null
    // when it is true.
    View root = inflater.inflate(R.layout.icd10_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Icd10ForListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.background;
      LinearLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      // The resource id is icd10_description while the field is icd10Description, so the layout
      // must be searched by the underscore name.
      id = R.id.icd10_description;
      TextView icd10Description = ViewBindings.findChildViewById(rootView, id);
      if (icd10Description == null) {
        break missingId;
      }

      id = R.id.icd10code;
      TextView icd10code = ViewBindings.findChildViewById(rootView, id);
      if (icd10code == null) {
        break missingId;
      }

      // The root must be a LinearLayout, otherwise this cast throws ClassCastException after all
      // three lookups have passed.
      return new Icd10ForListBinding((LinearLayout) rootView, background, icd10Description,
          icd10code);
    }
    // For example, a row without icd10code breaks out on the third lookup, and the exception names
    // R.id.icd10code in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
