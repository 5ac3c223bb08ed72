package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class EReferralsListForVisitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addReferralButton;

  @NonNull
  public final ExpandableListView referralsList;

  @NonNull
  public final SwipeRefreshLayout swipeContainerReferrals;

  /**
   * Typed as plain View, so any view class carrying this id satisfies bind.
   */
  @NonNull
  public final View upperSeparator;

  private EReferralsListForVisitBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addReferralButton, @NonNull ExpandableListView referralsList,
      @NonNull SwipeRefreshLayout swipeContainerReferrals, @NonNull View upperSeparator) {
    this.rootView = rootView;
    this.addReferralButton = addReferralButton;
    this.referralsList = referralsList;
    this.swipeContainerReferrals = swipeContainerReferrals;
    this.upperSeparator = upperSeparator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EReferralsListForVisitBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root gets no layout params from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EReferralsListForVisitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here so that only addView below attaches the root; attachToParent
    // true therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.e_referrals_list_for_visit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so when a view is missing the exception is thrown with the root
    // already added to the parent.
    return bind(root);
  }

  @NonNull
  public static EReferralsListForVisitBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The views are checked in this fixed order. If, say, both addReferralButton and
      // upperSeparator are missing, the message names addReferralButton.
      Button addReferralButton = ViewBindings.findChildViewById(rootView, R.id.addReferralButton);
      if (addReferralButton == null) {
        id = R.id.addReferralButton;
        break missingId;
      }

      ExpandableListView referralsList = ViewBindings.findChildViewById(rootView, R.id.referralsList);
      if (referralsList == null) {
        id = R.id.referralsList;
        break missingId;
      }

      // The lookup result is assigned to a SwipeRefreshLayout local, so a view with this id of
      // another class fails here with ClassCastException instead of reaching the null check.
      SwipeRefreshLayout swipeContainerReferrals = ViewBindings.findChildViewById(rootView, R.id.swipeContainerReferrals);
      if (swipeContainerReferrals == null) {
        id = R.id.swipeContainerReferrals;
        break missingId;
      }

      View upperSeparator = ViewBindings.findChildViewById(rootView, R.id.upperSeparator);
      if (upperSeparator == null) {
        id = R.id.upperSeparator;
        break missingId;
      }

      // Reached only when all four lookups succeeded; rootView must be a RelativeLayout or the
      // cast throws ClassCastException.
      return new EReferralsListForVisitBinding((RelativeLayout) rootView, addReferralButton,
          referralsList, swipeContainerReferrals, upperSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
