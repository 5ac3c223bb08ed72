/*
 * Binds the signature_doctor_dialog layout. inflate builds the view tree, optionally adds it to a
 * parent, and passes the root to bind. bind finds the eight required children by id under a
 * RelativeLayout root, including a PaintView, and only then builds an instance. A missing child
 * stops bind with a NullPointerException naming the first absent id, so a built instance has every
 * field set.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldanor.libdrawing.PaintView;
import com.draralia.drwidget_gabinet.R;

public final class SignatureDoctorDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * backgr and buttonSeparator are typed as plain View, so any view class carrying those ids
   * satisfies bind.
   */
  @NonNull
  public final View backgr;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final View buttonSeparator;

  @NonNull
  public final ImageButton clearButtonD;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView doctorSignatureText;

  @NonNull
  public final Button signButton;

  /**
   * Must be a PaintView or a subclass; any other class with this id makes the typed assignment in
   * bind throw ClassCastException.
   */
  @NonNull
  public final PaintView signPlaceDoctor;

  /**
   * Several parameters share a type (two Views, two Buttons), so bind must pass them in exactly
   * this order for each field to get the intended widget.
   */
  private SignatureDoctorDialogBinding(@NonNull RelativeLayout rootView, @NonNull View backgr,
      @NonNull LinearLayout buttonLayoyut, @NonNull View buttonSeparator,
      @NonNull ImageButton clearButtonD, @NonNull Button dismissButton,
      @NonNull TextView doctorSignatureText, @NonNull Button signButton,
      @NonNull PaintView signPlaceDoctor) {
    this.rootView = rootView;
    this.backgr = backgr;
    this.buttonLayoyut = buttonLayoyut;
    this.buttonSeparator = buttonSeparator;
    this.clearButtonD = clearButtonD;
    this.dismissButton = dismissButton;
    this.doctorSignatureText = doctorSignatureText;
    this.signButton = signButton;
    this.signPlaceDoctor = signPlaceDoctor;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureDoctorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureDoctorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches. Attaching, when requested, happens just below and needs a non-null
    // parent, and it happens before bind can throw.
    View root = inflater.inflate(R.layout.signature_doctor_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureDoctorDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups run in the order written here, so a layout missing both dismissButton and
      // signButton reports dismissButton, because its check comes first.
      id = R.id.backgr;
      View backgr = ViewBindings.findChildViewById(rootView, id);
      if (backgr == null) {
        break missingId;
      }

      id = R.id.buttonLayoyut;
      LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoyut == null) {
        break missingId;
      }

      id = R.id.buttonSeparator;
      View buttonSeparator = ViewBindings.findChildViewById(rootView, id);
      if (buttonSeparator == null) {
        break missingId;
      }

      id = R.id.clearButtonD;
      ImageButton clearButtonD = ViewBindings.findChildViewById(rootView, id);
      if (clearButtonD == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.doctorSignatureText;
      TextView doctorSignatureText = ViewBindings.findChildViewById(rootView, id);
      if (doctorSignatureText == null) {
        break missingId;
      }

      id = R.id.signButton;
      Button signButton = ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      id = R.id.signPlaceDoctor;
      PaintView signPlaceDoctor = ViewBindings.findChildViewById(rootView, id);
      if (signPlaceDoctor == null) {
        break missingId;
      }

      // The cast to RelativeLayout happens only after all eight children are found, so a wrong
      // root type shows up as ClassCastException, not as a missing-view error.
      return new SignatureDoctorDialogBinding((RelativeLayout) rootView, backgr, buttonLayoyut,
          buttonSeparator, clearButtonD, dismissButton, doctorSignatureText, signButton,
          signPlaceDoctor);
    }
    // Reached only through a break. The int id is turned into its resource name so the exception
    // message identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
