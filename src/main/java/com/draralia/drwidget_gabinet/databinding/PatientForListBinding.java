/*
 * Binds the patient_for_list layout, whose root is a RelativeLayout, to typed references for six
 * looked-up child views plus the root itself. inflate builds the layout and passes it to bind.
 * bind checks each child id in turn and throws a NullPointerException naming the first missing
 * one, so a returned binding has no null fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class PatientForListBinding implements ViewBinding {
  /**
   * The root as given to bind; the same object is also exposed publicly as rowPatient.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView patientAge;

  @NonNull
  public final ImageView patientImage;

  @NonNull
  public final TextView patientInactive;

  @NonNull
  public final TextView patientPesel;

  @NonNull
  public final TextView patientPeselTitle;

  @NonNull
  public final TextView patientSurnameAndName;

  /**
   * Not found by id: it is the root cast to RelativeLayout, so it is always identical to
   * getRoot().
   */
  @NonNull
  public final RelativeLayout rowPatient;

  private PatientForListBinding(@NonNull RelativeLayout rootView, @NonNull TextView patientAge,
      @NonNull ImageView patientImage, @NonNull TextView patientInactive,
      @NonNull TextView patientPesel, @NonNull TextView patientPeselTitle,
      @NonNull TextView patientSurnameAndName, @NonNull RelativeLayout rowPatient) {
    this.rootView = rootView;
    this.patientAge = patientAge;
    this.patientImage = patientImage;
    this.patientInactive = patientInactive;
    this.patientPesel = patientPesel;
    this.patientPeselTitle = patientPeselTitle;
    this.patientSurnameAndName = patientSurnameAndName;
    this.rowPatient = rowPatient;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PatientForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PatientForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here. Attaching happens through addView only when attachToParent is
    // true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.patient_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientForListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Lookups run in field order. Each null result breaks out with id naming the view that is
      // absent.
      id = R.id.patientAge;
      TextView patientAge = ViewBindings.findChildViewById(rootView, id);
      if (patientAge == null) {
        break missingId;
      }

      id = R.id.patientImage;
      ImageView patientImage = ViewBindings.findChildViewById(rootView, id);
      if (patientImage == null) {
        break missingId;
      }

      id = R.id.patientInactive;
      TextView patientInactive = ViewBindings.findChildViewById(rootView, id);
      if (patientInactive == null) {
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

      id = R.id.patientSurnameAndName;
      TextView patientSurnameAndName = ViewBindings.findChildViewById(rootView, id);
      if (patientSurnameAndName == null) {
        break missingId;
      }

      // The root is reused rather than searched for under itself. A root that is not a
      // RelativeLayout throws ClassCastException here, before the constructor runs.
      RelativeLayout rowPatient = (RelativeLayout) rootView;

      return new PatientForListBinding((RelativeLayout) rootView, patientAge, patientImage,
          patientInactive, patientPesel, patientPeselTitle, patientSurnameAndName, rowPatient);
    }
    // Reached only by a break. id holds the first missing id in check order: for example
    // R.id.patientPesel when the age, image and inactive views exist but the pesel view does not,
    // leaving the last two ids unchecked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
