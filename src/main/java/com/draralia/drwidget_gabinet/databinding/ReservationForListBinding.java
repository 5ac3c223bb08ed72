/*
 * Gives a reservation row layout, reservation_for_list, typed access to twelve child views under a
 * RelativeLayout root. These are accept and reject buttons, a nested background layout, a change
 * layout and text views for the patient, doctor, department, date and time. inflate creates the
 * row and bind finds every child once, so a list adapter can create one binding per row and reuse
 * it when filling in data. If any single id is absent, bind throws instead of returning a partly
 * filled binding.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Instances only come from bind, which requires every one of the twelve children, so no public
 * field is ever null on a returned object.
 */
public final class ReservationForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptVisit;

  /**
   * A RelativeLayout child found by id beneath the root; it is a separate view from rootView, even
   * though both have the same type.
   */
  @NonNull
  public final RelativeLayout background;

  @NonNull
  public final TextView departmentName;

  @NonNull
  public final TextView doctorName;

  /**
   * Typed as plain View, so only View methods are available here without a cast.
   */
  @NonNull
  public final View nameSep;

  @NonNull
  public final TextView patientName;

  @NonNull
  public final TextView patientPesel;

  @NonNull
  public final TextView patientPeselTitle;

  @NonNull
  public final Button rejectVisit;

  @NonNull
  public final TextView reservDate;

  @NonNull
  public final TextView reservTime;

  @NonNull
  public final LinearLayout visitChangeLayout;

  /**
   * Thirteen positional arguments in the same order as the lookups in bind; adding a view to the
   * layout means adding a field, a parameter here and a lookup there, in matching positions.
   */
  private ReservationForListBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptVisit,
      @NonNull RelativeLayout background, @NonNull TextView departmentName,
      @NonNull TextView doctorName, @NonNull View nameSep, @NonNull TextView patientName,
      @NonNull TextView patientPesel, @NonNull TextView patientPeselTitle,
      @NonNull Button rejectVisit, @NonNull TextView reservDate, @NonNull TextView reservTime,
      @NonNull LinearLayout visitChangeLayout) {
    this.rootView = rootView;
    this.acceptVisit = acceptVisit;
    this.background = background;
    this.departmentName = departmentName;
    this.doctorName = doctorName;
    this.nameSep = nameSep;
    this.patientName = patientName;
    this.patientPesel = patientPesel;
    this.patientPeselTitle = patientPeselTitle;
    this.rejectVisit = rejectVisit;
    this.reservDate = reservDate;
    this.reservTime = reservTime;
    this.visitChangeLayout = visitChangeLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReservationForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReservationForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; attaching happens afterwards through addView, so
    // a null parent with attachToParent true fails at that call.
    View root = inflater.inflate(R.layout.reservation_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReservationForListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // Twelve lookups follow in alphabetical field order, each one setting id before it searches,
      // so id names the lookup that failed when the block is left early.
      id = R.id.acceptVisit;
      Button acceptVisit = ViewBindings.findChildViewById(rootView, id);
      if (acceptVisit == null) {
        break missingId;
      }

      id = R.id.background;
      RelativeLayout background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.departmentName;
      TextView departmentName = ViewBindings.findChildViewById(rootView, id);
      if (departmentName == null) {
        break missingId;
      }

      id = R.id.doctorName;
      TextView doctorName = ViewBindings.findChildViewById(rootView, id);
      if (doctorName == null) {
        break missingId;
      }

      // nameSep is looked up as plain View, so any view type carrying this id passes the check.
      id = R.id.nameSep;
      View nameSep = ViewBindings.findChildViewById(rootView, id);
      if (nameSep == null) {
        break missingId;
      }

      id = R.id.patientName;
      TextView patientName = ViewBindings.findChildViewById(rootView, id);
      if (patientName == null) {
        break missingId;
      }

      id = R.id.patientPesel;
      TextView patientPesel = ViewBindings.findChildViewById(rootView, id);
      if (patientPesel == null) {
        break missingId;
      }

      id = R.id.patientPeselTitle;
      TextView patientPeselTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientPeselTitle == null) {
        break missingId;
      }

      id = R.id.rejectVisit;
      Button rejectVisit = ViewBindings.findChildViewById(rootView, id);
      if (rejectVisit == null) {
        break missingId;
      }

      id = R.id.reservDate;
      TextView reservDate = ViewBindings.findChildViewById(rootView, id);
      if (reservDate == null) {
        break missingId;
      }

      id = R.id.reservTime;
      TextView reservTime = ViewBindings.findChildViewById(rootView, id);
      if (reservTime == null) {
        break missingId;
      }

      id = R.id.visitChangeLayout;
      LinearLayout visitChangeLayout = ViewBindings.findChildViewById(rootView, id);
      if (visitChangeLayout == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; with any other root type, a layout where every
      // child is present still fails here with a ClassCastException.
      return new ReservationForListBinding((RelativeLayout) rootView, acceptVisit, background,
          departmentName, doctorName, nameSep, patientName, patientPesel, patientPeselTitle,
          rejectVisit, reservDate, reservTime, visitChangeLayout);
    }
    // Only the first missing id is named: if reservTime and visitChangeLayout are both absent, the
    // message names reservTime alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
