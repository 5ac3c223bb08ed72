/*
 * Binds the specs_list layout, whose LinearLayout root holds a ListView and a SwipeRefreshLayout,
 * to typed fields. Both inflate overloads feed bind, which looks up the two views in a fixed order
 * and throws on the first one missing, so a binding always holds both.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class SpecsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewSpecs;

  @NonNull
  public final SwipeRefreshLayout swipeContainerSpecs;

  /**
   * Called only by bind after both lookups succeed, so neither field is null.
   */
  private SpecsListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewSpecs,
      @NonNull SwipeRefreshLayout swipeContainerSpecs) {
    this.rootView = rootView;
    this.listViewSpecs = listViewSpecs;
    this.swipeContainerSpecs = swipeContainerSpecs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpecsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpecsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the layout root as the return value, so bind receives the
    // LinearLayout even when a parent is given.
    View root = inflater.inflate(R.layout.specs_list, parent, false);
    // A null parent with attachToParent true throws a NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpecsListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.listViewSpecs;
      // Looked up first: if both views are missing, the exception names listViewSpecs, not
      // swipeContainerSpecs.
      ListView listViewSpecs = ViewBindings.findChildViewById(rootView, id);
      if (listViewSpecs == null) {
        break missingId;
      }

      id = R.id.swipeContainerSpecs;
      // The SwipeRefreshLayout is searched under rootView like any other child; a view with this
      // id of another type makes the assignment throw ClassCastException.
      SwipeRefreshLayout swipeContainerSpecs = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerSpecs == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, otherwise ClassCastException.
      return new SpecsListBinding((LinearLayout) rootView, listViewSpecs, swipeContainerSpecs);
    }
    // Resolves the int id to a package:id/entry name so the message states which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
