/*
 * Binds the signature_patient_dialog layout to typed fields so callers reach its views without
 * their own id lookups. Both inflate overloads end in bind, which looks up eight child views by id
 * under the root and passes them to the private constructor. The root must be a RelativeLayout and
 * every listed view must be present, otherwise bind throws before any binding object exists. After
 * that, callers use the public final fields and getRoot; instances share no state.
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

public final class SignaturePatientDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View backgr;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final View buttonSeparator;

  @NonNull
  public final ImageButton clearButtonP;

  @NonNull
  public final Button dismissButton;

  @NonNull
  public final TextView patientSignatureText;

  @NonNull
  public final Button signButton;

  @NonNull
  public final PaintView signPlacePatient;

  /**
   * Only bind calls this, and only once every lookup has returned a view, so no field is ever null
   * for the life of the object.
   */
  private SignaturePatientDialogBinding(@NonNull RelativeLayout rootView, @NonNull View backgr,
      @NonNull LinearLayout buttonLayoyut, @NonNull View buttonSeparator,
      @NonNull ImageButton clearButtonP, @NonNull Button dismissButton,
      @NonNull TextView patientSignatureText, @NonNull Button signButton,
      @NonNull PaintView signPlacePatient) {
    this.rootView = rootView;
    this.backgr = backgr;
    this.buttonLayoyut = buttonLayoyut;
    this.buttonSeparator = buttonSeparator;
    this.clearButtonP = clearButtonP;
    this.dismissButton = dismissButton;
    this.patientSignatureText = patientSignatureText;
    this.signButton = signButton;
    this.signPlacePatient = signPlacePatient;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignaturePatientDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is attached
    // nowhere; the caller must add getRoot to a dialog or view itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignaturePatientDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's own root instead of parent, which
    // bind needs; parent only shapes the root's layout params.
    View root = inflater.inflate(R.layout.signature_patient_dialog, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException, so a parent
    // is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignaturePatientDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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

      id = R.id.clearButtonP;
      ImageButton clearButtonP = ViewBindings.findChildViewById(rootView, id);
      if (clearButtonP == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = ViewBindings.findChildViewById(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.patientSignatureText;
      TextView patientSignatureText = ViewBindings.findChildViewById(rootView, id);
      if (patientSignatureText == null) {
        break missingId;
      }

      id = R.id.signButton;
      Button signButton = ViewBindings.findChildViewById(rootView, id);
      if (signButton == null) {
        break missingId;
      }

      id = R.id.signPlacePatient;
      PaintView signPlacePatient = ViewBindings.findChildViewById(rootView, id);
      if (signPlacePatient == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a RelativeLayout, for instance a
      // view from another layout handed to bind.
      return new SignaturePatientDialogBinding((RelativeLayout) rootView, backgr, buttonLayoyut,
          buttonSeparator, clearButtonP, dismissButton, patientSignatureText, signButton,
          signPlacePatient);
    }
    // Converts the numeric id into a name of the form package:id/entry for the message; if
    // buttonLayoyut and signButton are both missing, the check for buttonLayoyut breaks first, so
    // only buttonLayoyut is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
