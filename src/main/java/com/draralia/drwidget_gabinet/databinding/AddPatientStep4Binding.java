/*
 * Binds the views of the add_patient_step_4 layout to typed fields, so callers reach each widget
 * without doing their own ID lookups. The inflate overloads build the view tree from the layout
 * and hand its root to bind. bind looks up every required child by ID, checks that each one is
 * present, and passes them all to the private constructor. The finished object holds final
 * references into that one tree and never changes them. If any required child is absent, bind
 * throws instead of returning a partly filled binding.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Implements ViewBinding, so generic code can reach the top of the tree through getRoot. Instances
 * can only be made through bind, called directly or through inflate, because the constructor is
 * private.
 */
public final class AddPatientStep4Binding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is the same object that was passed to bind, cast
   * to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public field below is final and assigned once in the constructor. Each value comes from
   * a lookup in bind that has already been checked for null, so callers can use these fields
   * without null checks for as long as this binding lives.
   */
  @NonNull
  public final Button addPatientButton;

  @NonNull
  public final TextView birthdateField;

  @NonNull
  public final TextView birthdateTitle;

  @NonNull
  public final LinearLayout buttonPanel;

  @NonNull
  public final Button cancelAddPatientButton;

  /**
   * bind only stores this Spinner and sets no adapter or selection on it, so callers must supply
   * the entries. The same holds for supCountrySpinner and supProvinceSpinner.
   */
  @NonNull
  public final Spinner docType;

  /**
   * Declared as plain View, so the layout may use any view class for this ID without a cast
   * failing in bind. The same holds for docsep2, topPasek and topSeparator.
   */
  @NonNull
  public final View docsep;

  @NonNull
  public final View docsep2;

  @NonNull
  public final ListView listViewPatients;

  /**
   * bind reads and sets nothing on EditText fields such as this one. Their text, hints and
   * listeners are whatever the layout and the caller give them.
   */
  @NonNull
  public final EditText nameField;

  @NonNull
  public final TextView nameTitle;

  @NonNull
  public final TextView patientAge;

  @NonNull
  public final ImageView patientImage;

  @NonNull
  public final TextView patientInactive;

  @NonNull
  public final TextView patientPesel;

  @NonNull
  public final TextView patientPeselTitle;

  @NonNull
  public final TextView patientSurnameAndName;

  @NonNull
  public final EditText peselField;

  @NonNull
  public final TextView peselTitle;

  @NonNull
  public final ProgressBar progressBar1;

  @NonNull
  public final TextView regAddressTitle;

  @NonNull
  public final RelativeLayout rowPatient;

  @NonNull
  public final LinearLayout searcherBg;

  @NonNull
  public final EditText searcherPat;

  @NonNull
  public final RelativeLayout supAddresLayout;

  @NonNull
  public final EditText supCityField;

  @NonNull
  public final TextView supCityTitle;

  @NonNull
  public final Spinner supCountrySpinner;

  @NonNull
  public final TextView supCountryTitle;

  @NonNull
  public final EditText supFlatNoField;

  @NonNull
  public final TextView supFlatNoTitle;

  @NonNull
  public final EditText supHouseNoField;

  @NonNull
  public final TextView supHouseNoTitle;

  @NonNull
  public final EditText supPostalCodeField;

  @NonNull
  public final TextView supPostalCodeTitle;

  @NonNull
  public final Spinner supProvinceSpinner;

  @NonNull
  public final TextView supProvinceTitle;

  @NonNull
  public final EditText supStreetField;

  @NonNull
  public final TextView supStreetTitle;

  @NonNull
  public final LinearLayout supervisorAddressLayout;

  /**
   * Its type is SwitchCompat, not CheckBox like the other checkbox fields. Code that reads it must
   * use the SwitchCompat API, and the layout element with this ID must be a SwitchCompat or a
   * subclass.
   */
  @NonNull
  public final SwitchCompat supervisorCheckbox;

  @NonNull
  public final CheckBox supervisorFromFacilityCheckbox;

  @NonNull
  public final RelativeLayout supervisorFromFacilityLayout;

  @NonNull
  public final LinearLayout supervisorLayout;

  @NonNull
  public final CheckBox supervisorNotFromFacilityCheckbox;

  @NonNull
  public final RelativeLayout supervisorNotFromFacilityLayout;

  @NonNull
  public final TextView supervisorTitle;

  @NonNull
  public final EditText surnameField;

  @NonNull
  public final TextView surnameTitle;

  /**
   * Comes from the AndroidX SwipeRefreshLayout library, not the platform widgets, so that library
   * must stay on the classpath for this class to compile.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainerPatients;

  @NonNull
  public final CheckBox theSameCheckbox;

  @NonNull
  public final View topPasek;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final TextView typeField;

  /**
   * Takes the root first, then each child in the same alphabetical order as the fields, and bind
   * passes them by position. Adding or reordering a view therefore means editing the parameter
   * list, the assignments and the call in bind together. Many parameters share a type, so a swap
   * would still compile yet wire the wrong widget to a field.
   */
  private AddPatientStep4Binding(@NonNull RelativeLayout rootView, @NonNull Button addPatientButton,
      @NonNull TextView birthdateField, @NonNull TextView birthdateTitle,
      @NonNull LinearLayout buttonPanel, @NonNull Button cancelAddPatientButton,
      @NonNull Spinner docType, @NonNull View docsep, @NonNull View docsep2,
      @NonNull ListView listViewPatients, @NonNull EditText nameField, @NonNull TextView nameTitle,
      @NonNull TextView patientAge, @NonNull ImageView patientImage,
      @NonNull TextView patientInactive, @NonNull TextView patientPesel,
      @NonNull TextView patientPeselTitle, @NonNull TextView patientSurnameAndName,
      @NonNull EditText peselField, @NonNull TextView peselTitle, @NonNull ProgressBar progressBar1,
      @NonNull TextView regAddressTitle, @NonNull RelativeLayout rowPatient,
      @NonNull LinearLayout searcherBg, @NonNull EditText searcherPat,
      @NonNull RelativeLayout supAddresLayout, @NonNull EditText supCityField,
      @NonNull TextView supCityTitle, @NonNull Spinner supCountrySpinner,
      @NonNull TextView supCountryTitle, @NonNull EditText supFlatNoField,
      @NonNull TextView supFlatNoTitle, @NonNull EditText supHouseNoField,
      @NonNull TextView supHouseNoTitle, @NonNull EditText supPostalCodeField,
      @NonNull TextView supPostalCodeTitle, @NonNull Spinner supProvinceSpinner,
      @NonNull TextView supProvinceTitle, @NonNull EditText supStreetField,
      @NonNull TextView supStreetTitle, @NonNull LinearLayout supervisorAddressLayout,
      @NonNull SwitchCompat supervisorCheckbox, @NonNull CheckBox supervisorFromFacilityCheckbox,
      @NonNull RelativeLayout supervisorFromFacilityLayout,
      @NonNull LinearLayout supervisorLayout,
      @NonNull CheckBox supervisorNotFromFacilityCheckbox,
      @NonNull RelativeLayout supervisorNotFromFacilityLayout,
      @NonNull TextView supervisorTitle, @NonNull EditText surnameField,
      @NonNull TextView surnameTitle, @NonNull SwipeRefreshLayout swipeContainerPatients,
      @NonNull CheckBox theSameCheckbox, @NonNull View topPasek, @NonNull View topSeparator,
      @NonNull TextView typeField) {
    // Assignments only. Nothing is checked or modified here, since bind has already rejected any
    // null view before calling.
    this.rootView = rootView;
    this.addPatientButton = addPatientButton;
    this.birthdateField = birthdateField;
    this.birthdateTitle = birthdateTitle;
    this.buttonPanel = buttonPanel;
    this.cancelAddPatientButton = cancelAddPatientButton;
    this.docType = docType;
    this.docsep = docsep;
    this.docsep2 = docsep2;
    this.listViewPatients = listViewPatients;
    this.nameField = nameField;
    this.nameTitle = nameTitle;
    this.patientAge = patientAge;
    this.patientImage = patientImage;
    this.patientInactive = patientInactive;
    this.patientPesel = patientPesel;
    this.patientPeselTitle = patientPeselTitle;
    this.patientSurnameAndName = patientSurnameAndName;
    this.peselField = peselField;
    this.peselTitle = peselTitle;
    this.progressBar1 = progressBar1;
    this.regAddressTitle = regAddressTitle;
    this.rowPatient = rowPatient;
    this.searcherBg = searcherBg;
    this.searcherPat = searcherPat;
    this.supAddresLayout = supAddresLayout;
    this.supCityField = supCityField;
    this.supCityTitle = supCityTitle;
    this.supCountrySpinner = supCountrySpinner;
    this.supCountryTitle = supCountryTitle;
    this.supFlatNoField = supFlatNoField;
    this.supFlatNoTitle = supFlatNoTitle;
    this.supHouseNoField = supHouseNoField;
    this.supHouseNoTitle = supHouseNoTitle;
    this.supPostalCodeField = supPostalCodeField;
    this.supPostalCodeTitle = supPostalCodeTitle;
    this.supProvinceSpinner = supProvinceSpinner;
    this.supProvinceTitle = supProvinceTitle;
    this.supStreetField = supStreetField;
    this.supStreetTitle = supStreetTitle;
    this.supervisorAddressLayout = supervisorAddressLayout;
    this.supervisorCheckbox = supervisorCheckbox;
    this.supervisorFromFacilityCheckbox = supervisorFromFacilityCheckbox;
    this.supervisorFromFacilityLayout = supervisorFromFacilityLayout;
    this.supervisorLayout = supervisorLayout;
    this.supervisorNotFromFacilityCheckbox = supervisorNotFromFacilityCheckbox;
    this.supervisorNotFromFacilityLayout = supervisorNotFromFacilityLayout;
    this.supervisorTitle = supervisorTitle;
    this.surnameField = surnameField;
    this.surnameTitle = surnameTitle;
    this.swipeContainerPatients = swipeContainerPatients;
    this.theSameCheckbox = theSameCheckbox;
    this.topPasek = topPasek;
    this.topSeparator = topSeparator;
    this.typeField = typeField;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the stored root without any lookup, so repeated calls are cheap and give the same
    // object each time.
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout parameters from a container. The caller
   * must attach it somewhere, for example with setContentView, before it is shown.
   */
  @NonNull
  public static AddPatientStep4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Both inflate overloads end here and then go through bind, so the missing-view check applies
   * however the binding is created.
   */
  @NonNull
  public static AddPatientStep4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes parent but always false for attachToRoot. With that flag, inflate returns the
    // layout's own root rather than the parent, which is what bind needs, while the parent still
    // supplies layout parameters for that root. Attaching happens separately below.
    View root = inflater.inflate(R.layout.add_patient_step_4, parent, false);
    // When attachToParent is true, parent must be non-null because addView is called on it. When
    // it is false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after attaching, so if a required child is missing and bind throws, the view
    // is already in the parent's hierarchy.
    return bind(root);
  }

  /**
   * Accepts a root created in any way, such as a view already inflated elsewhere. The root must
   * contain every ID looked up below and must itself be a RelativeLayout; otherwise the cast at
   * the end throws ClassCastException after all lookups have passed.
   */
  @NonNull
  public static AddPatientStep4Binding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump straight past the return to the error code.
    // The statement after the block is reached only through a break, never by falling through.
    missingId: {
      // id is overwritten before each lookup, so at any break it holds the ID that just failed.
      // That is why the error below can read it without any extra bookkeeping.
      id = R.id.addPatientButton;
      // The generic result is cast to Button on assignment. A view with this ID but an unrelated
      // class therefore throws ClassCastException here instead of being reported as missing, and
      // the same applies to each typed lookup below.
      Button addPatientButton = ViewBindings.findChildViewById(rootView, id);
      if (addPatientButton == null) {
        break missingId;
      }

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
      Spinner docType = ViewBindings.findChildViewById(rootView, id);
      if (docType == null) {
        break missingId;
      }

      // Plain View lookups like this one can fail only because the view is absent, never because
      // of its type.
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

      id = R.id.listViewPatients;
      ListView listViewPatients = ViewBindings.findChildViewById(rootView, id);
      if (listViewPatients == null) {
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

      id = R.id.patientAge;
      TextView patientAge = ViewBindings.findChildViewById(rootView, id);
      if (patientAge == null) {
        break missingId;
      }

      id = R.id.patientImage;
      ImageView patientImage = ViewBindings.findChildViewById(rootView, id);
      if (patientImage == null) {
        break missingId;
      }

      id = R.id.patientInactive;
      TextView patientInactive = ViewBindings.findChildViewById(rootView, id);
      if (patientInactive == null) {
        break missingId;
      }

      id = R.id.patientPesel;
      TextView patientPesel = ViewBindings.findChildViewById(rootView, id);
      if (patientPesel == null) {
        break missingId;
      }

      id = R.id.patientPeselTitle;
      TextView patientPeselTitle = ViewBindings.findChildViewById(rootView, id);
      if (patientPeselTitle == null) {
        break missingId;
      }

      id = R.id.patientSurnameAndName;
      TextView patientSurnameAndName = ViewBindings.findChildViewById(rootView, id);
      if (patientSurnameAndName == null) {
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

      id = R.id.progressBar1;
      ProgressBar progressBar1 = ViewBindings.findChildViewById(rootView, id);
      if (progressBar1 == null) {
        break missingId;
      }

      id = R.id.regAddressTitle;
      TextView regAddressTitle = ViewBindings.findChildViewById(rootView, id);
      if (regAddressTitle == null) {
        break missingId;
      }

      id = R.id.rowPatient;
      RelativeLayout rowPatient = ViewBindings.findChildViewById(rootView, id);
      if (rowPatient == null) {
        break missingId;
      }

      id = R.id.searcherBg;
      LinearLayout searcherBg = ViewBindings.findChildViewById(rootView, id);
      if (searcherBg == null) {
        break missingId;
      }

      id = R.id.searcherPat;
      EditText searcherPat = ViewBindings.findChildViewById(rootView, id);
      if (searcherPat == null) {
        break missingId;
      }

      id = R.id.supAddresLayout;
      RelativeLayout supAddresLayout = ViewBindings.findChildViewById(rootView, id);
      if (supAddresLayout == null) {
        break missingId;
      }

      id = R.id.supCityField;
      EditText supCityField = ViewBindings.findChildViewById(rootView, id);
      if (supCityField == null) {
        break missingId;
      }

      id = R.id.supCityTitle;
      TextView supCityTitle = ViewBindings.findChildViewById(rootView, id);
      if (supCityTitle == null) {
        break missingId;
      }

      id = R.id.supCountrySpinner;
      Spinner supCountrySpinner = ViewBindings.findChildViewById(rootView, id);
      if (supCountrySpinner == null) {
        break missingId;
      }

      id = R.id.supCountryTitle;
      TextView supCountryTitle = ViewBindings.findChildViewById(rootView, id);
      if (supCountryTitle == null) {
        break missingId;
      }

      id = R.id.supFlatNoField;
      EditText supFlatNoField = ViewBindings.findChildViewById(rootView, id);
      if (supFlatNoField == null) {
        break missingId;
      }

      id = R.id.supFlatNoTitle;
      TextView supFlatNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (supFlatNoTitle == null) {
        break missingId;
      }

      id = R.id.supHouseNoField;
      EditText supHouseNoField = ViewBindings.findChildViewById(rootView, id);
      if (supHouseNoField == null) {
        break missingId;
      }

      id = R.id.supHouseNoTitle;
      TextView supHouseNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (supHouseNoTitle == null) {
        break missingId;
      }

      id = R.id.supPostalCodeField;
      EditText supPostalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (supPostalCodeField == null) {
        break missingId;
      }

      id = R.id.supPostalCodeTitle;
      TextView supPostalCodeTitle = ViewBindings.findChildViewById(rootView, id);
      if (supPostalCodeTitle == null) {
        break missingId;
      }

      id = R.id.supProvinceSpinner;
      Spinner supProvinceSpinner = ViewBindings.findChildViewById(rootView, id);
      if (supProvinceSpinner == null) {
        break missingId;
      }

      id = R.id.supProvinceTitle;
      TextView supProvinceTitle = ViewBindings.findChildViewById(rootView, id);
      if (supProvinceTitle == null) {
        break missingId;
      }

      id = R.id.supStreetField;
      EditText supStreetField = ViewBindings.findChildViewById(rootView, id);
      if (supStreetField == null) {
        break missingId;
      }

      id = R.id.supStreetTitle;
      TextView supStreetTitle = ViewBindings.findChildViewById(rootView, id);
      if (supStreetTitle == null) {
        break missingId;
      }

      id = R.id.supervisorAddressLayout;
      LinearLayout supervisorAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorAddressLayout == null) {
        break missingId;
      }

      id = R.id.supervisorCheckbox;
      SwitchCompat supervisorCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supervisorCheckbox == null) {
        break missingId;
      }

      id = R.id.supervisorFromFacilityCheckbox;
      CheckBox supervisorFromFacilityCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supervisorFromFacilityCheckbox == null) {
        break missingId;
      }

      id = R.id.supervisorFromFacilityLayout;
      RelativeLayout supervisorFromFacilityLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorFromFacilityLayout == null) {
        break missingId;
      }

      id = R.id.supervisorLayout;
      LinearLayout supervisorLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorLayout == null) {
        break missingId;
      }

      id = R.id.supervisorNotFromFacilityCheckbox;
      CheckBox supervisorNotFromFacilityCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (supervisorNotFromFacilityCheckbox == null) {
        break missingId;
      }

      id = R.id.supervisorNotFromFacilityLayout;
      RelativeLayout supervisorNotFromFacilityLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorNotFromFacilityLayout == null) {
        break missingId;
      }

      id = R.id.supervisorTitle;
      TextView supervisorTitle = ViewBindings.findChildViewById(rootView, id);
      if (supervisorTitle == null) {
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

      id = R.id.swipeContainerPatients;
      SwipeRefreshLayout swipeContainerPatients = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainerPatients == null) {
        break missingId;
      }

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

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.typeField;
      TextView typeField = ViewBindings.findChildViewById(rootView, id);
      if (typeField == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The arguments must follow the constructor's
      // positional order, and the RelativeLayout cast of rootView has not been tested by any
      // earlier step.
      return new AddPatientStep4Binding((RelativeLayout) rootView, addPatientButton, birthdateField,
          birthdateTitle, buttonPanel, cancelAddPatientButton, docType, docsep, docsep2,
          listViewPatients, nameField, nameTitle, patientAge, patientImage, patientInactive,
          patientPesel, patientPeselTitle, patientSurnameAndName, peselField, peselTitle,
          progressBar1, regAddressTitle, rowPatient, searcherBg, searcherPat, supAddresLayout,
          supCityField, supCityTitle, supCountrySpinner, supCountryTitle, supFlatNoField,
          supFlatNoTitle, supHouseNoField, supHouseNoTitle, supPostalCodeField, supPostalCodeTitle,
          supProvinceSpinner, supProvinceTitle, supStreetField, supStreetTitle,
          supervisorAddressLayout, supervisorCheckbox, supervisorFromFacilityCheckbox,
          supervisorFromFacilityLayout, supervisorLayout, supervisorNotFromFacilityCheckbox,
          supervisorNotFromFacilityLayout, supervisorTitle, surnameField, surnameTitle,
          swipeContainerPatients, theSameCheckbox, topPasek, topSeparator, typeField);
    }
    // getResourceName gives the full form package:type/entry. For example, a missing typeField
    // would be reported as com.draralia.drwidget_gabinet:id/typeField. Only the first missing view in
    // lookup order is named, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is signalled as a NullPointerException, although nothing was dereferenced.
    // Callers that want to catch a missing-view failure must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
