/*
 * Binds the two_state_dialog layout, a LinearLayout root with two buttons, firstOption and
 * secondOption. inflate creates the view tree and passes it to bind, which finds both buttons in
 * that order. It returns the binding, or throws NullPointerException naming the first id not
 * found.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class TwoStateDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button firstOption;

  @NonNull
  public final Button secondOption;

  private TwoStateDialogBinding(@NonNull LinearLayout rootView, @NonNull Button firstOption,
      @NonNull Button secondOption) {
    this.rootView = rootView;
    this.firstOption = firstOption;
    this.secondOption = secondOption;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TwoStateDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TwoStateDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params here. Attachment happens through addView, which
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.two_state_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TwoStateDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup, so if both buttons are missing the exception names
      // firstOption.
      id = R.id.firstOption;
      Button firstOption = ViewBindings.findChildViewById(rootView, R.id.firstOption);
      if (firstOption == null) {
        break missingId;
      }

      id = R.id.secondOption;
      Button secondOption = ViewBindings.findChildViewById(rootView, R.id.secondOption);
      if (secondOption == null) {
        break missingId;
      }

      return new TwoStateDialogBinding((LinearLayout) rootView, firstOption, secondOption);
    }
    // The failing id is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
