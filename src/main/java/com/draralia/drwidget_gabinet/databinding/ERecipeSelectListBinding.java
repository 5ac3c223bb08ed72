/*
 * Binds the e_recipe_select_list layout to a typed holder. inflate builds the view tree from that
 * layout and hands it to bind. bind finds the single listWithDrugs view under the root and wraps
 * both, or throws if that view is absent.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ERecipeSelectListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listWithDrugs;

  private ERecipeSelectListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listWithDrugs) {
    this.rootView = rootView;
    this.listWithDrugs = listWithDrugs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeSelectListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeSelectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so a non-null parent only supplies layout params, and
    // attaching happens through addView below; attachToParent true therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.e_recipe_select_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeSelectListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      ListView listWithDrugs = ViewBindings.findChildViewById(rootView, R.id.listWithDrugs);
      if (listWithDrugs == null) {
        id = R.id.listWithDrugs;
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new ERecipeSelectListBinding((LinearLayout) rootView, listWithDrugs);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message names the
    // view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
