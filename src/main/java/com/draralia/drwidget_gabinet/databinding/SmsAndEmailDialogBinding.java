/*
 * Binds the sms_and_email_dialog layout, a RelativeLayout holding two buttons, an EditText and a
 * TextView, to typed fields. Either inflate overload creates the views and then calls bind, which
 * finds each child by id and throws if one is absent, so a returned binding always holds all four
 * views.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class SmsAndEmailDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final EditText dialogText;

  @NonNull
  public final TextView longText;

  @NonNull
  public final Button noButton;

  /**
   * Reached only from bind after all four lookups succeed, so every field is non-null.
   */
  private SmsAndEmailDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull EditText dialogText, @NonNull TextView longText, @NonNull Button noButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dialogText = dialogText;
    this.longText = longText;
    this.noButton = noButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SmsAndEmailDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SmsAndEmailDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root rather than parent; parent, when
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.sms_and_email_dialog, parent, false);
    // Attaching needs a non-null parent; with a null one this branch throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SmsAndEmailDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.acceptButton;
      // If the view with this id is not a Button, the assignment throws ClassCastException instead
      // of breaking out, so a wrong type is not reported as a missing id.
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.dialogText;
      EditText dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.longText;
      TextView longText = ViewBindings.findChildViewById(rootView, id);
      if (longText == null) {
        break missingId;
      }

      id = R.id.noButton;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise ClassCastException.
      return new SmsAndEmailDialogBinding((RelativeLayout) rootView, acceptButton, dialogText,
          longText, noButton);
    }
    // Checks run in field order, so if dialogText and noButton are both missing, the message names
    // dialogText, as package:id/dialogText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
