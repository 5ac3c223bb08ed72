/*
 * Gives the recognitions_list layout typed access to its list view, its swipe-to-refresh container
 * and a plain top view, all under a LinearLayout root. The inflate overloads create the layout and
 * pass it to bind. bind resolves each child once, in a fixed order, and either returns a fully
 * populated binding or throws on the first child it cannot find. The fields are final, so a
 * binding stays tied to the view tree it was built from.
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

public final class RecognitionsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewRecogn;

  @NonNull
  public final SwipeRefreshLayout swipeContainerRecogn;

  @NonNull
  public final View topPasek;

  private RecognitionsListBinding(@NonNull LinearLayout rootView,
      @NonNull ListView listViewRecogn, @NonNull SwipeRefreshLayout swipeContainerRecogn,
      @NonNull View topPasek) {
    this.rootView = rootView;
    this.listViewRecogn = listViewRecogn;
    this.swipeContainerRecogn = swipeContainerRecogn;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecognitionsListBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent type to build layout params from, so the
    // root's layout_ attributes only take effect once the caller adds the view with params of its
    // own.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecognitionsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.recognitions_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecognitionsListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.listViewRecogn;
      // findChildViewById searches below rootView, not rootView itself, so an id placed on the
      // root element would be reported as missing.
      ListView listViewRecogn = ViewBindings.findChildViewById(rootView, id);
      if (listViewRecogn == null) {
        break missingId;
      }

      id = R.id.swipeContainerRecogn;
      SwipeRefreshLayout swipeContainerRecogn = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerRecogn == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Each argument sits in the same position as its constructor parameter, so adding or
      // reordering a view means changing the field, the constructor and this call together.
      return new RecognitionsListBinding((LinearLayout) rootView, listViewRecogn,
          swipeContainerRecogn, topPasek);
    }
    // The message names the resource that failed, for example the qualified name of
    // swipeContainerRecogn when only the list view was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
