/*
 * Holds typed references to the twenty child views of the add_patient_step_2 layout, whose root
 * must be a RelativeLayout. Callers either inflate the layout through one of the two inflate
 * methods or pass an already inflated root to bind, and every path ends in bind. bind looks up
 * each view by id and builds the instance through the private constructor. Because bind stops and
 * throws at the first id it cannot find, an instance exists only when all twenty views were found,
 * which is what lets every field carry @NonNull. No field changes after construction.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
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

public final class AddPatientStep2Binding implements ViewBinding {
  /**
   * The root that getRoot returns; it is the same object bind received, only cast to
   * RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText birthPlaceField;

  @NonNull
  public final TextView birthPlaceTitle;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddPatientButton;

  @NonNull
  public final Spinner countrySpinner;

  @NonNull
  public final TextView countryTitle;

  /**
   * docsep, docsep2 and topPasek are typed as plain View, so a view of any class with that id
   * passes the lookup.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final EditText emailField;

  @NonNull
  public final TextView emailTitle;

  @NonNull
  public final CheckBox foreginerCheckbox;

  @NonNull
  public final EditText maidenNameField;

  @NonNull
  public final TextView maidenNameTitle;

  @NonNull
  public final TextView optionalData;

  @NonNull
  public final EditText phoneField;

  @NonNull
  public final TextView phoneTitle;

  @NonNull
  public final EditText secondNameField;

  @NonNull
  public final TextView secondNameTitle;

  @NonNull
  public final Button step3Button;

  @NonNull
  public final View topPasek;

  /**
   * Makes no null checks of its own; it is private, so bind is its only caller and has already
   * rejected every null.
   */
  private AddPatientStep2Binding(@NonNull RelativeLayout rootView, @NonNull EditText birthPlaceField,
      @NonNull TextView birthPlaceTitle, @NonNull LinearLayout buttonPanel,
      @NonNull Button cancelAddPatientButton, @NonNull Spinner countrySpinner,
      @NonNull TextView countryTitle, @NonNull View docsep, @NonNull View docsep2,
      @NonNull EditText emailField, @NonNull TextView emailTitle, @NonNull CheckBox foreginerCheckbox,
      @NonNull EditText maidenNameField, @NonNull TextView maidenNameTitle,
      @NonNull TextView optionalData, @NonNull EditText phoneField, @NonNull TextView phoneTitle,
      @NonNull EditText secondNameField, @NonNull TextView secondNameTitle,
      @NonNull Button step3Button, @NonNull View topPasek) {
    this.rootView = rootView;
    this.birthPlaceField = birthPlaceField;
    this.birthPlaceTitle = birthPlaceTitle;
    this.buttonPanel = buttonPanel;
    this.cancelAddPatientButton = cancelAddPatientButton;
    this.countrySpinner = countrySpinner;
    this.countryTitle = countryTitle;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.emailField = emailField;
    this.emailTitle = emailTitle;
    this.foreginerCheckbox = foreginerCheckbox;
    this.maidenNameField = maidenNameField;
    this.maidenNameTitle = maidenNameTitle;
    this.optionalData = optionalData;
    this.phoneField = phoneField;
    this.phoneTitle = phoneTitle;
    this.secondNameField = secondNameField;
    this.secondNameTitle = secondNameTitle;
    this.step3Button = step3Button;
    this.topPasek = topPasek;
  }

  /**
   * Narrows ViewBinding's View return type, so callers get the RelativeLayout without casting.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no LayoutParams from a container and is not attached anywhere;
   * the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static AddPatientStep2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPatientStep2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return parent
    // instead of the inflated view, and bind needs the layout's own root; a non-null parent still
    // supplies LayoutParams.
    View root = inflater.inflate(R.layout.add_patient_step_2, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any inflated view whose subtree holds all twenty ids, not only on views made by
   * inflate; rootView itself must be a RelativeLayout.
   */
  @NonNull
  public static AddPatientStep2Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // Lookups run in ascending name order, the same as the field order, so when several views
      // are absent the first in that order is reported: with both emailField and phoneField
      // missing, the message names emailField.
      id = R.id.birthPlaceField;
      // The result goes into a typed local, so a view that has this id but is not an EditText
      // throws ClassCastException here instead of reaching the null check.
      EditText birthPlaceField = ViewBindings.findChildViewById(rootView, id);
      if (birthPlaceField == null) {
        break missingId;
      }

      id = R.id.birthPlaceTitle;
      TextView birthPlaceTitle = ViewBindings.findChildViewById(rootView, id);
      if (birthPlaceTitle == null) {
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

      id = R.id.countrySpinner;
      Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (countrySpinner == null) {
        break missingId;
      }

      id = R.id.countryTitle;
      TextView countryTitle = ViewBindings.findChildViewById(rootView, id);
      if (countryTitle == null) {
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

      id = R.id.emailField;
      EditText emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.emailTitle;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.foreginerCheckbox;
      CheckBox foreginerCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (foreginerCheckbox == null) {
        break missingId;
      }

      id = R.id.maidenNameField;
      EditText maidenNameField = ViewBindings.findChildViewById(rootView, id);
      if (maidenNameField == null) {
        break missingId;
      }

      id = R.id.maidenNameTitle;
      TextView maidenNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (maidenNameTitle == null) {
        break missingId;
      }

      id = R.id.optionalData;
      TextView optionalData = ViewBindings.findChildViewById(rootView, id);
      if (optionalData == null) {
        break missingId;
      }

      id = R.id.phoneField;
      EditText phoneField = ViewBindings.findChildViewById(rootView, id);
      if (phoneField == null) {
        break missingId;
      }

      id = R.id.phoneTitle;
      TextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.secondNameField;
      EditText secondNameField = ViewBindings.findChildViewById(rootView, id);
      if (secondNameField == null) {
        break missingId;
      }

      id = R.id.secondNameTitle;
      TextView secondNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (secondNameTitle == null) {
        break missingId;
      }

      id = R.id.step3Button;
      Button step3Button = ViewBindings.findChildViewById(rootView, id);
      if (step3Button == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // The root cast happens only after all lookups, so a missing child is reported before a root
      // of the wrong type, which throws ClassCastException here.
      return new AddPatientStep2Binding((RelativeLayout) rootView, birthPlaceField, birthPlaceTitle,
          buttonPanel, cancelAddPatientButton, countrySpinner, countryTitle, docsep, docsep2,
          emailField, emailTitle, foreginerCheckbox, maidenNameField, maidenNameTitle, optionalData,
          phoneField, phoneTitle, secondNameField, secondNameTitle, step3Button, topPasek);
    }
    // The label and this String share a name, which compiles because Java keeps labels apart from
    // variables. getResourceName gives the package:type/entry form, for example
    // "com.draralia.drwidget_gabinet:id/phoneField".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
