/*
 * Binds dialog_single_number_picker: a LinearLayout root holding a Button, a NumberPicker and a
 * TextView, each required. inflate builds the view tree, and bind fetches the three views by ID in
 * the order b_confirm, np_number, tv_label. It throws a NullPointerException with the resource
 * name of the first one missing.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class DialogSingleNumberPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Read from R.id.b_confirm. Each field name is its ID with the underscores removed and the
   * following letter capitalized.
   */
  @NonNull
  public final Button bConfirm;

  @NonNull
  public final NumberPicker npNumber;

  @NonNull
  public final TextView tvLabel;

  private DialogSingleNumberPickerBinding(@NonNull LinearLayout rootView, @NonNull Button bConfirm,
      @NonNull NumberPicker npNumber, @NonNull TextView tvLabel) {
    this.rootView = rootView;
    this.bConfirm = bConfirm;
    this.npNumber = npNumber;
    this.tvLabel = tvLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSingleNumberPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSingleNumberPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; parent only supplies layout parameters.
    View root = inflater.inflate(R.layout.dialog_single_number_picker, parent, false);
    // A true flag with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSingleNumberPickerBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup. If np_number is absent, the block breaks with id equal to
    // R.id.np_number, and tv_label is never checked.
    missingId: {
      id = R.id.b_confirm;
      Button bConfirm = ViewBindings.findChildViewById(rootView, id);
      if (bConfirm == null) {
        break missingId;
      }

      id = R.id.np_number;
      NumberPicker npNumber = ViewBindings.findChildViewById(rootView, id);
      if (npNumber == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DialogSingleNumberPickerBinding((LinearLayout) rootView, bConfirm, npNumber,
          tvLabel);
    }
    // getResourceName turns the failing numeric ID back into its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
