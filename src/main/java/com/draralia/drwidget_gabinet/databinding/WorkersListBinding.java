/*
 * Binds the workers_list layout, whose LinearLayout root contains a ListView, a SwipeRefreshLayout
 * and a separator view. The inflate overloads create the tree, and bind finds the three children
 * by id before the private constructor stores them; if one is absent, bind throws a
 * NullPointerException that names the first missing one.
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

public final class WorkersListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView listViewWorkers;

  @NonNull
  public final SwipeRefreshLayout swipeContainerWorkers;

  @NonNull
  public final View topSeparator;

  private WorkersListBinding(@NonNull LinearLayout rootView, @NonNull ListView listViewWorkers,
      @NonNull SwipeRefreshLayout swipeContainerWorkers, @NonNull View topSeparator) {
    this.rootView = rootView;
    this.listViewWorkers = listViewWorkers;
    this.swipeContainerWorkers = swipeContainerWorkers;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WorkersListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WorkersListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.workers_list, parent, false);
    // Attached by hand after inflation so the returned binding wraps the added root; parent must
    // be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WorkersListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.listViewWorkers;
      ListView listViewWorkers = ViewBindings.findChildViewById(rootView, id);
      if (listViewWorkers == null) {
        break missingId;
      }

      id = R.id.swipeContainerWorkers;
      SwipeRefreshLayout swipeContainerWorkers = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerWorkers == null) {
        break missingId;
      }

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      // The LinearLayout cast fixes the root type; a layout whose top element is another class
      // fails here with ClassCastException even when all three children exist.
      return new WorkersListBinding((LinearLayout) rootView, listViewWorkers,
          swipeContainerWorkers, topSeparator);
    }
    // The label is left only by a break, so id holds the id of the lookup that returned null, and
    // getResourceName turns it into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
