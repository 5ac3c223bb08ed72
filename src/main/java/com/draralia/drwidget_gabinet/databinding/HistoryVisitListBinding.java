/*
 * Binds the history_visit_list layout, whose RelativeLayout root holds a button, a ListView, a
 * ProgressBar, a SwipeRefreshLayout and a plain View. The inflate methods create the tree and call
 * bind. bind looks up the five children by id and throws a NullPointerException naming the first
 * missing one; otherwise it stores them through the private constructor for the caller to use.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class HistoryVisitListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addVisitButton;

  @NonNull
  public final ListView listViewVisitHistory;

  @NonNull
  public final ProgressBar progressBarZzz;

  /**
   * Uses the androidx SwipeRefreshLayout class, so the layout element with this id must be that
   * class or a subclass.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainerVisitHistory;

  @NonNull
  public final View topSep;

  /**
   * Private; only bind calls it, after all five lookups succeed, so none of the stored references
   * is null.
   */
  private HistoryVisitListBinding(@NonNull RelativeLayout rootView, @NonNull Button addVisitButton,
      @NonNull ListView listViewVisitHistory, @NonNull ProgressBar progressBarZzz,
      @NonNull SwipeRefreshLayout swipeContainerVisitHistory, @NonNull View topSep) {
    this.rootView = rootView;
    this.addVisitButton = addVisitButton;
    this.listViewVisitHistory = listViewVisitHistory;
    this.progressBarZzz = progressBarZzz;
    this.swipeContainerVisitHistory = swipeContainerVisitHistory;
    this.topSep = topSep;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryVisitListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToParent false so the inflater returns the layout root, then adds that
   * root itself. A true flag with a null parent fails at addView.
   */
  @NonNull
  public static HistoryVisitListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_visit_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryVisitListBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out here with id still set to the view being searched for, so the
    // code after the block can name it.
    missingId: {
      id = R.id.addVisitButton;
      Button addVisitButton = ViewBindings.findChildViewById(rootView, id);
      if (addVisitButton == null) {
        break missingId;
      }

      id = R.id.listViewVisitHistory;
      // Searched from rootView, not from inside the swipe container, so it is found wherever it
      // sits below the root.
      ListView listViewVisitHistory = ViewBindings.findChildViewById(rootView, id);
      if (listViewVisitHistory == null) {
        break missingId;
      }

      id = R.id.progressBarZzz;
      ProgressBar progressBarZzz = ViewBindings.findChildViewById(rootView, id);
      if (progressBarZzz == null) {
        break missingId;
      }

      id = R.id.swipeContainerVisitHistory;
      SwipeRefreshLayout swipeContainerVisitHistory = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerVisitHistory == null) {
        break missingId;
      }

      id = R.id.topSep;
      View topSep = ViewBindings.findChildViewById(rootView, id);
      if (topSep == null) {
        break missingId;
      }

      // No field here aliases the root, so only getRoot() exposes it; the cast requires the layout
      // root to be a RelativeLayout.
      return new HistoryVisitListBinding((RelativeLayout) rootView, addVisitButton,
          listViewVisitHistory, progressBarZzz, swipeContainerVisitHistory, topSep);
    }
    // For example, if the layout lacks topSep, the four earlier lookups pass, the fifth breaks
    // with id set to R.id.topSep, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
