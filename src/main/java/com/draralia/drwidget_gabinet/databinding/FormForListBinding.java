/*
 * Binds the form_for_list layout, where the RelativeLayout root itself doubles as formBackground
 * and three TextViews sit beneath it. bind takes the root directly for formBackground, looks up
 * only the three text views, and throws a NullPointerException naming any missing one.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class FormForListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The same object as rootView, so getRoot and formBackground return one view.
   */
  @NonNull
  public final RelativeLayout formBackground;

  @NonNull
  public final TextView formCreatedText;

  @NonNull
  public final TextView formDate;

  @NonNull
  public final TextView formTitle;

  private FormForListBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout formBackground, @NonNull TextView formCreatedText,
      @NonNull TextView formDate, @NonNull TextView formTitle) {
    this.rootView = rootView;
    this.formBackground = formBackground;
    this.formCreatedText = formCreatedText;
    this.formDate = formDate;
    this.formTitle = formTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormForListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormForListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that the returned view is the item's root; attaching, if
    // requested, happens afterwards.
    View root = inflater.inflate(R.layout.form_for_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormForListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Taken from rootView without a lookup because findChildViewById searches only the root's
      // descendants and would not find the root's own id; this cast runs before any id is
      // assigned.
      RelativeLayout formBackground = (RelativeLayout) rootView;

      id = R.id.formCreatedText;
      TextView formCreatedText = ViewBindings.findChildViewById(rootView, id);
      if (formCreatedText == null) {
        break missingId;
      }

      id = R.id.formDate;
      TextView formDate = ViewBindings.findChildViewById(rootView, id);
      if (formDate == null) {
        break missingId;
      }

      id = R.id.formTitle;
      TextView formTitle = ViewBindings.findChildViewById(rootView, id);
      if (formTitle == null) {
        break missingId;
      }

      // rootView is cast again for the root parameter, so both constructor arguments name the same
      // instance.
      return new FormForListBinding((RelativeLayout) rootView, formBackground, formCreatedText,
          formDate, formTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
