/*
 * Wraps the text_dialog layout so callers get its root RelativeLayout and six child views as typed
 * final fields instead of looking them up by id. Either inflate overload builds the view tree and
 * passes it to bind, which resolves every child once and fails fast if one is absent. bind can
 * also be called directly on a view that was inflated elsewhere.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class TextDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final EditText dialogText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ImageView doktorekPob;

  @NonNull
  public final TextView longText;

  @NonNull
  public final Button noButton;

  private TextDialogBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
      @NonNull EditText dialogText, @NonNull TextView dialogTitle,
      @NonNull ImageView doktorekPob, @NonNull TextView longText, @NonNull Button noButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dialogText = dialogText;
    this.dialogTitle = dialogTitle;
    this.doktorekPob = doktorekPob;
    this.longText = longText;
    this.noButton = noButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the parent only supplies layout params. Attaching is done by the
    // addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.text_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it holds the id that failed. Lookups
      // run in field order, so if dialogText and noButton are both missing, the message names
      // dialogText.
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, R.id.acceptButton);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.dialogText;
      EditText dialogText = ViewBindings.findChildViewById(rootView, R.id.dialogText);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, R.id.dialog_title);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.doktorek_pob;
      ImageView doktorekPob = ViewBindings.findChildViewById(rootView, R.id.doktorek_pob);
      if (doktorekPob == null) {
        break missingId;
      }

      id = R.id.longText;
      TextView longText = ViewBindings.findChildViewById(rootView, R.id.longText);
      if (longText == null) {
        break missingId;
      }

      id = R.id.noButton;
      Button noButton = ViewBindings.findChildViewById(rootView, R.id.noButton);
      if (noButton == null) {
        break missingId;
      }

      // Reached only when all six lookups found a view.
      return new TextDialogBinding((RelativeLayout) rootView, acceptButton, dialogText,
          dialogTitle, doktorekPob, longText, noButton);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
