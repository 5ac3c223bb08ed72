/*
 * Binds the contact_with_patient layout, a LinearLayout root with two required ImageButtons found
 * by ID. inflate creates the view tree, and bind checks both buttons, then returns a holder or
 * throws a NullPointerException naming the missing one.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class ContactWithPatientBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The resource ID is R.id.phone_button, while the field uses the camelCase form. Searching for
   * the field name therefore won't find the ID in the layout.
   */
  @NonNull
  public final ImageButton phoneButton;

  @NonNull
  public final ImageButton smsButton;

  private ContactWithPatientBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton phoneButton, @NonNull ImageButton smsButton) {
    this.rootView = rootView;
    this.phoneButton = phoneButton;
    this.smsButton = smsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactWithPatientBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactWithPatientBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching; addView below attaches on request and throws
    // NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.contact_with_patient, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactWithPatientBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // phone_button is checked first, so if both buttons are absent the message names it rather
      // than sms_button.
      id = R.id.phone_button;
      ImageButton phoneButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneButton == null) {
        break missingId;
      }

      id = R.id.sms_button;
      ImageButton smsButton = ViewBindings.findChildViewById(rootView, id);
      if (smsButton == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ContactWithPatientBinding((LinearLayout) rootView, phoneButton, smsButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
