/*
 * Binds the add_patient_step_1 layout to 23 typed, final fields. Inflate creates the tree, and
 * bind resolves each required child by id in the order of the field list, returning a binding only
 * when all are found. At the first absent id, bind throws NullPointerException carrying that id's
 * resource name, so every public field of a constructed binding is non-null. The set holds three
 * EditText and two Spinner widgets, twelve TextView fields, two buttons, a LinearLayout and three
 * plain View fields.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class AddPatientStep1Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as TextView rather than EditText, so code using this field gets only TextView methods. A
   * layout view that is an EditText would still bind here, because EditText extends TextView.
   */
  @NonNull
  public final TextView birthdateField;

  @NonNull
  public final TextView birthdateTitle;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddPatientButton;

  /**
   * A Spinner shows choices only once an adapter is set, and nothing in this class sets one for
   * docType or sexField.
   */
  @NonNull
  public final Spinner docType;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final EditText nameField;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final TextView nfzState;

  @NonNull
  public final TextView personalityDocumentField;

  @NonNull
  public final EditText peselField;

  @NonNull
  public final TextView peselTitle;

  @NonNull
  public final TextView quarantinneState;

  @NonNull
  public final Spinner sexField;

  @NonNull
  public final TextView sexTitle;

  @NonNull
  public final TextView simpleData;

  @NonNull
  public final Button step2Button;

  @NonNull
  public final EditText surnameField;

  @NonNull
  public final TextView surnameTitle;

  @NonNull
  public final View topPasek;

  @NonNull
  public final TextView typeField;

  @NonNull
  public final TextView vaccinationState;

  /**
   * Parameter order must match the call in bind exactly. Many parameters share the TextView type,
   * so a swapped pair would compile and quietly store the wrong view in a field.
   */
  private AddPatientStep1Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView birthdateField, @NonNull TextView birthdateTitle,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAddPatientButton,
      @NonNull Spinner docType, @NonNull View docsep, @NonNull View docsep2,
      @NonNull EditText nameField, @NonNull TextView nameTitle, @NonNull TextView nfzState,
      @NonNull TextView personalityDocumentField, @NonNull EditText peselField,
      @NonNull TextView peselTitle, @NonNull TextView quarantinneState, @NonNull Spinner sexField,
      @NonNull TextView sexTitle, @NonNull TextView simpleData, @NonNull Button step2Button,
      @NonNull EditText surnameField, @NonNull TextView surnameTitle, @NonNull View topPasek,
      @NonNull TextView typeField, @NonNull TextView vaccinationState) {
    this.rootView = rootView;
    this.birthdateField = birthdateField;
    this.birthdateTitle = birthdateTitle;
    this.buttonPanel = buttonPanel;
    this.cancelAddPatientButton = cancelAddPatientButton;
    this.docType = docType;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.nameField = nameField;
    this.nameTitle = nameTitle;
    this.nfzState = nfzState;
    this.personalityDocumentField = personalityDocumentField;
    this.peselField = peselField;
    this.peselTitle = peselTitle;
    this.quarantinneState = quarantinneState;
    this.sexField = sexField;
    this.sexTitle = sexTitle;
    this.simpleData = simpleData;
    this.step2Button = step2Button;
    this.surnameField = surnameField;
    this.surnameTitle = surnameTitle;
    this.topPasek = topPasek;
    this.typeField = typeField;
    this.vaccinationState = vaccinationState;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddPatientStep1Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root gets no layout params from a container until it is
    // added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPatientStep1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false so the layout root, not parent, is what bind
    // receives; parent still supplies matching layout params.
    View root = inflater.inflate(R.layout.add_patient_step_1, parent, false);
    // Requires a non-null parent when attachToParent is true; otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddPatientStep1Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    // Twenty-three lookups run before the return. Each null breaks out here and skips every later
    // lookup, leaving id on the failing one.
    missingId: {
      id = R.id.birthdateField;
      TextView birthdateField = ViewBindings.findChildViewById(rootView, id);
      if (birthdateField == null) {
        break missingId;
      }

      id = R.id.birthdateTitle;
      TextView birthdateTitle = ViewBindings.findChildViewById(rootView, id);
      if (birthdateTitle == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cancelAddPatientButton;
      Button cancelAddPatientButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddPatientButton == null) {
        break missingId;
      }

      id = R.id.docType;
      // The Spinner type comes from the variable, so a view with this id that is not a Spinner
      // makes the assignment throw ClassCastException instead of being reported as missing.
      Spinner docType = ViewBindings.findChildViewById(rootView, id);
      if (docType == null) {
        break missingId;
      }

      id = R.id.docsep;
      View docsep = ViewBindings.findChildViewById(rootView, id);
      if (docsep == null) {
        break missingId;
      }

      id = R.id.docsep2;
      View docsep2 = ViewBindings.findChildViewById(rootView, id);
      if (docsep2 == null) {
        break missingId;
      }

      id = R.id.nameField;
      EditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.nameTitle;
      TextView nameTitle = ViewBindings.findChildViewById(rootView, id);
      if (nameTitle == null) {
        break missingId;
      }

      id = R.id.nfzState;
      TextView nfzState = ViewBindings.findChildViewById(rootView, id);
      if (nfzState == null) {
        break missingId;
      }

      id = R.id.personalityDocumentField;
      TextView personalityDocumentField = ViewBindings.findChildViewById(rootView, id);
      if (personalityDocumentField == null) {
        break missingId;
      }

      id = R.id.peselField;
      EditText peselField = ViewBindings.findChildViewById(rootView, id);
      if (peselField == null) {
        break missingId;
      }

      id = R.id.peselTitle;
      TextView peselTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselTitle == null) {
        break missingId;
      }

      id = R.id.quarantinneState;
      TextView quarantinneState = ViewBindings.findChildViewById(rootView, id);
      if (quarantinneState == null) {
        break missingId;
      }

      id = R.id.sexField;
      Spinner sexField = ViewBindings.findChildViewById(rootView, id);
      if (sexField == null) {
        break missingId;
      }

      id = R.id.sexTitle;
      TextView sexTitle = ViewBindings.findChildViewById(rootView, id);
      if (sexTitle == null) {
        break missingId;
      }

      id = R.id.simpleData;
      TextView simpleData = ViewBindings.findChildViewById(rootView, id);
      if (simpleData == null) {
        break missingId;
      }

      id = R.id.step2Button;
      Button step2Button = ViewBindings.findChildViewById(rootView, id);
      if (step2Button == null) {
        break missingId;
      }

      id = R.id.surnameField;
      EditText surnameField = ViewBindings.findChildViewById(rootView, id);
      if (surnameField == null) {
        break missingId;
      }

      id = R.id.surnameTitle;
      TextView surnameTitle = ViewBindings.findChildViewById(rootView, id);
      if (surnameTitle == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      id = R.id.typeField;
      TextView typeField = ViewBindings.findChildViewById(rootView, id);
      if (typeField == null) {
        break missingId;
      }

      id = R.id.vaccinationState;
      TextView vaccinationState = ViewBindings.findChildViewById(rootView, id);
      if (vaccinationState == null) {
        break missingId;
      }

      // Assumes add_patient_step_1 has a RelativeLayout root; any other root type throws
      // ClassCastException after all children were found.
      return new AddPatientStep1Binding((RelativeLayout) rootView, birthdateField, birthdateTitle,
          buttonPanel, cancelAddPatientButton, docType, docsep, docsep2, nameField, nameTitle,
          nfzState, personalityDocumentField, peselField, peselTitle, quarantinneState, sexField,
          sexTitle, simpleData, step2Button, surnameField, surnameTitle, topPasek, typeField,
          vaccinationState);
    }
    // Example: if only vaccinationState were absent, all 22 earlier lookups succeed, id is left at
    // the last one checked, and the message ends with vaccinationState's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
