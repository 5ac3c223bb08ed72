/*
 * Wraps the info_dialog layout: a LinearLayout root holding an accept button, a title text, a body
 * text and an ImageView, doktorekPob. Inflating always ends in bind, which checks the four views
 * in order and throws on the first one it cannot find, naming its id. Fields are final and set
 * once, so a binding always refers to the views found at bind time.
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

public final class InfoDialogBinding implements ViewBinding {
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

  /**
   * The constructor is private, so only bind can build a binding, and every argument has passed
   * its null check.
   */
  private InfoDialogBinding(@NonNull LinearLayout rootView, @NonNull Button acceptButton,
      @NonNull TextView dialogText, @NonNull TextView dialogTitle,
      @NonNull ImageView doktorekPob) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.dialogText = dialogText;
    this.dialogTitle = dialogTitle;
    this.doktorekPob = doktorekPob;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only provides layout parameters during inflation. The explicit addView runs only
   * when attachToParent is true, in which case a null parent would throw.
   */
  @NonNull
  public static InfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoDialogBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    // The lookups follow field order: acceptButton, dialogText, dialogTitle, doktorekPob. If two
    // are missing, only the earlier one is reported.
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

      // Here the resource id is dialog_title, not the field name dialogTitle, so a failure message
      // shows a name of the form package:id/dialog_title.
      id = R.id.dialog_title;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      // Likewise, the id is doktorek_pob, so that spelling, not doktorekPob, appears in a
      // missing-view message.
      id = R.id.doktorek_pob;
      ImageView doktorekPob = ViewBindings.findChildViewById(rootView, id);
      if (doktorekPob == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new InfoDialogBinding((LinearLayout) rootView, acceptButton, dialogText, dialogTitle,
          doktorekPob);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
