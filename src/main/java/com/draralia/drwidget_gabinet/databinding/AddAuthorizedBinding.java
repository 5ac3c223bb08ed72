/*
 * Binds the add_authorized layout, a RelativeLayout form, to typed fields: eleven EditText inputs,
 * three CheckBoxes, two Buttons inside a button panel, an ImageButton, a TextView and three plain
 * Views. inflate creates the tree and hands it to bind, which looks up all twenty-two children by
 * id in a fixed order. bind returns a binding holding them, or throws naming the first id it could
 * not find. The binding only exposes the widgets; reading, validating or reacting to them is up to
 * the code that holds it.
 */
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

public final class AddAuthorizedBinding implements ViewBinding {
  /**
   * The form's root, returned by getRoot; it is taken from the view passed to bind rather than
   * looked up by id.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button addAuthorizedButton;

  @NonNull
  public final Button addCancelAuthorizedButton;

  /**
   * Looked up separately from the two buttons, and bind requires it as well.
   */
  @NonNull
  public final LinearLayout buttonPanel;

  /**
   * One of eleven EditText fields; the binding holds the widgets only, so their text is read and
   * checked by the caller.
   */
  @NonNull
  public final EditText cityField;

  /**
   * An ImageButton, a different type from the two Buttons above, so it is looked up and cast on
   * its own.
   */
  @NonNull
  public final ImageButton copySupervisorData;

  @NonNull
  public final EditText countryField;

  /**
   * Typed as plain View, so only View methods are available without a cast; the same holds for
   * docsep2 and topPasek.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final EditText flatField;

  /**
   * One of three CheckBoxes, along with medicalDocCheckbox and recipeCheckbox.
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
  public final EditText streetField;

  /**
   * Typed as TextView; the view with this id must be one, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final TextView supImage;

  @NonNull
  public final EditText surnameField;

  @NonNull
  public final View topPasek;

  /**
   * Private: instances come only from bind, which passes a non-null view for every argument.
   */
  private AddAuthorizedBinding(@NonNull RelativeLayout rootView,
      @NonNull Button addAuthorizedButton, @NonNull Button addCancelAuthorizedButton,
      @NonNull LinearLayout buttonPanel, @NonNull EditText cityField,
      @NonNull ImageButton copySupervisorData, @NonNull EditText countryField, @NonNull View docsep,
      @NonNull View docsep2, @NonNull EditText flatField, @NonNull CheckBox healthInfoCheckbox,
      @NonNull EditText homeNoField, @NonNull CheckBox medicalDocCheckbox,
      @NonNull EditText nameField, @NonNull EditText peselField, @NonNull EditText phoneField,
      @NonNull EditText postalCodeField, @NonNull CheckBox recipeCheckbox,
      @NonNull EditText relationField, @NonNull EditText streetField, @NonNull TextView supImage,
      @NonNull EditText surnameField, @NonNull View topPasek) {
    this.rootView = rootView;
    this.addAuthorizedButton = addAuthorizedButton;
    this.addCancelAuthorizedButton = addCancelAuthorizedButton;
    this.buttonPanel = buttonPanel;
    this.cityField = cityField;
    this.copySupervisorData = copySupervisorData;
    this.countryField = countryField;
    this.docsep = docsep;
    this.docsep2 = docsep2;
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
    this.streetField = streetField;
    this.supImage = supImage;
    this.surnameField = surnameField;
    this.topPasek = topPasek;
  }

  /**
   * Returns the RelativeLayout root to set as content or add to a parent.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut that inflates with no parent and no attachment.
   */
  @NonNull
  public static AddAuthorizedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddAuthorizedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater; the addView below attaches instead, so
    // parent must be non-null when it is true.
    View root = inflater.inflate(R.layout.add_authorized, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddAuthorizedBinding bind(@NonNull View rootView) {
    int id;
    // Labeled block: each failed lookup breaks out with id still set to the missing view, skipping
    // the return; the order of checks decides which id is reported when several are missing.
    missingId: {
      id = R.id.addAuthorizedButton;
      Button addAuthorizedButton = ViewBindings.findChildViewById(rootView, id);
      if (addAuthorizedButton == null) {
        break missingId;
      }

      id = R.id.addCancelAuthorizedButton;
      Button addCancelAuthorizedButton = ViewBindings.findChildViewById(rootView, id);
      if (addCancelAuthorizedButton == null) {
        break missingId;
      }

      id = R.id.buttonPanel;
      LinearLayout buttonPanel = ViewBindings.findChildViewById(rootView, id);
      if (buttonPanel == null) {
        break missingId;
      }

      id = R.id.cityField;
      EditText cityField = ViewBindings.findChildViewById(rootView, id);
      if (cityField == null) {
        break missingId;
      }

      id = R.id.copySupervisorData;
      ImageButton copySupervisorData = ViewBindings.findChildViewById(rootView, id);
      if (copySupervisorData == null) {
        break missingId;
      }

      id = R.id.countryField;
      EditText countryField = ViewBindings.findChildViewById(rootView, id);
      if (countryField == null) {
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

      id = R.id.flatField;
      EditText flatField = ViewBindings.findChildViewById(rootView, id);
      if (flatField == null) {
        break missingId;
      }

      id = R.id.healthInfoCheckbox;
      CheckBox healthInfoCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (healthInfoCheckbox == null) {
        break missingId;
      }

      id = R.id.homeNoField;
      EditText homeNoField = ViewBindings.findChildViewById(rootView, id);
      if (homeNoField == null) {
        break missingId;
      }

      id = R.id.medicalDocCheckbox;
      CheckBox medicalDocCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (medicalDocCheckbox == null) {
        break missingId;
      }

      id = R.id.nameField;
      EditText nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.peselField;
      EditText peselField = ViewBindings.findChildViewById(rootView, id);
      if (peselField == null) {
        break missingId;
      }

      id = R.id.phoneField;
      EditText phoneField = ViewBindings.findChildViewById(rootView, id);
      if (phoneField == null) {
        break missingId;
      }

      id = R.id.postalCodeField;
      EditText postalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeField == null) {
        break missingId;
      }

      id = R.id.recipeCheckbox;
      CheckBox recipeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (recipeCheckbox == null) {
        break missingId;
      }

      id = R.id.relationField;
      EditText relationField = ViewBindings.findChildViewById(rootView, id);
      if (relationField == null) {
        break missingId;
      }

      id = R.id.streetField;
      EditText streetField = ViewBindings.findChildViewById(rootView, id);
      if (streetField == null) {
        break missingId;
      }

      id = R.id.supImage;
      TextView supImage = ViewBindings.findChildViewById(rootView, id);
      if (supImage == null) {
        break missingId;
      }

      id = R.id.surnameField;
      EditText surnameField = ViewBindings.findChildViewById(rootView, id);
      if (surnameField == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // All twenty-two lookups succeeded; the root is cast to RelativeLayout, which throws
      // ClassCastException for a layout with another root type.
      return new AddAuthorizedBinding((RelativeLayout) rootView, addAuthorizedButton,
          addCancelAuthorizedButton, buttonPanel, cityField, copySupervisorData, countryField,
          docsep, docsep2, flatField, healthInfoCheckbox, homeNoField, medicalDocCheckbox,
          nameField, peselField, phoneField, postalCodeField, recipeCheckbox, relationField,
          streetField, supImage, surnameField, topPasek);
    }
    // Turns the numeric id into its resource name so the exception tells which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
