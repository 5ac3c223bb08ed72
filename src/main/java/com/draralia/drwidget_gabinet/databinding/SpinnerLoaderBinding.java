/*
 * Binds the spinner_loader layout, a LinearLayout holding a cancel Button, an ImageView, two
 * TextViews and a ProgressBar, to typed fields. Both inflate overloads finish in bind, which finds
 * the five children by id in a fixed order and throws on the first one absent. A returned binding
 * therefore always has every field set, and getRoot gives the LinearLayout to place in a
 * container.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class SpinnerLoaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView doktorekPobSpinner;

  @NonNull
  public final TextView gettingPatientsDataSpinner;

  @NonNull
  public final TextView pleaseWaitSpinner;

  @NonNull
  public final ProgressBar progressSpinn;

  /**
   * Only bind reaches this, after all five lookups succeed, so no field is null.
   */
  private SpinnerLoaderBinding(@NonNull LinearLayout rootView, @NonNull Button cancelButton,
      @NonNull ImageView doktorekPobSpinner, @NonNull TextView gettingPatientsDataSpinner,
      @NonNull TextView pleaseWaitSpinner, @NonNull ProgressBar progressSpinn) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.doktorekPobSpinner = doktorekPobSpinner;
    this.gettingPatientsDataSpinner = gettingPatientsDataSpinner;
    this.pleaseWaitSpinner = pleaseWaitSpinner;
    this.progressSpinn = progressSpinn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerLoaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerLoaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the call return the layout root, which bind casts to LinearLayout;
    // parent only shapes the layout params.
    View root = inflater.inflate(R.layout.spinner_loader, parent, false);
    // Needs a non-null parent whenever attachToParent is true, else addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerLoaderBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cancelButton;
      // Checked first: a layout lacking both cancelButton and progressSpinn reports cancelButton.
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // The field names are camel-case forms of these underscored ids, so the message shows the
      // underscored form, such as id/doktorek_pob_spinner.
      id = R.id.doktorek_pob_spinner;
      ImageView doktorekPobSpinner = ViewBindings.findChildViewById(rootView, id);
      if (doktorekPobSpinner == null) {
        break missingId;
      }

      id = R.id.getting_patients_data_spinner;
      TextView gettingPatientsDataSpinner = ViewBindings.findChildViewById(rootView, id);
      if (gettingPatientsDataSpinner == null) {
        break missingId;
      }

      id = R.id.please_wait_spinner;
      TextView pleaseWaitSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pleaseWaitSpinner == null) {
        break missingId;
      }

      id = R.id.progressSpinn;
      // Looked up last, so it is reported only when the four earlier views are all present.
      ProgressBar progressSpinn = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinn == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root, otherwise ClassCastException.
      return new SpinnerLoaderBinding((LinearLayout) rootView, cancelButton, doktorekPobSpinner,
          gettingPatientsDataSpinner, pleaseWaitSpinner, progressSpinn);
    }
    // Converts the int id to its package:id/entry name, so the exception states which view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
