/*
 * Gives the reservation_list screen typed access to its reservation list view, a swipe-to-refresh
 * container and a plain top view under a RelativeLayout root. inflate creates the layout and
 * passes it to bind, which resolves the three children in order and builds the binding only when
 * all three are present. The screen code then reaches the list and the refresh container through
 * the public final fields. Each binding belongs to the one view tree it was bound from.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ReservationListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView reservationList;

  @NonNull
  public final SwipeRefreshLayout swipeContainerReservation;

  @NonNull
  public final View topPasek;

  private ReservationListBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView reservationList,
      @NonNull SwipeRefreshLayout swipeContainerReservation, @NonNull View topPasek) {
    this.rootView = rootView;
    this.reservationList = reservationList;
    this.swipeContainerReservation = swipeContainerReservation;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReservationListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReservationListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent gives the root layout params matching the parent's type; false defers
    // attaching to addView, so it is not done twice.
    View root = inflater.inflate(R.layout.reservation_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReservationListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      id = R.id.reservationList;
      ListView reservationList = ViewBindings.findChildViewById(rootView, id);
      if (reservationList == null) {
        break missingId;
      }

      id = R.id.swipeContainerReservation;
      // findChildViewById searches the root's descendants, not the root, so this id has to sit on
      // a child element for the check to pass.
      SwipeRefreshLayout swipeContainerReservation = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerReservation == null) {
        break missingId;
      }

      id = R.id.topPasek;
      // Looked up as plain View, so a view of any type with this id satisfies the check.
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so the layout's root element must have that type.
      return new ReservationListBinding((RelativeLayout) rootView, reservationList,
          swipeContainerReservation, topPasek);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id still holds the failed lookup; for example, if only topPasek is absent, the message names
    // topPasek.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
