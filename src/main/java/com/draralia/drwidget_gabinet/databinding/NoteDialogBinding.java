/*
 * Binds the note dialog layout, a LinearLayout root holding two buttons, a LinearLayout
 * buttonPanel, an EditText and two TextViews. inflate builds R.layout.note_dialog and delegates to
 * bind. bind finds the six children by id and builds the binding only if all are present.
 * Otherwise it throws, naming the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class NoteDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final LinearLayout buttonPanel;

  /**
   * Typed EditText, so the view under this id must be an EditText or a subclass, or the assignment
   * in bind fails with ClassCastException.
   */
  @NonNull
  public final EditText dialogText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final TextView longText;

  @NonNull
  public final Button noButton;

  /**
   * Private, so instances come only from bind once every child is known to be non-null.
   */
  private NoteDialogBinding(@NonNull LinearLayout rootView, @NonNull Button acceptButton,
      @NonNull LinearLayout buttonPanel, @NonNull EditText dialogText,
      @NonNull TextView dialogTitle, @NonNull TextView longText, @NonNull Button noButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.buttonPanel = buttonPanel;
    this.dialogText = dialogText;
    this.dialogTitle = dialogTitle;
    this.longText = longText;
    this.noButton = noButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed even when not attaching so the inflater can build layout params for the
    // root, and attaching happens separately below.
    View root = inflater.inflate(R.layout.note_dialog, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoteDialogBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so that after a break it still holds the id whose lookup
    // returned null.
    int id;
    missingId: {
      // Lookups run in this order and stop at the first null, so if both dialogText and noButton
      // are missing, only dialogText is named in the message.
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.dialogText;
      EditText dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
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

      // The root cast assumes the layout's top element is a LinearLayout and throws
      // ClassCastException otherwise.
      return new NoteDialogBinding((LinearLayout) rootView, acceptButton, buttonPanel, dialogText,
          dialogTitle, longText, noButton);
    }
    // Runs only after a break. The numeric id is turned into its resource name so the message
    // names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
