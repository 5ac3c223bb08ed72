package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.draralia.drwidget_gabinet.R;

public final class LoginFragmentBinding implements ViewBinding {
  /**
   * Typed as View rather than a specific layout class, so callers must cast getRoot() themselves
   * if they need layout-specific calls.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView copyright;

  @NonNull
  public final ImageView doctorImage;

  @NonNull
  public final Button loginButtonM;

  @NonNull
  public final EditText loginField;

  /**
   * passwordField is the Material TextInputEditText and passwordLayout the TextInputLayout. Both
   * are found separately by their own ids rather than derived from each other.
   */
  @NonNull
  public final TextInputEditText passwordField;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final ImageView standardLogo;

  /**
   * The constructor is private, so all eight views come from bind, each already checked for null.
   */
  private LoginFragmentBinding(@NonNull View rootView, @NonNull TextView copyright,
      @NonNull ImageView doctorImage, @NonNull Button loginButtonM, @NonNull EditText loginField,
      @NonNull TextInputEditText passwordField, @NonNull TextInputLayout passwordLayout,
      @NonNull Button registerButton, @NonNull ImageView standardLogo) {
    this.rootView = rootView;
    this.copyright = copyright;
    this.doctorImage = doctorImage;
    this.loginButtonM = loginButtonM;
    this.loginField = loginField;
    this.passwordField = passwordField;
    this.passwordLayout = passwordLayout;
    this.registerButton = registerButton;
    this.standardLogo = standardLogo;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is used only for layout parameters during inflation. The root is added through
   * addView only when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view, so a missing one can be named in the exception.
    int id;
    missingId: {
      id = R.id.copyright;
      TextView copyright = ViewBindings.findChildViewById(rootView, id);
      if (copyright == null) {
        break missingId;
      }

      // The resource ids doctor_image and standard_logo differ from the field names doctorImage
      // and standardLogo. Failure messages show the resource spelling.
      id = R.id.doctor_image;
      ImageView doctorImage = ViewBindings.findChildViewById(rootView, id);
      if (doctorImage == null) {
        break missingId;
      }

      id = R.id.loginButtonM;
      Button loginButtonM = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonM == null) {
        break missingId;
      }

      id = R.id.loginField;
      EditText loginField = ViewBindings.findChildViewById(rootView, id);
      if (loginField == null) {
        break missingId;
      }

      id = R.id.passwordField;
      TextInputEditText passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.standard_logo;
      ImageView standardLogo = ViewBindings.findChildViewById(rootView, id);
      if (standardLogo == null) {
        break missingId;
      }

      // No cast is applied here, so a missing child view is the only way bind can fail once
      // rootView is non-null and its resource ids resolve.
      return new LoginFragmentBinding(rootView, copyright, doctorImage, loginButtonM, loginField,
          passwordField, passwordLayout, registerButton, standardLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
