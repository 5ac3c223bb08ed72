package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

public final class EditAuthorizedBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot with its RelativeLayout type, so callers need no cast to
   * reach the root.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addCancelAuthorizedButton;

  /**
   * Bound as a LinearLayout. If the layout gives this id to another container class, the
   * assignment in bind fails at runtime with ClassCastException.
   */
  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final EditText cityField;

  /**
   * Typed as ImageButton, unlike the three plain Buttons, so the view with this id must be an
   * ImageButton or a subclass of it.
   */
  @NonNull
  public final ImageButton copySupervisorData;

  @NonNull
  public final EditText countryField;

  /**
   * docsep, docsep2 and topPasek are typed as plain View, so any view class with those ids passes
   * bind.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final Button editAuthorizedButton;

  @NonNull
  public final EditText flatField;

  /**
   * The three CheckBox fields, healthInfoCheckbox, medicalDocCheckbox and recipeCheckbox, are
   * found by id like the rest. Reading their checked state is left to callers.
   */
  @NonNull
  public final CheckBox healthInfoCheckbox;

  @NonNull
  public final EditText homeNoField;

  @NonNull
  public final CheckBox medicalDocCheckbox;

  @NonNull
  public final EditText nameField;

  @NonNull
  public final EditText peselField;

  @NonNull
  public final EditText phoneField;

  @NonNull
  public final EditText postalCodeField;

  @NonNull
  public final CheckBox recipeCheckbox;

  @NonNull
  public final EditText relationField;

  @NonNull
  public final Button saveAuthorizedButton;

  @NonNull
  public final EditText streetField;

  /**
   * Bound as a TextView; any TextView subclass with this id is accepted.
   */
  @NonNull
  public final TextView supImage;

  @NonNull
  public final EditText surnameField;

  @NonNull
  public final View topPasek;

  /**
   * Private, so instances come only from bind, which passes only references it has already checked
   * for null.
   */
  private EditAuthorizedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addCancelAuthorizedButton, @NonNull LinearLayout buttonPanel,
      @NonNull EditText cityField, @NonNull ImageButton copySupervisorData,
      @NonNull EditText countryField, @NonNull View docsep, @NonNull View docsep2,
      @NonNull Button editAuthorizedButton, @NonNull EditText flatField,
      @NonNull CheckBox healthInfoCheckbox, @NonNull EditText homeNoField,
      @NonNull CheckBox medicalDocCheckbox, @NonNull EditText nameField, @NonNull EditText peselField,
      @NonNull EditText phoneField, @NonNull EditText postalCodeField,
      @NonNull CheckBox recipeCheckbox, @NonNull EditText relationField,
      @NonNull Button saveAuthorizedButton, @NonNull EditText streetField,
      @NonNull TextView supImage, @NonNull EditText surnameField, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addCancelAuthorizedButton = addCancelAuthorizedButton;
    this.buttonPanel = buttonPanel;
    this.cityField = cityField;
    this.copySupervisorData = copySupervisorData;
    this.countryField = countryField;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.editAuthorizedButton = editAuthorizedButton;
    this.flatField = flatField;
    this.healthInfoCheckbox = healthInfoCheckbox;
    this.homeNoField = homeNoField;
    this.medicalDocCheckbox = medicalDocCheckbox;
    this.nameField = nameField;
    this.peselField = peselField;
    this.phoneField = phoneField;
    this.postalCodeField = postalCodeField;
    this.recipeCheckbox = recipeCheckbox;
    this.relationField = relationField;
    this.saveAuthorizedButton = saveAuthorizedButton;
    this.streetField = streetField;
    this.supImage = supImage;
    this.surnameField = surnameField;
    this.topPasek = topPasek;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditAuthorizedBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is inflated without parent layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditAuthorizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach; attaching is done by addView below, so attachToParent
    // true requires a non-null parent.
    View root = inflater.inflate(R.layout.edit_authorized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing view throws with the root already added to the
    // parent.
    return bind(root);
  }

  @NonNull
  public static EditAuthorizedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups follow the constructor-argument order. With both cityField and surnameField
      // missing, for example, the message names cityField because its check comes first.
      Button addCancelAuthorizedButton = ViewBindings.findChildViewById(rootView, R.id.addCancelAuthorizedButton);
      if (addCancelAuthorizedButton == null) {
        id = R.id.addCancelAuthorizedButton;
        break missingId;
      }

      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, R.id.buttonPanel);
      if (buttonPanel == null) {
        id = R.id.buttonPanel;
        break missingId;
      }

      EditText cityField = ViewBindings.findChildViewById(rootView, R.id.cityField);
      if (cityField == null) {
        id = R.id.cityField;
        break missingId;
      }

      ImageButton copySupervisorData = ViewBindings.findChildViewById(rootView, R.id.copySupervisorData);
      if (copySupervisorData == null) {
        id = R.id.copySupervisorData;
        break missingId;
      }

      EditText countryField = ViewBindings.findChildViewById(rootView, R.id.countryField);
      if (countryField == null) {
        id = R.id.countryField;
        break missingId;
      }

      View docsep = ViewBindings.findChildViewById(rootView, R.id.docsep);
      if (docsep == null) {
        id = R.id.docsep;
        break missingId;
      }

      View docsep2 = ViewBindings.findChildViewById(rootView, R.id.docsep2);
      if (docsep2 == null) {
        id = R.id.docsep2;
        break missingId;
      }

      Button editAuthorizedButton = ViewBindings.findChildViewById(rootView, R.id.editAuthorizedButton);
      if (editAuthorizedButton == null) {
        id = R.id.editAuthorizedButton;
        break missingId;
      }

      EditText flatField = ViewBindings.findChildViewById(rootView, R.id.flatField);
      if (flatField == null) {
        id = R.id.flatField;
        break missingId;
      }

      CheckBox healthInfoCheckbox = ViewBindings.findChildViewById(rootView, R.id.healthInfoCheckbox);
      if (healthInfoCheckbox == null) {
        id = R.id.healthInfoCheckbox;
        break missingId;
      }

      EditText homeNoField = ViewBindings.findChildViewById(rootView, R.id.homeNoField);
      if (homeNoField == null) {
        id = R.id.homeNoField;
        break missingId;
      }

      CheckBox medicalDocCheckbox = ViewBindings.findChildViewById(rootView, R.id.medicalDocCheckbox);
      if (medicalDocCheckbox == null) {
        id = R.id.medicalDocCheckbox;
        break missingId;
      }

      EditText nameField = ViewBindings.findChildViewById(rootView, R.id.nameField);
      if (nameField == null) {
        id = R.id.nameField;
        break missingId;
      }

      EditText peselField = ViewBindings.findChildViewById(rootView, R.id.peselField);
      if (peselField == null) {
        id = R.id.peselField;
        break missingId;
      }

      EditText phoneField = ViewBindings.findChildViewById(rootView, R.id.phoneField);
      if (phoneField == null) {
        id = R.id.phoneField;
        break missingId;
      }

      EditText postalCodeField = ViewBindings.findChildViewById(rootView, R.id.postalCodeField);
      if (postalCodeField == null) {
        id = R.id.postalCodeField;
        break missingId;
      }

      CheckBox recipeCheckbox = ViewBindings.findChildViewById(rootView, R.id.recipeCheckbox);
      if (recipeCheckbox == null) {
        id = R.id.recipeCheckbox;
        break missingId;
      }

      EditText relationField = ViewBindings.findChildViewById(rootView, R.id.relationField);
      if (relationField == null) {
        id = R.id.relationField;
        break missingId;
      }

      Button saveAuthorizedButton = ViewBindings.findChildViewById(rootView, R.id.saveAuthorizedButton);
      if (saveAuthorizedButton == null) {
        id = R.id.saveAuthorizedButton;
        break missingId;
      }

      EditText streetField = ViewBindings.findChildViewById(rootView, R.id.streetField);
      if (streetField == null) {
        id = R.id.streetField;
        break missingId;
      }

      TextView supImage = ViewBindings.findChildViewById(rootView, R.id.supImage);
      if (supImage == null) {
        id = R.id.supImage;
        break missingId;
      }

      EditText surnameField = ViewBindings.findChildViewById(rootView, R.id.surnameField);
      if (surnameField == null) {
        id = R.id.surnameField;
        break missingId;
      }

      View topPasek = ViewBindings.findChildViewById(rootView, R.id.topPasek);
      if (topPasek == null) {
        id = R.id.topPasek;
        break missingId;
      }

      // Reached only after all twenty-three checks pass; the cast requires the root to be a
      // RelativeLayout, otherwise ClassCastException is thrown.
      return new EditAuthorizedBinding((RelativeLayout) rootView, addCancelAuthorizedButton,
          buttonPanel, cityField, copySupervisorData, countryField, docsep, docsep2,
          editAuthorizedButton, flatField, healthInfoCheckbox, homeNoField, medicalDocCheckbox,
          nameField, peselField, phoneField, postalCodeField, recipeCheckbox, relationField,
          saveAuthorizedButton, streetField, supImage, surnameField, topPasek);
    }
    // Only reached by break, so id always holds the resource id of the failed lookup;
    // getResourceName gives its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
