/*
 * Binds the offices screen: a LinearLayout root with a ListView, a LinearLayout searcherBg, an
 * EditText searcherPat, a SwipeRefreshLayout and a topSep view. inflate builds
 * R.layout.offices_list and hands it to bind. bind looks up the five children by id in a fixed
 * order and either returns a binding holding all of them or throws, naming the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class OfficesListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewOffices;

  @NonNull
  public final LinearLayout searcherBg;

  @NonNull
  public final EditText searcherPat;

  @NonNull
  public final SwipeRefreshLayout swipeContainerOffices;

  /**
   * Found by the same R.id.topSep as in the notes list binding, but each bind searches only under
   * its own root, so the two never mix.
   */
  @NonNull
  public final View topSep;

  /**
   * Private, so instances come only from bind after every child is found non-null.
   */
  private OfficesListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewOffices,
      @NonNull LinearLayout searcherBg, @NonNull EditText searcherPat,
      @NonNull SwipeRefreshLayout swipeContainerOffices, @NonNull View topSep) {
    this.rootView = rootView;
    this.listViewOffices = listViewOffices;
    this.searcherBg = searcherBg;
    this.searcherPat = searcherPat;
    this.swipeContainerOffices = swipeContainerOffices;
    this.topSep = topSep;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfficesListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfficesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so the inflater can build layout params for the
    // root, and attaching happens separately below.
    View root = inflater.inflate(R.layout.offices_list, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfficesListBinding bind(@NonNull View rootView) {
    // Kept outside the labelled block so that after any break it holds the id of the lookup that
    // returned null.
    int id;
    missingId: {
      // Lookups stop at the first null, so with listViewOffices present and both searcherPat and
      // topSep absent, id is R.id.searcherPat at the break and only that one is reported.
      id = R.id.listViewOffices;
      ListView listViewOffices = ViewBindings.findChildViewById(rootView, id);
      if (listViewOffices == null) {
        break missingId;
      }

      id = R.id.searcherBg;
      LinearLayout searcherBg = ViewBindings.findChildViewById(rootView, id);
      if (searcherBg == null) {
        break missingId;
      }

      id = R.id.searcherPat;
      EditText searcherPat = ViewBindings.findChildViewById(rootView, id);
      if (searcherPat == null) {
        break missingId;
      }

      id = R.id.swipeContainerOffices;
      SwipeRefreshLayout swipeContainerOffices = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerOffices == null) {
        break missingId;
      }

      id = R.id.topSep;
      View topSep = ViewBindings.findChildViewById(rootView, id);
      if (topSep == null) {
        break missingId;
      }

      // The root cast assumes the layout's top element is a LinearLayout and throws
      // ClassCastException otherwise.
      return new OfficesListBinding((LinearLayout) rootView, listViewOffices, searcherBg,
          searcherPat, swipeContainerOffices, topSep);
    }
    // Runs only after a break. The id is turned into its full resource name so the message says
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
