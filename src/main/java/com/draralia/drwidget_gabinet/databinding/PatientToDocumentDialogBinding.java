/*
 * Binds the patient_to_document_dialog layout to typed fields. The one-argument inflate defers to
 * the three-argument inflate, which builds the view tree from that layout and passes its root to
 * bind. bind looks up ten child views by id and only calls the private constructor once every
 * lookup succeeds. A caller that already holds an inflated tree can skip inflate and call bind
 * directly, as long as the root is a RelativeLayout containing those ids. After that, getRoot
 * returns the top view and each public field points at a view that was actually found.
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

import com.draralia.drwidget_gabinet.R;

/**
 * Instances come only from bind, because the constructor is private, so every public field has
 * passed a null check by the time a caller can read it.
 */
public final class PatientToDocumentDialogBinding implements ViewBinding {
  /**
   * The top of the bound tree. It stays private and is reached through getRoot, which the
   * ViewBinding interface requires.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton addPatient;

  @NonNull
  public final LinearLayout buttonLayoyut;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final Button patientField;

  @NonNull
  public final RelativeLayout patientLayout;

  @NonNull
  public final TextView patientTitle;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final LinearLayout typLayout;

  @NonNull
  public final Button typeField;

  /**
   * Stores the views exactly as bind found them and checks nothing itself. The non-null promise on
   * each field rests on bind having tested each one first.
   */
  private PatientToDocumentDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton addPatient, @NonNull LinearLayout buttonLayoyut,
      @NonNull Button cancelButton, @NonNull TextView dialogTitle, @NonNull Button patientField,
      @NonNull RelativeLayout patientLayout, @NonNull TextView patientTitle,
      @NonNull Button saveButton, @NonNull LinearLayout typLayout, @NonNull Button typeField) {
    this.rootView = rootView;
    this.addPatient = addPatient;
    this.buttonLayoyut = buttonLayoyut;
    this.cancelButton = cancelButton;
    this.dialogTitle = dialogTitle;
    this.patientField = patientField;
    this.patientLayout = patientLayout;
    this.patientTitle = patientTitle;
    this.saveButton = saveButton;
    this.typLayout = typLayout;
    this.typeField = typeField;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the inflater has no container to build layout parameters for the root
   * from. Nothing is attached.
   */
  @NonNull
  public static PatientToDocumentDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attachToRoot always false. It can then size the root's
   * layout parameters without adding the view. The add is done by hand afterwards, and only when
   * attachToParent is true, so in that case parent must be non-null.
   */
  @NonNull
  public static PatientToDocumentDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.patient_to_document_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PatientToDocumentDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The ids are tried in a fixed order. The first null breaks out with id still holding that
    // view's id. If both cancelButton and saveButton were absent, only cancelButton would be
    // reported.
    missingId: {
      id = R.id.addPatient;
      ImageButton addPatient = ViewBindings.findChildViewById(rootView, id);
      if (addPatient == null) {
        break missingId;
      }

      id = R.id.buttonLayoyut;
      LinearLayout buttonLayoyut = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayoyut == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.patientField;
      Button patientField = ViewBindings.findChildViewById(rootView, id);
      if (patientField == null) {
        break missingId;
      }

      id = R.id.patientLayout;
      RelativeLayout patientLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientLayout == null) {
        break missingId;
      }

      id = R.id.patientTitle;
      TextView patientTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientTitle == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.typLayout;
      LinearLayout typLayout = ViewBindings.findChildViewById(rootView, id);
      if (typLayout == null) {
        break missingId;
      }

      id = R.id.typeField;
      Button typeField = ViewBindings.findChildViewById(rootView, id);
      if (typeField == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException when the tree has a different
      // root type, even if all ten children were found.
      return new PatientToDocumentDialogBinding((RelativeLayout) rootView, addPatient,
          buttonLayoyut, cancelButton, dialogTitle, patientField, patientLayout, patientTitle,
          saveButton, typLayout, typeField);
    }
    // getResourceName gives the full name, such as com.draralia.drwidget_gabinet:id/addPatient, so
    // the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
