/*
 * Holds typed references to the forty-one child views of the add_patient_step_3 layout, whose root
 * must be a RelativeLayout. Most of them form two matching address groups, one prefixed reg and
 * one prefixed res. Each group has text fields for city, flat number, house number, postal code
 * and street, Spinners for country and province, and a TextView title beside each. Both inflate
 * methods end in bind, which finds every view by id and then calls the private constructor. bind
 * throws on the first id it cannot find, so an instance always carries all forty-one non-null
 * references, and none of them changes afterwards.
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

public final class AddPatientStep3Binding implements ViewBinding {
  /**
   * Returned by getRoot; it is the view bind was given, cast to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The only LinearLayout fields are buttonPanel and registrationAddressLayout; the layout must
   * declare these ids with that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddPatientButton;

  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  /**
   * One of the two CheckBox fields along with theSameCheckbox; the class only exposes it and
   * attaches no listener and keeps no checked state of its own.
   */
  @NonNull
  public final CheckBox homelessCheckbox;

  @NonNull
  public final TextView regAddressTitle;

  /**
   * First field of the reg group; the res group further down has the same seven inputs and seven
   * titles, so changes to one group's views usually have a counterpart in the other.
   */
  @NonNull
  public final EditText regCityField;

  @NonNull
  public final TextView regCityTitle;

  @NonNull
  public final Spinner regCountrySpinner;

  @NonNull
  public final TextView regCountryTitle;

  @NonNull
  public final EditText regFlatNoField;

  @NonNull
  public final TextView regFlatNoTitle;

  @NonNull
  public final EditText regHouseNoField;

  @NonNull
  public final TextView regHouseNoTitle;

  @NonNull
  public final EditText regPostalCodeField;

  @NonNull
  public final TextView regPostalCodeTitle;

  @NonNull
  public final Spinner regProvinceSpinner;

  @NonNull
  public final TextView regProvinceTitle;

  @NonNull
  public final EditText regStreetField;

  @NonNull
  public final TextView regStreetTitle;

  /**
   * Declared as a LinearLayout, while its res counterpart residenceAddressLayout is a
   * RelativeLayout; each type must match the element the layout file uses for that id.
   */
  @NonNull
  public final LinearLayout registrationAddressLayout;

  /**
   * First field of the res group, with the same field, Spinner and title pattern as the reg group
   * above.
   */
  @NonNull
  public final EditText resCityField;

  @NonNull
  public final TextView resCityTitle;

  @NonNull
  public final Spinner resCountrySpinner;

  @NonNull
  public final TextView resCountryTitle;

  @NonNull
  public final EditText resFlatNoField;

  @NonNull
  public final TextView resFlatNoTitle;

  @NonNull
  public final EditText resHouseNoField;

  @NonNull
  public final TextView resHouseNoTitle;

  @NonNull
  public final EditText resPostalCodeField;

  @NonNull
  public final TextView resPostalCodeTitle;

  @NonNull
  public final Spinner resProvinceSpinner;

  @NonNull
  public final TextView resProvinceTitle;

  @NonNull
  public final EditText resStreetField;

  @NonNull
  public final TextView resStreetTitle;

  /**
   * Together with supAddresLayout, one of two RelativeLayout containers inside the root; bind
   * requires that the layout declares both with that class.
   */
  @NonNull
  public final RelativeLayout residenceAddressLayout;

  @NonNull
  public final TextView residenceAddressTitle;

  @NonNull
  public final Button step4Button;

  @NonNull
  public final RelativeLayout supAddresLayout;

  @NonNull
  public final CheckBox theSameCheckbox;

  /**
   * Typed as plain View, like docsep and docsep2, so any view class with this id passes the
   * lookup.
   */
  @NonNull
  public final View topPasek;

  /**
   * Only assigns; it is private, so every instance comes from bind, which has already rejected any
   * null, and the argument order must stay in step with the call in bind.
   */
  private AddPatientStep3Binding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAddPatientButton,
      @NonNull View docsep, @NonNull View docsep2, @NonNull CheckBox homelessCheckbox,
      @NonNull TextView regAddressTitle, @NonNull EditText regCityField,
      @NonNull TextView regCityTitle, @NonNull Spinner regCountrySpinner,
      @NonNull TextView regCountryTitle, @NonNull EditText regFlatNoField,
      @NonNull TextView regFlatNoTitle, @NonNull EditText regHouseNoField,
      @NonNull TextView regHouseNoTitle, @NonNull EditText regPostalCodeField,
      @NonNull TextView regPostalCodeTitle, @NonNull Spinner regProvinceSpinner,
      @NonNull TextView regProvinceTitle, @NonNull EditText regStreetField,
      @NonNull TextView regStreetTitle, @NonNull LinearLayout registrationAddressLayout,
      @NonNull EditText resCityField, @NonNull TextView resCityTitle,
      @NonNull Spinner resCountrySpinner, @NonNull TextView resCountryTitle,
      @NonNull EditText resFlatNoField, @NonNull TextView resFlatNoTitle,
      @NonNull EditText resHouseNoField, @NonNull TextView resHouseNoTitle,
      @NonNull EditText resPostalCodeField, @NonNull TextView resPostalCodeTitle,
      @NonNull Spinner resProvinceSpinner, @NonNull TextView resProvinceTitle,
      @NonNull EditText resStreetField, @NonNull TextView resStreetTitle,
      @NonNull RelativeLayout residenceAddressLayout, @NonNull TextView residenceAddressTitle,
      @NonNull Button step4Button, @NonNull RelativeLayout supAddresLayout,
      @NonNull CheckBox theSameCheckbox, @NonNull View topPasek) {
    this.rootView = rootView;
    this.buttonPanel = buttonPanel;
    this.cancelAddPatientButton = cancelAddPatientButton;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.homelessCheckbox = homelessCheckbox;
    this.regAddressTitle = regAddressTitle;
    this.regCityField = regCityField;
    this.regCityTitle = regCityTitle;
    this.regCountrySpinner = regCountrySpinner;
    this.regCountryTitle = regCountryTitle;
    this.regFlatNoField = regFlatNoField;
    this.regFlatNoTitle = regFlatNoTitle;
    this.regHouseNoField = regHouseNoField;
    this.regHouseNoTitle = regHouseNoTitle;
    this.regPostalCodeField = regPostalCodeField;
    this.regPostalCodeTitle = regPostalCodeTitle;
    this.regProvinceSpinner = regProvinceSpinner;
    this.regProvinceTitle = regProvinceTitle;
    this.regStreetField = regStreetField;
    this.regStreetTitle = regStreetTitle;
    this.registrationAddressLayout = registrationAddressLayout;
    this.resCityField = resCityField;
    this.resCityTitle = resCityTitle;
    this.resCountrySpinner = resCountrySpinner;
    this.resCountryTitle = resCountryTitle;
    this.resFlatNoField = resFlatNoField;
    this.resFlatNoTitle = resFlatNoTitle;
    this.resHouseNoField = resHouseNoField;
    this.resHouseNoTitle = resHouseNoTitle;
    this.resPostalCodeField = resPostalCodeField;
    this.resPostalCodeTitle = resPostalCodeTitle;
    this.resProvinceSpinner = resProvinceSpinner;
    this.resProvinceTitle = resProvinceTitle;
    this.resStreetField = resStreetField;
    this.resStreetTitle = resStreetTitle;
    this.residenceAddressLayout = residenceAddressLayout;
    this.residenceAddressTitle = residenceAddressTitle;
    this.step4Button = step4Button;
    this.supAddresLayout = supAddresLayout;
    this.theSameCheckbox = theSameCheckbox;
    this.topPasek = topPasek;
  }

  /**
   * Narrows ViewBinding's View return type so callers get the RelativeLayout directly.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so the root has no LayoutParams from a container and is not attached; the
   * caller must place it in a hierarchy.
   */
  @NonNull
  public static AddPatientStep3Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddPatientStep3Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because LayoutInflater would otherwise return parent rather than
    // the inflated view, and bind needs the layout's own root; a non-null parent still supplies
    // LayoutParams.
    View root = inflater.inflate(R.layout.add_patient_step_3, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it with no
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any inflated view whose subtree contains all forty-one ids; rootView must itself be a
   * RelativeLayout for the final cast to succeed.
   */
  @NonNull
  public static AddPatientStep3Binding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      // The lookups follow ascending name order, the same as the fields, so with several views
      // absent the first by that order is named: if both regCityField and resCityField are
      // missing, the message names regCityField.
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

      // A view with this id that is not a CheckBox fails with ClassCastException when it is
      // assigned to the typed local, before the null check can run.
      id = R.id.homelessCheckbox;
      CheckBox homelessCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (homelessCheckbox == null) {
        break missingId;
      }

      id = R.id.regAddressTitle;
      TextView regAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (regAddressTitle == null) {
        break missingId;
      }

      // Each EditText in the reg group is checked right before its title, since Field sorts before
      // Title.
      id = R.id.regCityField;
      EditText regCityField = ViewBindings.findChildViewById(rootView, id);
      if (regCityField == null) {
        break missingId;
      }

      id = R.id.regCityTitle;
      TextView regCityTitle = ViewBindings.findChildViewById(rootView, id);
      if (regCityTitle == null) {
        break missingId;
      }

      // Country and province use Spinner, so a plain TextView or EditText left under this id in
      // the layout fails the typed assignment.
      id = R.id.regCountrySpinner;
      Spinner regCountrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (regCountrySpinner == null) {
        break missingId;
      }

      id = R.id.regCountryTitle;
      TextView regCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (regCountryTitle == null) {
        break missingId;
      }

      id = R.id.regFlatNoField;
      EditText regFlatNoField = ViewBindings.findChildViewById(rootView, id);
      if (regFlatNoField == null) {
        break missingId;
      }

      id = R.id.regFlatNoTitle;
      TextView regFlatNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (regFlatNoTitle == null) {
        break missingId;
      }

      id = R.id.regHouseNoField;
      EditText regHouseNoField = ViewBindings.findChildViewById(rootView, id);
      if (regHouseNoField == null) {
        break missingId;
      }

      id = R.id.regHouseNoTitle;
      TextView regHouseNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (regHouseNoTitle == null) {
        break missingId;
      }

      id = R.id.regPostalCodeField;
      EditText regPostalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (regPostalCodeField == null) {
        break missingId;
      }

      id = R.id.regPostalCodeTitle;
      TextView regPostalCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (regPostalCodeTitle == null) {
        break missingId;
      }

      id = R.id.regProvinceSpinner;
      Spinner regProvinceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (regProvinceSpinner == null) {
        break missingId;
      }

      id = R.id.regProvinceTitle;
      TextView regProvinceTitle = ViewBindings.findChildViewById(rootView, id);
      if (regProvinceTitle == null) {
        break missingId;
      }

      id = R.id.regStreetField;
      EditText regStreetField = ViewBindings.findChildViewById(rootView, id);
      if (regStreetField == null) {
        break missingId;
      }

      id = R.id.regStreetTitle;
      TextView regStreetTitle = ViewBindings.findChildViewById(rootView, id);
      if (regStreetTitle == null) {
        break missingId;
      }

      // registrationAddressLayout comes after regStreetTitle because names compare by character
      // code and uppercase S (83) sorts before lowercase i (105); the same rule puts
      // residenceAddressLayout after resStreetTitle.
      id = R.id.registrationAddressLayout;
      LinearLayout registrationAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationAddressLayout == null) {
        break missingId;
      }

      // The res group lookups mirror the reg group, so a layout missing one res view throws even
      // when the whole reg group was found.
      id = R.id.resCityField;
      EditText resCityField = ViewBindings.findChildViewById(rootView, id);
      if (resCityField == null) {
        break missingId;
      }

      id = R.id.resCityTitle;
      TextView resCityTitle = ViewBindings.findChildViewById(rootView, id);
      if (resCityTitle == null) {
        break missingId;
      }

      id = R.id.resCountrySpinner;
      Spinner resCountrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (resCountrySpinner == null) {
        break missingId;
      }

      id = R.id.resCountryTitle;
      TextView resCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (resCountryTitle == null) {
        break missingId;
      }

      id = R.id.resFlatNoField;
      EditText resFlatNoField = ViewBindings.findChildViewById(rootView, id);
      if (resFlatNoField == null) {
        break missingId;
      }

      id = R.id.resFlatNoTitle;
      TextView resFlatNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (resFlatNoTitle == null) {
        break missingId;
      }

      id = R.id.resHouseNoField;
      EditText resHouseNoField = ViewBindings.findChildViewById(rootView, id);
      if (resHouseNoField == null) {
        break missingId;
      }

      id = R.id.resHouseNoTitle;
      TextView resHouseNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (resHouseNoTitle == null) {
        break missingId;
      }

      id = R.id.resPostalCodeField;
      EditText resPostalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (resPostalCodeField == null) {
        break missingId;
      }

      id = R.id.resPostalCodeTitle;
      TextView resPostalCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (resPostalCodeTitle == null) {
        break missingId;
      }

      id = R.id.resProvinceSpinner;
      Spinner resProvinceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (resProvinceSpinner == null) {
        break missingId;
      }

      id = R.id.resProvinceTitle;
      TextView resProvinceTitle = ViewBindings.findChildViewById(rootView, id);
      if (resProvinceTitle == null) {
        break missingId;
      }

      id = R.id.resStreetField;
      EditText resStreetField = ViewBindings.findChildViewById(rootView, id);
      if (resStreetField == null) {
        break missingId;
      }

      id = R.id.resStreetTitle;
      TextView resStreetTitle = ViewBindings.findChildViewById(rootView, id);
      if (resStreetTitle == null) {
        break missingId;
      }

      // A RelativeLayout is expected here, unlike the LinearLayout expected for
      // registrationAddressLayout, so exchanging the container classes between the two address
      // sections in the layout breaks bind.
      id = R.id.residenceAddressLayout;
      RelativeLayout residenceAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceAddressLayout == null) {
        break missingId;
      }

      id = R.id.residenceAddressTitle;
      TextView residenceAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (residenceAddressTitle == null) {
        break missingId;
      }

      id = R.id.step4Button;
      Button step4Button = ViewBindings.findChildViewById(rootView, id);
      if (step4Button == null) {
        break missingId;
      }

      // The spelling supAddresLayout must match the id in the layout exactly, since R.id resolves
      // the name as written.
      id = R.id.supAddresLayout;
      RelativeLayout supAddresLayout = ViewBindings.findChildViewById(rootView, id);
      if (supAddresLayout == null) {
        break missingId;
      }

      // Checked after supAddresLayout because lowercase u sorts before h in theSameCheckbox's
      // second letter position comparison; only topPasek remains after it.
      id = R.id.theSameCheckbox;
      CheckBox theSameCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (theSameCheckbox == null) {
        break missingId;
      }

      id = R.id.topPasek;
      View topPasek = ViewBindings.findChildViewById(rootView, id);
      if (topPasek == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root cast runs last, so a missing child is
      // reported before a wrong root class, which throws ClassCastException here.
      return new AddPatientStep3Binding((RelativeLayout) rootView, buttonPanel,
          cancelAddPatientButton, docsep, docsep2, homelessCheckbox, regAddressTitle, regCityField,
          regCityTitle, regCountrySpinner, regCountryTitle, regFlatNoField, regFlatNoTitle,
          regHouseNoField, regHouseNoTitle, regPostalCodeField, regPostalCodeTitle,
          regProvinceSpinner, regProvinceTitle, regStreetField, regStreetTitle,
          registrationAddressLayout, resCityField, resCityTitle, resCountrySpinner, resCountryTitle,
          resFlatNoField, resFlatNoTitle, resHouseNoField, resHouseNoTitle, resPostalCodeField,
          resPostalCodeTitle, resProvinceSpinner, resProvinceTitle, resStreetField, resStreetTitle,
          residenceAddressLayout, residenceAddressTitle, step4Button, supAddresLayout,
          theSameCheckbox, topPasek);
    }
    // The label and this String share a name, which compiles because Java keeps labels apart from
    // variables. getResourceName gives the package:type/entry form, for example
    // "com.draralia.drwidget_gabinet:id/resStreetField".
    String missingId = rootView.getResources().getResourceName(id);
    // bind only reads the view tree, so throwing here leaves rootView and its children as they
    // were and returns no partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
