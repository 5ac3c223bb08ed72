/*
 * Binds the views of the e_recipe_remove layout, whose root is a LinearLayout: two buttons,
 * several text views, and a Material TextInputLayout with its TextInputEditText. Both inflate
 * methods inflate the layout and pass the root to bind, which looks up nine ids among the root's
 * descendants in a fixed order. whiteBoardLayout is not looked up but taken from the root itself.
 * The binding is built only when all nine lookups succeed; otherwise a NullPointerException names
 * the first missing id.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draralia.drwidget_gabinet.R;

public final class ERecipeRemoveBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView certificatePassword;

  @NonNull
  public final TextView lookOutText;

  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final Button removeButton;

  @NonNull
  public final TextView removeRecipeText;

  @NonNull
  public final TextView removeRecipeText2;

  /**
   * Refers to the same object as rootView, because bind assigns the root to it instead of
   * searching for it.
   */
  @NonNull
  public final LinearLayout whiteBoardLayout;

  private ERecipeRemoveBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout buttonPanel,
      @NonNull Button cancelButton, @NonNull TextView certificatePassword,
      @NonNull TextView lookOutText, @NonNull TextInputEditText passwordField,
      @NonNull TextInputLayout passwordLayout, @NonNull Button removeButton,
      @NonNull TextView removeRecipeText, @NonNull TextView removeRecipeText2,
      @NonNull LinearLayout whiteBoardLayout) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelButton = cancelButton;
    this.certificatePassword = certificatePassword;
    this.lookOutText = lookOutText;
    this.passwordField = passwordField;
    this.passwordLayout = passwordLayout;
    this.removeButton = removeButton;
    this.removeRecipeText = removeRecipeText;
    this.removeRecipeText2 = removeRecipeText2;
    this.whiteBoardLayout = whiteBoardLayout;
  }

  /**
   * Narrowed to LinearLayout, matching the cast bind applies to the root.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ERecipeRemoveBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the returned view is detached and has no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ERecipeRemoveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the inflater returns this layout's root; with true it would
    // return the parent, and the cast in bind would apply to the wrong view.
    View root = inflater.inflate(R.layout.e_recipe_remove, parent, false);
    // Calls addView on parent, so attachToParent true requires a non-null parent despite its
    // nullable marking.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ERecipeRemoveBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing child can be reported.
    int id;
    // A null lookup breaks out with id still set to that lookup, so if both passwordField and
    // removeButton were absent, the message would name passwordField, which is checked first.
    missingId: {
      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.certificatePassword;
      TextView certificatePassword = ViewBindings.findChildViewById(rootView, id);
      if (certificatePassword == null) {
        break missingId;
      }

      id = R.id.lookOutText;
      TextView lookOutText = ViewBindings.findChildViewById(rootView, id);
      if (lookOutText == null) {
        break missingId;
      }

      id = R.id.passwordField;
      // The generic lookup is cast to TextInputEditText at this assignment, so a plain EditText at
      // this id would throw ClassCastException rather than be reported as missing.
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.removeButton;
      Button removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      id = R.id.removeRecipeText;
      TextView removeRecipeText = ViewBindings.findChildViewById(rootView, id);
      if (removeRecipeText == null) {
        break missingId;
      }

      id = R.id.removeRecipeText2;
      TextView removeRecipeText2 = ViewBindings.findChildViewById(rootView, id);
      if (removeRecipeText2 == null) {
        break missingId;
      }

      // findChildViewById searches only the root's descendants, so it could never return the root;
      // whiteBoardLayout is cast from the root directly, and this id can therefore never be
      // reported as missing.
      LinearLayout whiteBoardLayout = (LinearLayout) rootView;

      // rootView is cast twice to the same LinearLayout, so in the new binding getRoot() and
      // whiteBoardLayout return one object, and a root of another type fails here with
      // ClassCastException.
      return new ERecipeRemoveBinding((LinearLayout) rootView, buttonPanel, cancelButton,
          certificatePassword, lookOutText, passwordField, passwordLayout, removeButton,
          removeRecipeText, removeRecipeText2, whiteBoardLayout);
    }
    // Turns the failing id into its full resource name for the exception message; an id unknown to
    // these resources would throw NotFoundException here instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
