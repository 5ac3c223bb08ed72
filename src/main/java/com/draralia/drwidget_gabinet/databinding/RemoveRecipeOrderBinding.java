/*
 * Gives the remove_recipe_order layout typed access to two buttons, an editable text field and a
 * text view under a RelativeLayout root. inflate creates the view tree and bind checks that all
 * four children exist before building the binding. The private constructor can only be reached
 * through bind, so a returned binding has every field set to a non-null view. Code that uses it
 * wires listeners and reads the edit text through these fields.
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

public final class RemoveRecipeOrderBinding implements ViewBinding {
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

  private RemoveRecipeOrderBinding(@NonNull RelativeLayout rootView, @NonNull Button acceptButton,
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
  public static RemoveRecipeOrderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RemoveRecipeOrderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating and attaching are kept apart, false here and addView below, so the returned root
    // carries parent-derived layout params whether or not it ends up attached.
    View root = inflater.inflate(R.layout.remove_recipe_order, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RemoveRecipeOrderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported below.
    int id;
    missingId: {
      // Lookups run in field order: acceptButton, dialogText, longText, noButton.
      id = R.id.acceptButton;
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

      // The cast requires the layout root to be a RelativeLayout; a root of another type throws
      // ClassCastException here instead of the missing-view error.
      return new RemoveRecipeOrderBinding((RelativeLayout) rootView, acceptButton, dialogText,
          longText, noButton);
    }
    // Only the first absent view is reported: if dialogText and noButton are both missing, the
    // break after dialogText ends the search, id still holds dialogText's id, and the message
    // names that resource alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
