/*
 * Binds the authorized_list layout. inflate creates the view tree under an optional parent, and
 * bind pulls four required descendants by ID in a fixed order: button, list, refresh container,
 * separator. It stops at the first one that is absent. A successful bind wraps them with the
 * RelativeLayout root in an immutable holder returned to the caller.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AuthorizedListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addAuthorizedButton;

  @NonNull
  public final ListView listViewAuthorized;

  @NonNull
  public final SwipeRefreshLayout swipeContainerAuthorized;

  @NonNull
  public final View topSep;

  private AuthorizedListBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addAuthorizedButton, @NonNull ListView listViewAuthorized,
      @NonNull SwipeRefreshLayout swipeContainerAuthorized, @NonNull View topSep) {
    this.rootView = rootView;
    this.addAuthorizedButton = addAuthorizedButton;
    this.listViewAuthorized = listViewAuthorized;
    this.swipeContainerAuthorized = swipeContainerAuthorized;
    this.topSep = topSep;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthorizedListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthorizedListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation. The parent, if any, only supplies layout parameters, and
    // attachment is done by addView just after.
    View root = inflater.inflate(R.layout.authorized_list, parent, false);
    // A null parent with attachToParent true throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthorizedListBinding bind(@NonNull View rootView) {
    int id;
    // Each null lookup breaks to the throw below with id set to that view's ID. For instance, a
    // missing listViewAuthorized stops the search before swipeContainerAuthorized is checked.
    missingId: {
      id = R.id.addAuthorizedButton;
      Button addAuthorizedButton = ViewBindings.findChildViewById(rootView, id);
      if (addAuthorizedButton == null) {
        break missingId;
      }

      id = R.id.listViewAuthorized;
      ListView listViewAuthorized = ViewBindings.findChildViewById(rootView, id);
      if (listViewAuthorized == null) {
        break missingId;
      }

      id = R.id.swipeContainerAuthorized;
      SwipeRefreshLayout swipeContainerAuthorized = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerAuthorized == null) {
        break missingId;
      }

      id = R.id.topSep;
      View topSep = ViewBindings.findChildViewById(rootView, id);
      if (topSep == null) {
        break missingId;
      }

      // Casts the root; a root that is not a RelativeLayout throws ClassCastException.
      return new AuthorizedListBinding((RelativeLayout) rootView, addAuthorizedButton,
          listViewAuthorized, swipeContainerAuthorized, topSep);
    }
    // id names the first missing view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
