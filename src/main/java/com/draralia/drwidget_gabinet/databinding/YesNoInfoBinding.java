/*
 * Wraps the views of the yes_no_info layout: inflate builds the view tree and passes it to bind,
 * which finds the two buttons, two text views and the image by id and keeps them in final fields,
 * so callers need no lookups of their own.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class YesNoInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button acceptButton;

  @NonNull
  public final TextView dialogText;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final ImageView doktorekPob;

  @NonNull
  public final Button noButton;

  private YesNoInfoBinding(@NonNull LinearLayout rootView, @NonNull Button acceptButton,
      @NonNull TextView dialogText, @NonNull TextView dialogTitle, @NonNull ImageView doktorekPob,
      @NonNull Button noButton) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dialogText = dialogText;
    this.dialogTitle = dialogTitle;
    this.doktorekPob = doktorekPob;
    this.noButton = noButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static YesNoInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent given, the tree is created detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static YesNoInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always gets the layout's
    // own root rather than the parent; attachToParent set to true therefore needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.yes_no_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static YesNoInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // The labelled block ends in a return once all five views are found; any break falls through
    // to the error below, with id holding the lookup that failed.
    missingId: {
      id = R.id.acceptButton;
      Button acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.dialogText;
      TextView dialogText = ViewBindings.findChildViewById(rootView, id);
      if (dialogText == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.doktorek_pob;
      ImageView doktorekPob = ViewBindings.findChildViewById(rootView, id);
      if (doktorekPob == null) {
        break missingId;
      }

      id = R.id.noButton;
      Button noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      // The cast needs the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new YesNoInfoBinding((LinearLayout) rootView, acceptButton, dialogText, dialogTitle,
          doktorekPob, noButton);
    }
    // Turns the numeric id into its full resource name, so a missing noButton is reported by the
    // name of R.id.noButton rather than by an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
