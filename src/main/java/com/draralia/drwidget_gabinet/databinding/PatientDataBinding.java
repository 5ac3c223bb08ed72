/*
 * Binds the views of the patient_data layout into one object that holds a typed, non-null
 * reference to each required widget, so callers need no repeated lookups. A caller either inflates
 * the layout through one of the two inflate methods, which hand the new root to bind, or passes a
 * root inflated elsewhere straight to bind. bind looks up every required id below the root in a
 * fixed order, and only when all are found does it pass them to the private constructor, which
 * stores them in final fields. The first id that is not found ends the lookups and raises a
 * NullPointerException naming that id. getRoot returns the ScrollView the views were found under.
 */
package com.draralia.drwidget_gabinet.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.draralia.drwidget_gabinet.R;

/**
 * Holds one final reference per required view plus the root. The only constructor is private and
 * is called only from bind, after every lookup has returned a non-null view, so an instance holds
 * no null field. All references point into a single view tree, so an instance is useful only while
 * that tree is in use. The class keeps no other state and does no work after construction: it sets
 * no text, adapters or listeners on any view.
 */
public final class PatientDataBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot. Its type is ScrollView because bind casts the root
   * to that type just before construction. A layout whose top view is not a ScrollView therefore
   * fails in bind with a ClassCastException, after all child lookups have already succeeded.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Part of a four-view alterPhone group: this EditText, the alterPhoneField and alterPhoneTitle
   * TextViews, and the alterPhoneLayout container. bind looks them up in that order, so the first
   * one absent from the layout is the one reported.
   */
  @NonNull
  public final EditText alterPhoneEdit;

  @NonNull
  public final TextView alterPhoneField;

  /**
   * This is one of three RelativeLayout containers, together with emailLayout and phoneLayout;
   * every other container field is a LinearLayout. Changing the container type of any of these in
   * the layout means changing the declared type in three places together: here, in the constructor
   * parameter and in the matching local in bind.
   */
  @NonNull
  public final RelativeLayout alterPhoneLayout;

  @NonNull
  public final TextView alterPhoneTitle;

  /**
   * Spelled with a capital P, unlike birthplaceEdit with a lowercase p. Each spelling is a
   * separate exact id, so code must use each one exactly as written. That case difference also
   * puts this lookup before birthdateEdit in bind, because uppercase letters sort before lowercase
   * ones.
   */
  @NonNull
  public final TextView birthPlaceField;

  @NonNull
  public final LinearLayout birthPlaceLayout;

  /**
   * Declared as TextView, although its name matches the EditText fields. bind therefore accepts
   * any TextView under this id, including an EditText, since EditText extends TextView. Code that
   * needs EditText-only methods on this view has to cast it itself.
   */
  @NonNull
  public final TextView birthdateEdit;

  @NonNull
  public final TextView birthdateField;

  @NonNull
  public final LinearLayout birthdateLayout;

  /**
   * Holds the editable birthplace value. Its id is distinct from birthPlaceField, and the two
   * differ only by the case of one letter.
   */
  @NonNull
  public final EditText birthplaceEdit;

  /**
   * Display-only pair: bloodTypeField and bloodTypeLayout have no EditText or Spinner partner
   * here, unlike name or sex. countryField, occupationCodeField, optionalDetailsField and
   * rightsDocInfoField follow the same field-plus-layout pattern with no input view.
   */
  @NonNull
  public final TextView bloodTypeField;

  @NonNull
  public final LinearLayout bloodTypeLayout;

  /**
   * The cancel views and the save views form six pairs, all typed as TextView: Address, Contact,
   * the unsuffixed cancelEdit/saveEdit, Employer, Optional and RegAddress. This class fixes only
   * their type and identity and attaches no click handling, so any behavior comes from the code
   * that holds the binding.
   */
  @NonNull
  public final TextView cancelAddressEdit;

  @NonNull
  public final TextView cancelContactEdit;

  @NonNull
  public final TextView cancelEdit;

  @NonNull
  public final TextView cancelEmployerEdit;

  @NonNull
  public final TextView cancelOptionalEdit;

  @NonNull
  public final TextView cancelRegAddressEdit;

  /**
   * The Reg and Res suffixes split the address inputs into two parallel sets. Each set has city,
   * flat, houseNo, postalCode and street EditTexts plus one province Spinner. A change to one set
   * usually needs the same change in the other so the two stay symmetric.
   */
  @NonNull
  public final EditText cityRegEdit;

  @NonNull
  public final EditText cityResEdit;

  @NonNull
  public final TextView countryField;

  @NonNull
  public final LinearLayout countryLayout;

  /**
   * Six edit-prefixed fields are TextViews: editAddressData, editContactData, editEmployerData,
   * editOptionalData, editPatientData and editRegAddressData. Every other edit-prefixed field is a
   * LinearLayout container. The prefix alone does not tell a container from a text view, so check
   * the declared type before using one.
   */
  @NonNull
  public final TextView editAddressData;

  @NonNull
  public final LinearLayout editAddressLayout;

  /**
   * This id is distinct from editRegistrationAddressLayout and editResidenceAddressLayout, even
   * though the names overlap. Each of the three must exist under its own id, or bind fails on
   * whichever comes first in its order.
   */
  @NonNull
  public final LinearLayout editAddressRegLayout;

  @NonNull
  public final LinearLayout editAlterPhoneLayout;

  @NonNull
  public final TextView editContactData;

  @NonNull
  public final LinearLayout editContactLayout;

  @NonNull
  public final LinearLayout editDataLayout;

  @NonNull
  public final LinearLayout editEmailLayout;

  @NonNull
  public final TextView editEmployerData;

  @NonNull
  public final LinearLayout editEmployerLayout;

  @NonNull
  public final LinearLayout editEmployerNameNipLayout;

  @NonNull
  public final LinearLayout editIdentityLayout;

  @NonNull
  public final LinearLayout editInternalCardLayout;

  /**
   * The shortest edit-prefixed container name. It is a separate id from editDataLayout and from
   * every section-specific edit layout, and is looked up between editInternalCardLayout and
   * editNfzLayout.
   */
  @NonNull
  public final LinearLayout editLayout;

  @NonNull
  public final LinearLayout editNfzLayout;

  @NonNull
  public final LinearLayout editOccupationLayout;

  @NonNull
  public final TextView editOptionalData;

  @NonNull
  public final LinearLayout editOptionalDataLayout;

  @NonNull
  public final LinearLayout editOptionalLayout;

  @NonNull
  public final TextView editPatientData;

  @NonNull
  public final LinearLayout editPhoneLayout;

  @NonNull
  public final TextView editRegAddressData;

  @NonNull
  public final LinearLayout editRegistrationAddressLayout;

  @NonNull
  public final LinearLayout editResidenceAddressLayout;

  @NonNull
  public final LinearLayout editRightsLayout;

  /**
   * The email views mirror the phone and alterPhone groups: an EditText, a field TextView, a
   * RelativeLayout, a title TextView and a matching indicator ImageView declared further down.
   * Keeping the three groups of the same shape lets code that handles one group work on the
   * others.
   */
  @NonNull
  public final EditText emailEdit;

  @NonNull
  public final TextView emailField;

  @NonNull
  public final RelativeLayout emailLayout;

  @NonNull
  public final TextView emailTitle;

  /**
   * The employer views are TextView/LinearLayout pairs for employer and employerAddress, plus two
   * triples for employerName and employerNip, each with an EditText, a field TextView and a
   * LinearLayout. editEmployerNameNipLayout is a separate container listed with the edit-prefixed
   * fields.
   */
  @NonNull
  public final TextView employerAddressField;

  @NonNull
  public final LinearLayout employerAddressLayout;

  @NonNull
  public final TextView employerField;

  @NonNull
  public final LinearLayout employerLayout;

  @NonNull
  public final EditText employerNameEdit;

  @NonNull
  public final TextView employerNameField;

  @NonNull
  public final LinearLayout employerNameLayout;

  @NonNull
  public final EditText employerNipEdit;

  @NonNull
  public final TextView employerNipField;

  @NonNull
  public final LinearLayout employerNipLayout;

  @NonNull
  public final EditText flatRegEdit;

  @NonNull
  public final EditText flatResEdit;

  @NonNull
  public final EditText houseNoRegEdit;

  @NonNull
  public final EditText houseNoResEdit;

  /**
   * The identity views are identityField and identityLayout for display, identityNoEdit with its
   * identityNoTitle label for input, and identityTypeSpinner. Unlike the plain triples, they split
   * the title off the edit view.
   */
  @NonNull
  public final TextView identityField;

  @NonNull
  public final LinearLayout identityLayout;

  @NonNull
  public final EditText identityNoEdit;

  @NonNull
  public final TextView identityNoTitle;

  /**
   * One of six Spinner fields: identityTypeSpinner, nfzSpinner, provinceRegEdit, provinceResEdit,
   * rightsSpinner and sexSpinner. This class sets no adapter or selection on any of them, so they
   * are empty until code that holds the binding fills them.
   */
  @NonNull
  public final Spinner identityTypeSpinner;

  /**
   * The three indicator ImageViews pair with the alterPhone, email and phone groups by name only.
   * This class links them to nothing and does not set any image, so any pairing is up to the
   * caller.
   */
  @NonNull
  public final ImageView indicatorImageAlterPhone;

  @NonNull
  public final ImageView indicatorImageEmail;

  @NonNull
  public final ImageView indicatorImagePhone;

  /**
   * Same edit-field-layout triple as maidenName, name, occupation, secondName and surname: an
   * EditText for input, a TextView for display and a LinearLayout around them. Only the ids tie
   * the three views together.
   */
  @NonNull
  public final EditText internalCardEdit;

  @NonNull
  public final TextView internalCardField;

  @NonNull
  public final LinearLayout internalCardLayout;

  @NonNull
  public final EditText maidenNameEdit;

  @NonNull
  public final TextView maidenNameField;

  @NonNull
  public final LinearLayout maidenNameLayout;

  @NonNull
  public final EditText nameEdit;

  @NonNull
  public final TextView nameField;

  @NonNull
  public final LinearLayout nameLayout;

  /**
   * The nfz views form a triple with a Spinner in place of an EditText, as do the rights and sex
   * views. Each has a field TextView, a LinearLayout and a Spinner.
   */
  @NonNull
  public final TextView nfzField;

  @NonNull
  public final LinearLayout nfzLayout;

  @NonNull
  public final Spinner nfzSpinner;

  @NonNull
  public final TextView occupationCodeField;

  @NonNull
  public final LinearLayout occupationCodeLayout;

  @NonNull
  public final EditText occupationEdit;

  @NonNull
  public final TextView occupationField;

  @NonNull
  public final LinearLayout occupationLayout;

  @NonNull
  public final TextView optionalDetailsField;

  @NonNull
  public final LinearLayout optionalDetailsLayout;

  /**
   * A standalone title TextView with no layout or edit partner in this class.
   */
  @NonNull
  public final TextView patNameTitle;

  /**
   * The field, the constructor parameter, the local in bind and R.id.patiendDetailsField all share
   * this exact spelling. Renaming only one of them breaks the match with the id or with the
   * constructor call.
   */
  @NonNull
  public final TextView patiendDetailsField;

  @NonNull
  public final TextView patientContactField;

  @NonNull
  public final LinearLayout patientContactLayout;

  @NonNull
  public final LinearLayout patientDetailsLayout;

  /**
   * The pesel group has four views, not three: peselEdit, its peselEditTitle label, peselField and
   * peselLayout. bind looks them up in that order.
   */
  @NonNull
  public final EditText peselEdit;

  @NonNull
  public final TextView peselEditTitle;

  @NonNull
  public final TextView peselField;

  @NonNull
  public final LinearLayout peselLayout;

  /**
   * The phone group is an EditText, phoneField, the phoneLayout RelativeLayout and phoneTitle,
   * plus indicatorImagePhone declared earlier.
   */
  @NonNull
  public final EditText phoneEdit;

  @NonNull
  public final TextView phoneField;

  @NonNull
  public final RelativeLayout phoneLayout;

  @NonNull
  public final TextView phoneTitle;

  @NonNull
  public final EditText postalCodeRegEdit;

  @NonNull
  public final EditText postalCodeResEdit;

  /**
   * Typed as Spinner despite the Edit suffix. The layout must place a Spinner, or a subclass of
   * it, under this id; a text-entry view there makes the assignment in bind throw
   * ClassCastException. provinceResEdit has the same rule.
   */
  @NonNull
  public final Spinner provinceRegEdit;

  @NonNull
  public final Spinner provinceResEdit;

  /**
   * Declared as plain View, the most general type here. Any view class under this id passes the
   * assignment in bind; only its absence fails.
   */
  @NonNull
  public final View redSeparator;

  /**
   * The registration and residence display views run in parallel, each with field/layout pairs for
   * Address, City, Country, PostalCode, Province and Street, plus one ShowRoute TextView. The same
   * names appear in both sets, differing only by the prefix.
   */
  @NonNull
  public final TextView registrationAddressField;

  @NonNull
  public final LinearLayout registrationAddressLayout;

  @NonNull
  public final TextView registrationCityField;

  @NonNull
  public final LinearLayout registrationCityLayout;

  @NonNull
  public final TextView registrationCountryField;

  @NonNull
  public final LinearLayout registrationCountryLayout;

  @NonNull
  public final TextView registrationPostalCodeField;

  @NonNull
  public final LinearLayout registrationPostalCodeLayout;

  @NonNull
  public final TextView registrationProvinceField;

  @NonNull
  public final LinearLayout registrationProvinceLayout;

  /**
   * A TextView with no layout partner, unlike the other registration views; residenceShowRoute
   * plays the same role in the residence set.
   */
  @NonNull
  public final TextView registrationShowRoute;

  @NonNull
  public final TextView registrationStreetField;

  @NonNull
  public final LinearLayout registrationStreetLayout;

  @NonNull
  public final TextView residenceAddressField;

  @NonNull
  public final LinearLayout residenceAddressLayout;

  @NonNull
  public final TextView residenceCityField;

  @NonNull
  public final LinearLayout residenceCityLayout;

  @NonNull
  public final TextView residenceCountryField;

  @NonNull
  public final LinearLayout residenceCountryLayout;

  @NonNull
  public final TextView residencePostalCodeField;

  @NonNull
  public final LinearLayout residencePostalCodeLayout;

  @NonNull
  public final TextView residenceProvinceField;

  @NonNull
  public final LinearLayout residenceProvinceLayout;

  @NonNull
  public final TextView residenceShowRoute;

  @NonNull
  public final TextView residenceStreetField;

  @NonNull
  public final LinearLayout residenceStreetLayout;

  /**
   * Display pair with no input view. It sits just before the rights triple of field, layout and
   * spinner.
   */
  @NonNull
  public final TextView rightsDocInfoField;

  @NonNull
  public final LinearLayout rightsDocInfoLayout;

  @NonNull
  public final TextView rightsField;

  @NonNull
  public final LinearLayout rightsLayout;

  @NonNull
  public final Spinner rightsSpinner;

  /**
   * Save counterpart of cancelAddressEdit. Like every save and cancel view it is a TextView, so a
   * Button or other TextView subclass in the layout also binds.
   */
  @NonNull
  public final TextView saveAddressEdit;

  @NonNull
  public final TextView saveContactEdit;

  @NonNull
  public final TextView saveEdit;

  @NonNull
  public final TextView saveEmployerEdit;

  @NonNull
  public final TextView saveOptionalEdit;

  @NonNull
  public final TextView saveRegAddressEdit;

  /**
   * secondName follows the EditText/TextView/LinearLayout triple pattern, in the same order as
   * name and surname.
   */
  @NonNull
  public final EditText secondNameEdit;

  @NonNull
  public final TextView secondNameField;

  @NonNull
  public final LinearLayout secondNameLayout;

  @NonNull
  public final TextView sexField;

  @NonNull
  public final LinearLayout sexLayout;

  @NonNull
  public final Spinner sexSpinner;

  @NonNull
  public final EditText streetRegEdit;

  @NonNull
  public final EditText streetResEdit;

  /**
   * The supervisor views are TextView/LinearLayout pairs for Address, Birthdate, Identity and
   * Pesel, plus the supervisorLayout container and two unpaired TextViews,
   * supervisorNameSurnameField and supervisorTitField.
   */
  @NonNull
  public final TextView supervisorAddressField;

  @NonNull
  public final LinearLayout supervisorAddressLayout;

  @NonNull
  public final TextView supervisorBirthdateField;

  @NonNull
  public final LinearLayout supervisorBirthdateLayout;

  @NonNull
  public final TextView supervisorIdentityField;

  @NonNull
  public final LinearLayout supervisorIdentityLayout;

  @NonNull
  public final LinearLayout supervisorLayout;

  @NonNull
  public final TextView supervisorNameSurnameField;

  @NonNull
  public final TextView supervisorPeselField;

  @NonNull
  public final LinearLayout supervisorPeselLayout;

  @NonNull
  public final TextView supervisorTitField;

  /**
   * surname is the last triple, and its layout is the final lookup in bind.
   */
  @NonNull
  public final EditText surnameEdit;

  @NonNull
  public final TextView surnameField;

  @NonNull
  public final LinearLayout surnameLayout;

  /**
   * Takes the root first, then one argument per field, in the same order in which the fields are
   * declared and in which bind looks them up. Many neighbouring arguments share a type, so
   * swapping two of the same type still compiles but binds the wrong view. Keep the field list,
   * this parameter list, the assignments and the call in bind in step.
   */
  private PatientDataBinding(@NonNull ScrollView rootView, @NonNull EditText alterPhoneEdit,
      @NonNull TextView alterPhoneField, @NonNull RelativeLayout alterPhoneLayout,
      @NonNull TextView alterPhoneTitle, @NonNull TextView birthPlaceField,
      @NonNull LinearLayout birthPlaceLayout, @NonNull TextView birthdateEdit,
      @NonNull TextView birthdateField, @NonNull LinearLayout birthdateLayout,
      @NonNull EditText birthplaceEdit, @NonNull TextView bloodTypeField,
      @NonNull LinearLayout bloodTypeLayout, @NonNull TextView cancelAddressEdit,
      @NonNull TextView cancelContactEdit, @NonNull TextView cancelEdit,
      @NonNull TextView cancelEmployerEdit, @NonNull TextView cancelOptionalEdit,
      @NonNull TextView cancelRegAddressEdit, @NonNull EditText cityRegEdit,
      @NonNull EditText cityResEdit, @NonNull TextView countryField,
      @NonNull LinearLayout countryLayout, @NonNull TextView editAddressData,
      @NonNull LinearLayout editAddressLayout, @NonNull LinearLayout editAddressRegLayout,
      @NonNull LinearLayout editAlterPhoneLayout, @NonNull TextView editContactData,
      @NonNull LinearLayout editContactLayout, @NonNull LinearLayout editDataLayout,
      @NonNull LinearLayout editEmailLayout, @NonNull TextView editEmployerData,
      @NonNull LinearLayout editEmployerLayout, @NonNull LinearLayout editEmployerNameNipLayout,
      @NonNull LinearLayout editIdentityLayout, @NonNull LinearLayout editInternalCardLayout,
      @NonNull LinearLayout editLayout, @NonNull LinearLayout editNfzLayout,
      @NonNull LinearLayout editOccupationLayout, @NonNull TextView editOptionalData,
      @NonNull LinearLayout editOptionalDataLayout, @NonNull LinearLayout editOptionalLayout,
      @NonNull TextView editPatientData, @NonNull LinearLayout editPhoneLayout,
      @NonNull TextView editRegAddressData, @NonNull LinearLayout editRegistrationAddressLayout,
      @NonNull LinearLayout editResidenceAddressLayout, @NonNull LinearLayout editRightsLayout,
      @NonNull EditText emailEdit, @NonNull TextView emailField, @NonNull RelativeLayout emailLayout,
      @NonNull TextView emailTitle, @NonNull TextView employerAddressField,
      @NonNull LinearLayout employerAddressLayout, @NonNull TextView employerField,
      @NonNull LinearLayout employerLayout, @NonNull EditText employerNameEdit,
      @NonNull TextView employerNameField, @NonNull LinearLayout employerNameLayout,
      @NonNull EditText employerNipEdit, @NonNull TextView employerNipField,
      @NonNull LinearLayout employerNipLayout, @NonNull EditText flatRegEdit,
      @NonNull EditText flatResEdit, @NonNull EditText houseNoRegEdit,
      @NonNull EditText houseNoResEdit, @NonNull TextView identityField,
      @NonNull LinearLayout identityLayout, @NonNull EditText identityNoEdit,
      @NonNull TextView identityNoTitle, @NonNull Spinner identityTypeSpinner,
      @NonNull ImageView indicatorImageAlterPhone, @NonNull ImageView indicatorImageEmail,
      @NonNull ImageView indicatorImagePhone, @NonNull EditText internalCardEdit,
      @NonNull TextView internalCardField, @NonNull LinearLayout internalCardLayout,
      @NonNull EditText maidenNameEdit, @NonNull TextView maidenNameField,
      @NonNull LinearLayout maidenNameLayout, @NonNull EditText nameEdit,
      @NonNull TextView nameField, @NonNull LinearLayout nameLayout,
      @NonNull TextView nfzField, @NonNull LinearLayout nfzLayout,
      @NonNull Spinner nfzSpinner, @NonNull TextView occupationCodeField,
      @NonNull LinearLayout occupationCodeLayout, @NonNull EditText occupationEdit,
      @NonNull TextView occupationField, @NonNull LinearLayout occupationLayout,
      @NonNull TextView optionalDetailsField, @NonNull LinearLayout optionalDetailsLayout,
      @NonNull TextView patNameTitle, @NonNull TextView patiendDetailsField,
      @NonNull TextView patientContactField, @NonNull LinearLayout patientContactLayout,
      @NonNull LinearLayout patientDetailsLayout, @NonNull EditText peselEdit,
      @NonNull TextView peselEditTitle, @NonNull TextView peselField,
      @NonNull LinearLayout peselLayout, @NonNull EditText phoneEdit, @NonNull TextView phoneField,
      @NonNull RelativeLayout phoneLayout, @NonNull TextView phoneTitle,
      @NonNull EditText postalCodeRegEdit, @NonNull EditText postalCodeResEdit,
      @NonNull Spinner provinceRegEdit, @NonNull Spinner provinceResEdit,
      @NonNull View redSeparator, @NonNull TextView registrationAddressField,
      @NonNull LinearLayout registrationAddressLayout, @NonNull TextView registrationCityField,
      @NonNull LinearLayout registrationCityLayout, @NonNull TextView registrationCountryField,
      @NonNull LinearLayout registrationCountryLayout, @NonNull TextView registrationPostalCodeField,
      @NonNull LinearLayout registrationPostalCodeLayout,
      @NonNull TextView registrationProvinceField,
      @NonNull LinearLayout registrationProvinceLayout, @NonNull TextView registrationShowRoute,
      @NonNull TextView registrationStreetField, @NonNull LinearLayout registrationStreetLayout,
      @NonNull TextView residenceAddressField, @NonNull LinearLayout residenceAddressLayout,
      @NonNull TextView residenceCityField, @NonNull LinearLayout residenceCityLayout,
      @NonNull TextView residenceCountryField, @NonNull LinearLayout residenceCountryLayout,
      @NonNull TextView residencePostalCodeField, @NonNull LinearLayout residencePostalCodeLayout,
      @NonNull TextView residenceProvinceField, @NonNull LinearLayout residenceProvinceLayout,
      @NonNull TextView residenceShowRoute, @NonNull TextView residenceStreetField,
      @NonNull LinearLayout residenceStreetLayout, @NonNull TextView rightsDocInfoField,
      @NonNull LinearLayout rightsDocInfoLayout, @NonNull TextView rightsField,
      @NonNull LinearLayout rightsLayout, @NonNull Spinner rightsSpinner,
      @NonNull TextView saveAddressEdit, @NonNull TextView saveContactEdit,
      @NonNull TextView saveEdit, @NonNull TextView saveEmployerEdit,
      @NonNull TextView saveOptionalEdit, @NonNull TextView saveRegAddressEdit,
      @NonNull EditText secondNameEdit, @NonNull TextView secondNameField,
      @NonNull LinearLayout secondNameLayout, @NonNull TextView sexField,
      @NonNull LinearLayout sexLayout, @NonNull Spinner sexSpinner, @NonNull EditText streetRegEdit,
      @NonNull EditText streetResEdit, @NonNull TextView supervisorAddressField,
      @NonNull LinearLayout supervisorAddressLayout, @NonNull TextView supervisorBirthdateField,
      @NonNull LinearLayout supervisorBirthdateLayout, @NonNull TextView supervisorIdentityField,
      @NonNull LinearLayout supervisorIdentityLayout, @NonNull LinearLayout supervisorLayout,
      @NonNull TextView supervisorNameSurnameField, @NonNull TextView supervisorPeselField,
      @NonNull LinearLayout supervisorPeselLayout, @NonNull TextView supervisorTitField,
      @NonNull EditText surnameEdit, @NonNull TextView surnameField,
      @NonNull LinearLayout surnameLayout) {
    // The constructor only assigns and checks nothing. It relies on bind having stopped on every
    // null before calling it, which is why the constructor stays private.
    this.rootView = rootView;
    this.alterPhoneEdit = alterPhoneEdit;
    this.alterPhoneField = alterPhoneField;
    this.alterPhoneLayout = alterPhoneLayout;
    this.alterPhoneTitle = alterPhoneTitle;
    this.birthPlaceField = birthPlaceField;
    this.birthPlaceLayout = birthPlaceLayout;
    this.birthdateEdit = birthdateEdit;
    this.birthdateField = birthdateField;
    this.birthdateLayout = birthdateLayout;
    this.birthplaceEdit = birthplaceEdit;
    this.bloodTypeField = bloodTypeField;
    this.bloodTypeLayout = bloodTypeLayout;
    this.cancelAddressEdit = cancelAddressEdit;
    this.cancelContactEdit = cancelContactEdit;
    this.cancelEdit = cancelEdit;
    this.cancelEmployerEdit = cancelEmployerEdit;
    this.cancelOptionalEdit = cancelOptionalEdit;
    this.cancelRegAddressEdit = cancelRegAddressEdit;
    this.cityRegEdit = cityRegEdit;
    this.cityResEdit = cityResEdit;
    this.countryField = countryField;
    this.countryLayout = countryLayout;
    this.editAddressData = editAddressData;
    this.editAddressLayout = editAddressLayout;
    this.editAddressRegLayout = editAddressRegLayout;
    this.editAlterPhoneLayout = editAlterPhoneLayout;
    this.editContactData = editContactData;
    this.editContactLayout = editContactLayout;
    this.editDataLayout = editDataLayout;
    this.editEmailLayout = editEmailLayout;
    this.editEmployerData = editEmployerData;
    this.editEmployerLayout = editEmployerLayout;
    this.editEmployerNameNipLayout = editEmployerNameNipLayout;
    this.editIdentityLayout = editIdentityLayout;
    this.editInternalCardLayout = editInternalCardLayout;
    this.editLayout = editLayout;
    this.editNfzLayout = editNfzLayout;
    this.editOccupationLayout = editOccupationLayout;
    this.editOptionalData = editOptionalData;
    this.editOptionalDataLayout = editOptionalDataLayout;
    this.editOptionalLayout = editOptionalLayout;
    this.editPatientData = editPatientData;
    this.editPhoneLayout = editPhoneLayout;
    this.editRegAddressData = editRegAddressData;
    this.editRegistrationAddressLayout = editRegistrationAddressLayout;
    this.editResidenceAddressLayout = editResidenceAddressLayout;
    this.editRightsLayout = editRightsLayout;
    this.emailEdit = emailEdit;
    this.emailField = emailField;
    this.emailLayout = emailLayout;
    this.emailTitle = emailTitle;
    this.employerAddressField = employerAddressField;
    this.employerAddressLayout = employerAddressLayout;
    this.employerField = employerField;
    this.employerLayout = employerLayout;
    this.employerNameEdit = employerNameEdit;
    this.employerNameField = employerNameField;
    this.employerNameLayout = employerNameLayout;
    this.employerNipEdit = employerNipEdit;
    this.employerNipField = employerNipField;
    this.employerNipLayout = employerNipLayout;
    this.flatRegEdit = flatRegEdit;
    this.flatResEdit = flatResEdit;
    this.houseNoRegEdit = houseNoRegEdit;
    this.houseNoResEdit = houseNoResEdit;
    this.identityField = identityField;
    this.identityLayout = identityLayout;
    this.identityNoEdit = identityNoEdit;
    this.identityNoTitle = identityNoTitle;
    this.identityTypeSpinner = identityTypeSpinner;
    this.indicatorImageAlterPhone = indicatorImageAlterPhone;
    this.indicatorImageEmail = indicatorImageEmail;
    this.indicatorImagePhone = indicatorImagePhone;
    this.internalCardEdit = internalCardEdit;
    this.internalCardField = internalCardField;
    this.internalCardLayout = internalCardLayout;
    this.maidenNameEdit = maidenNameEdit;
    this.maidenNameField = maidenNameField;
    this.maidenNameLayout = maidenNameLayout;
    this.nameEdit = nameEdit;
    this.nameField = nameField;
    this.nameLayout = nameLayout;
    this.nfzField = nfzField;
    this.nfzLayout = nfzLayout;
    this.nfzSpinner = nfzSpinner;
    this.occupationCodeField = occupationCodeField;
    this.occupationCodeLayout = occupationCodeLayout;
    this.occupationEdit = occupationEdit;
    this.occupationField = occupationField;
    this.occupationLayout = occupationLayout;
    this.optionalDetailsField = optionalDetailsField;
    this.optionalDetailsLayout = optionalDetailsLayout;
    this.patNameTitle = patNameTitle;
    this.patiendDetailsField = patiendDetailsField;
    this.patientContactField = patientContactField;
    this.patientContactLayout = patientContactLayout;
    this.patientDetailsLayout = patientDetailsLayout;
    this.peselEdit = peselEdit;
    this.peselEditTitle = peselEditTitle;
    this.peselField = peselField;
    this.peselLayout = peselLayout;
    this.phoneEdit = phoneEdit;
    this.phoneField = phoneField;
    this.phoneLayout = phoneLayout;
    this.phoneTitle = phoneTitle;
    this.postalCodeRegEdit = postalCodeRegEdit;
    this.postalCodeResEdit = postalCodeResEdit;
    this.provinceRegEdit = provinceRegEdit;
    this.provinceResEdit = provinceResEdit;
    this.redSeparator = redSeparator;
    this.registrationAddressField = registrationAddressField;
    this.registrationAddressLayout = registrationAddressLayout;
    this.registrationCityField = registrationCityField;
    this.registrationCityLayout = registrationCityLayout;
    this.registrationCountryField = registrationCountryField;
    this.registrationCountryLayout = registrationCountryLayout;
    this.registrationPostalCodeField = registrationPostalCodeField;
    this.registrationPostalCodeLayout = registrationPostalCodeLayout;
    this.registrationProvinceField = registrationProvinceField;
    this.registrationProvinceLayout = registrationProvinceLayout;
    this.registrationShowRoute = registrationShowRoute;
    this.registrationStreetField = registrationStreetField;
    this.registrationStreetLayout = registrationStreetLayout;
    this.residenceAddressField = residenceAddressField;
    this.residenceAddressLayout = residenceAddressLayout;
    this.residenceCityField = residenceCityField;
    this.residenceCityLayout = residenceCityLayout;
    this.residenceCountryField = residenceCountryField;
    this.residenceCountryLayout = residenceCountryLayout;
    this.residencePostalCodeField = residencePostalCodeField;
    this.residencePostalCodeLayout = residencePostalCodeLayout;
    this.residenceProvinceField = residenceProvinceField;
    this.residenceProvinceLayout = residenceProvinceLayout;
    this.residenceShowRoute = residenceShowRoute;
    this.residenceStreetField = residenceStreetField;
    this.residenceStreetLayout = residenceStreetLayout;
    this.rightsDocInfoField = rightsDocInfoField;
    this.rightsDocInfoLayout = rightsDocInfoLayout;
    this.rightsField = rightsField;
    this.rightsLayout = rightsLayout;
    this.rightsSpinner = rightsSpinner;
    this.saveAddressEdit = saveAddressEdit;
    this.saveContactEdit = saveContactEdit;
    this.saveEdit = saveEdit;
    this.saveEmployerEdit = saveEmployerEdit;
    this.saveOptionalEdit = saveOptionalEdit;
    this.saveRegAddressEdit = saveRegAddressEdit;
    this.secondNameEdit = secondNameEdit;
    this.secondNameField = secondNameField;
    this.secondNameLayout = secondNameLayout;
    this.sexField = sexField;
    this.sexLayout = sexLayout;
    this.sexSpinner = sexSpinner;
    this.streetRegEdit = streetRegEdit;
    this.streetResEdit = streetResEdit;
    this.supervisorAddressField = supervisorAddressField;
    this.supervisorAddressLayout = supervisorAddressLayout;
    this.supervisorBirthdateField = supervisorBirthdateField;
    this.supervisorBirthdateLayout = supervisorBirthdateLayout;
    this.supervisorIdentityField = supervisorIdentityField;
    this.supervisorIdentityLayout = supervisorIdentityLayout;
    this.supervisorLayout = supervisorLayout;
    this.supervisorNameSurnameField = supervisorNameSurnameField;
    this.supervisorPeselField = supervisorPeselField;
    this.supervisorPeselLayout = supervisorPeselLayout;
    this.supervisorTitField = supervisorTitField;
    this.surnameEdit = surnameEdit;
    this.surnameField = surnameField;
    this.surnameLayout = surnameLayout;
  }

  /**
   * Satisfies ViewBinding with a covariant return type, so callers get the ScrollView without a
   * cast. It returns the same root object on every call.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflate(inflater, null, false). With no parent, the inflater cannot build layout
   * params for the root, and nothing is attached, so the caller must add getRoot() to a hierarchy
   * itself.
   */
  @NonNull
  public static PatientDataBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Precondition: when attachToParent is true, parent must not be null, because parent.addView is
   * called on it directly. When attachToParent is false, parent is used only by the inflater to
   * size the root's layout params.
   */
  @NonNull
  public static PatientDataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false. When told to attach, LayoutInflater returns the
    // parent rather than the new view, and bind needs the new root. Passing parent still lets the
    // inflater give the root layout params from that parent.
    View root = inflater.inflate(R.layout.patient_data, parent, false);
    if (attachToParent) {
      // Adds the root as the last child of parent, using the layout params the inflater already
      // set on it.
      parent.addView(root);
    }
    // bind runs after any attach. If a view is missing, the exception is thrown with the root
    // already added to parent.
    return bind(root);
  }

  /**
   * Works on a root inflated anywhere; it inflates nothing. It searches below the given view, then
   * casts that view to ScrollView. Calling it twice on the same root yields two bindings that hold
   * the same view objects.
   */
  @NonNull
  public static PatientDataBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name below.
    int id;
    // Labeled block: each failed lookup breaks out of it, skipping the return and falling through
    // to the error code after the block. The String named missingId after the block does not clash
    // with this label, because Java keeps labels and variables in separate namespaces.
    missingId: {
      id = R.id.alterPhoneEdit;
      // ViewBindings.findChildViewById calls findViewById on each direct child of rootView in turn
      // and returns the first match. It returns null when nothing matches or when rootView is not
      // a ViewGroup. The generic result is cast to the local's declared type at this assignment,
      // so a view of the wrong class under this id throws ClassCastException instead of reaching
      // the missing-view path.
      EditText alterPhoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (alterPhoneEdit == null) {
        break missingId;
      }

      // Worked example of the failure path: if the layout lacked alterPhoneField, the one lookup
      // before it would succeed, id would hold R.id.alterPhoneField when the break runs, and the
      // message would end in id/alterPhoneField.
      id = R.id.alterPhoneField;
      TextView alterPhoneField = ViewBindings.findChildViewById(rootView, id);
      if (alterPhoneField == null) {
        break missingId;
      }

      id = R.id.alterPhoneLayout;
      RelativeLayout alterPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (alterPhoneLayout == null) {
        break missingId;
      }

      id = R.id.alterPhoneTitle;
      TextView alterPhoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (alterPhoneTitle == null) {
        break missingId;
      }

      // Lookups follow case-sensitive name order. birthPlaceField comes before birthdateEdit
      // because uppercase P sorts before lowercase d. When several ids are missing, only the first
      // in this order is reported.
      id = R.id.birthPlaceField;
      TextView birthPlaceField = ViewBindings.findChildViewById(rootView, id);
      if (birthPlaceField == null) {
        break missingId;
      }

      id = R.id.birthPlaceLayout;
      LinearLayout birthPlaceLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthPlaceLayout == null) {
        break missingId;
      }

      id = R.id.birthdateEdit;
      // The local is typed TextView, matching the field, so an EditText under this id passes as
      // well.
      TextView birthdateEdit = ViewBindings.findChildViewById(rootView, id);
      if (birthdateEdit == null) {
        break missingId;
      }

      id = R.id.birthdateField;
      TextView birthdateField = ViewBindings.findChildViewById(rootView, id);
      if (birthdateField == null) {
        break missingId;
      }

      id = R.id.birthdateLayout;
      LinearLayout birthdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthdateLayout == null) {
        break missingId;
      }

      id = R.id.birthplaceEdit;
      EditText birthplaceEdit = ViewBindings.findChildViewById(rootView, id);
      if (birthplaceEdit == null) {
        break missingId;
      }

      id = R.id.bloodTypeField;
      TextView bloodTypeField = ViewBindings.findChildViewById(rootView, id);
      if (bloodTypeField == null) {
        break missingId;
      }

      id = R.id.bloodTypeLayout;
      LinearLayout bloodTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (bloodTypeLayout == null) {
        break missingId;
      }

      // The six cancel lookups run consecutively in name order: Address, Contact, the unsuffixed
      // one, Employer, Optional, RegAddress. A layout missing several cancel views reports
      // cancelAddressEdit first.
      id = R.id.cancelAddressEdit;
      TextView cancelAddressEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelAddressEdit == null) {
        break missingId;
      }

      id = R.id.cancelContactEdit;
      TextView cancelContactEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelContactEdit == null) {
        break missingId;
      }

      id = R.id.cancelEdit;
      TextView cancelEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelEdit == null) {
        break missingId;
      }

      id = R.id.cancelEmployerEdit;
      TextView cancelEmployerEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelEmployerEdit == null) {
        break missingId;
      }

      id = R.id.cancelOptionalEdit;
      TextView cancelOptionalEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelOptionalEdit == null) {
        break missingId;
      }

      id = R.id.cancelRegAddressEdit;
      TextView cancelRegAddressEdit = ViewBindings.findChildViewById(rootView, id);
      if (cancelRegAddressEdit == null) {
        break missingId;
      }

      // The Reg inputs are not looked up as one block; they interleave with other ids by name.
      // cityRegEdit comes here, flatRegEdit and houseNoRegEdit later, and postalCodeRegEdit,
      // provinceRegEdit and streetRegEdit near the end.
      id = R.id.cityRegEdit;
      EditText cityRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (cityRegEdit == null) {
        break missingId;
      }

      id = R.id.cityResEdit;
      EditText cityResEdit = ViewBindings.findChildViewById(rootView, id);
      if (cityResEdit == null) {
        break missingId;
      }

      id = R.id.countryField;
      TextView countryField = ViewBindings.findChildViewById(rootView, id);
      if (countryField == null) {
        break missingId;
      }

      id = R.id.countryLayout;
      LinearLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      // Fetched as TextView, unlike its LinearLayout neighbours with the same prefix.
      id = R.id.editAddressData;
      TextView editAddressData = ViewBindings.findChildViewById(rootView, id);
      if (editAddressData == null) {
        break missingId;
      }

      id = R.id.editAddressLayout;
      LinearLayout editAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (editAddressLayout == null) {
        break missingId;
      }

      id = R.id.editAddressRegLayout;
      LinearLayout editAddressRegLayout = ViewBindings.findChildViewById(rootView, id);
      if (editAddressRegLayout == null) {
        break missingId;
      }

      id = R.id.editAlterPhoneLayout;
      LinearLayout editAlterPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (editAlterPhoneLayout == null) {
        break missingId;
      }

      id = R.id.editContactData;
      TextView editContactData = ViewBindings.findChildViewById(rootView, id);
      if (editContactData == null) {
        break missingId;
      }

      id = R.id.editContactLayout;
      LinearLayout editContactLayout = ViewBindings.findChildViewById(rootView, id);
      if (editContactLayout == null) {
        break missingId;
      }

      id = R.id.editDataLayout;
      LinearLayout editDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (editDataLayout == null) {
        break missingId;
      }

      id = R.id.editEmailLayout;
      LinearLayout editEmailLayout = ViewBindings.findChildViewById(rootView, id);
      if (editEmailLayout == null) {
        break missingId;
      }

      id = R.id.editEmployerData;
      TextView editEmployerData = ViewBindings.findChildViewById(rootView, id);
      if (editEmployerData == null) {
        break missingId;
      }

      id = R.id.editEmployerLayout;
      LinearLayout editEmployerLayout = ViewBindings.findChildViewById(rootView, id);
      if (editEmployerLayout == null) {
        break missingId;
      }

      id = R.id.editEmployerNameNipLayout;
      LinearLayout editEmployerNameNipLayout = ViewBindings.findChildViewById(rootView, id);
      if (editEmployerNameNipLayout == null) {
        break missingId;
      }

      id = R.id.editIdentityLayout;
      LinearLayout editIdentityLayout = ViewBindings.findChildViewById(rootView, id);
      if (editIdentityLayout == null) {
        break missingId;
      }

      id = R.id.editInternalCardLayout;
      LinearLayout editInternalCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (editInternalCardLayout == null) {
        break missingId;
      }

      // If more than one descendant carries this id, the view found first wins: the match inside
      // the earliest child of rootView, then findViewById's own order within that child.
      id = R.id.editLayout;
      LinearLayout editLayout = ViewBindings.findChildViewById(rootView, id);
      if (editLayout == null) {
        break missingId;
      }

      id = R.id.editNfzLayout;
      LinearLayout editNfzLayout = ViewBindings.findChildViewById(rootView, id);
      if (editNfzLayout == null) {
        break missingId;
      }

      id = R.id.editOccupationLayout;
      LinearLayout editOccupationLayout = ViewBindings.findChildViewById(rootView, id);
      if (editOccupationLayout == null) {
        break missingId;
      }

      id = R.id.editOptionalData;
      TextView editOptionalData = ViewBindings.findChildViewById(rootView, id);
      if (editOptionalData == null) {
        break missingId;
      }

      id = R.id.editOptionalDataLayout;
      LinearLayout editOptionalDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (editOptionalDataLayout == null) {
        break missingId;
      }

      id = R.id.editOptionalLayout;
      LinearLayout editOptionalLayout = ViewBindings.findChildViewById(rootView, id);
      if (editOptionalLayout == null) {
        break missingId;
      }

      id = R.id.editPatientData;
      TextView editPatientData = ViewBindings.findChildViewById(rootView, id);
      if (editPatientData == null) {
        break missingId;
      }

      id = R.id.editPhoneLayout;
      LinearLayout editPhoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (editPhoneLayout == null) {
        break missingId;
      }

      id = R.id.editRegAddressData;
      TextView editRegAddressData = ViewBindings.findChildViewById(rootView, id);
      if (editRegAddressData == null) {
        break missingId;
      }

      id = R.id.editRegistrationAddressLayout;
      LinearLayout editRegistrationAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (editRegistrationAddressLayout == null) {
        break missingId;
      }

      id = R.id.editResidenceAddressLayout;
      LinearLayout editResidenceAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (editResidenceAddressLayout == null) {
        break missingId;
      }

      id = R.id.editRightsLayout;
      LinearLayout editRightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (editRightsLayout == null) {
        break missingId;
      }

      // Start of the email group's lookups; indicatorImageEmail is fetched later with the other
      // indicators, because lookups follow name order, not screen grouping.
      id = R.id.emailEdit;
      EditText emailEdit = ViewBindings.findChildViewById(rootView, id);
      if (emailEdit == null) {
        break missingId;
      }

      id = R.id.emailField;
      TextView emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      RelativeLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.emailTitle;
      TextView emailTitle = ViewBindings.findChildViewById(rootView, id);
      if (emailTitle == null) {
        break missingId;
      }

      id = R.id.employerAddressField;
      TextView employerAddressField = ViewBindings.findChildViewById(rootView, id);
      if (employerAddressField == null) {
        break missingId;
      }

      id = R.id.employerAddressLayout;
      LinearLayout employerAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (employerAddressLayout == null) {
        break missingId;
      }

      id = R.id.employerField;
      TextView employerField = ViewBindings.findChildViewById(rootView, id);
      if (employerField == null) {
        break missingId;
      }

      id = R.id.employerLayout;
      LinearLayout employerLayout = ViewBindings.findChildViewById(rootView, id);
      if (employerLayout == null) {
        break missingId;
      }

      id = R.id.employerNameEdit;
      EditText employerNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (employerNameEdit == null) {
        break missingId;
      }

      id = R.id.employerNameField;
      TextView employerNameField = ViewBindings.findChildViewById(rootView, id);
      if (employerNameField == null) {
        break missingId;
      }

      id = R.id.employerNameLayout;
      LinearLayout employerNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (employerNameLayout == null) {
        break missingId;
      }

      id = R.id.employerNipEdit;
      EditText employerNipEdit = ViewBindings.findChildViewById(rootView, id);
      if (employerNipEdit == null) {
        break missingId;
      }

      id = R.id.employerNipField;
      TextView employerNipField = ViewBindings.findChildViewById(rootView, id);
      if (employerNipField == null) {
        break missingId;
      }

      id = R.id.employerNipLayout;
      LinearLayout employerNipLayout = ViewBindings.findChildViewById(rootView, id);
      if (employerNipLayout == null) {
        break missingId;
      }

      id = R.id.flatRegEdit;
      EditText flatRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (flatRegEdit == null) {
        break missingId;
      }

      id = R.id.flatResEdit;
      EditText flatResEdit = ViewBindings.findChildViewById(rootView, id);
      if (flatResEdit == null) {
        break missingId;
      }

      id = R.id.houseNoRegEdit;
      EditText houseNoRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (houseNoRegEdit == null) {
        break missingId;
      }

      id = R.id.houseNoResEdit;
      EditText houseNoResEdit = ViewBindings.findChildViewById(rootView, id);
      if (houseNoResEdit == null) {
        break missingId;
      }

      id = R.id.identityField;
      TextView identityField = ViewBindings.findChildViewById(rootView, id);
      if (identityField == null) {
        break missingId;
      }

      id = R.id.identityLayout;
      LinearLayout identityLayout = ViewBindings.findChildViewById(rootView, id);
      if (identityLayout == null) {
        break missingId;
      }

      id = R.id.identityNoEdit;
      EditText identityNoEdit = ViewBindings.findChildViewById(rootView, id);
      if (identityNoEdit == null) {
        break missingId;
      }

      id = R.id.identityNoTitle;
      TextView identityNoTitle = ViewBindings.findChildViewById(rootView, id);
      if (identityNoTitle == null) {
        break missingId;
      }

      // Requires a Spinner or subclass under this id. The Spinner cast happens here, before the
      // null check, so a wrong class fails with ClassCastException even though the view exists.
      id = R.id.identityTypeSpinner;
      Spinner identityTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (identityTypeSpinner == null) {
        break missingId;
      }

      // The three indicator lookups run in name order: AlterPhone, Email, Phone.
      id = R.id.indicatorImageAlterPhone;
      ImageView indicatorImageAlterPhone = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImageAlterPhone == null) {
        break missingId;
      }

      id = R.id.indicatorImageEmail;
      ImageView indicatorImageEmail = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImageEmail == null) {
        break missingId;
      }

      id = R.id.indicatorImagePhone;
      ImageView indicatorImagePhone = ViewBindings.findChildViewById(rootView, id);
      if (indicatorImagePhone == null) {
        break missingId;
      }

      id = R.id.internalCardEdit;
      EditText internalCardEdit = ViewBindings.findChildViewById(rootView, id);
      if (internalCardEdit == null) {
        break missingId;
      }

      id = R.id.internalCardField;
      TextView internalCardField = ViewBindings.findChildViewById(rootView, id);
      if (internalCardField == null) {
        break missingId;
      }

      id = R.id.internalCardLayout;
      LinearLayout internalCardLayout = ViewBindings.findChildViewById(rootView, id);
      if (internalCardLayout == null) {
        break missingId;
      }

      id = R.id.maidenNameEdit;
      EditText maidenNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (maidenNameEdit == null) {
        break missingId;
      }

      id = R.id.maidenNameField;
      TextView maidenNameField = ViewBindings.findChildViewById(rootView, id);
      if (maidenNameField == null) {
        break missingId;
      }

      id = R.id.maidenNameLayout;
      LinearLayout maidenNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (maidenNameLayout == null) {
        break missingId;
      }

      id = R.id.nameEdit;
      EditText nameEdit = ViewBindings.findChildViewById(rootView, id);
      if (nameEdit == null) {
        break missingId;
      }

      id = R.id.nameField;
      TextView nameField = ViewBindings.findChildViewById(rootView, id);
      if (nameField == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.nfzField;
      TextView nfzField = ViewBindings.findChildViewById(rootView, id);
      if (nfzField == null) {
        break missingId;
      }

      id = R.id.nfzLayout;
      LinearLayout nfzLayout = ViewBindings.findChildViewById(rootView, id);
      if (nfzLayout == null) {
        break missingId;
      }

      id = R.id.nfzSpinner;
      Spinner nfzSpinner = ViewBindings.findChildViewById(rootView, id);
      if (nfzSpinner == null) {
        break missingId;
      }

      id = R.id.occupationCodeField;
      TextView occupationCodeField = ViewBindings.findChildViewById(rootView, id);
      if (occupationCodeField == null) {
        break missingId;
      }

      id = R.id.occupationCodeLayout;
      LinearLayout occupationCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (occupationCodeLayout == null) {
        break missingId;
      }

      id = R.id.occupationEdit;
      EditText occupationEdit = ViewBindings.findChildViewById(rootView, id);
      if (occupationEdit == null) {
        break missingId;
      }

      id = R.id.occupationField;
      TextView occupationField = ViewBindings.findChildViewById(rootView, id);
      if (occupationField == null) {
        break missingId;
      }

      id = R.id.occupationLayout;
      LinearLayout occupationLayout = ViewBindings.findChildViewById(rootView, id);
      if (occupationLayout == null) {
        break missingId;
      }

      id = R.id.optionalDetailsField;
      TextView optionalDetailsField = ViewBindings.findChildViewById(rootView, id);
      if (optionalDetailsField == null) {
        break missingId;
      }

      id = R.id.optionalDetailsLayout;
      LinearLayout optionalDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionalDetailsLayout == null) {
        break missingId;
      }

      id = R.id.patNameTitle;
      TextView patNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (patNameTitle == null) {
        break missingId;
      }

      // The lookup uses the same spelling as the field, so the layout id must match it exactly for
      // this step to find the view.
      id = R.id.patiendDetailsField;
      TextView patiendDetailsField = ViewBindings.findChildViewById(rootView, id);
      if (patiendDetailsField == null) {
        break missingId;
      }

      id = R.id.patientContactField;
      TextView patientContactField = ViewBindings.findChildViewById(rootView, id);
      if (patientContactField == null) {
        break missingId;
      }

      id = R.id.patientContactLayout;
      LinearLayout patientContactLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientContactLayout == null) {
        break missingId;
      }

      id = R.id.patientDetailsLayout;
      LinearLayout patientDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (patientDetailsLayout == null) {
        break missingId;
      }

      id = R.id.peselEdit;
      EditText peselEdit = ViewBindings.findChildViewById(rootView, id);
      if (peselEdit == null) {
        break missingId;
      }

      id = R.id.peselEditTitle;
      TextView peselEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (peselEditTitle == null) {
        break missingId;
      }

      id = R.id.peselField;
      TextView peselField = ViewBindings.findChildViewById(rootView, id);
      if (peselField == null) {
        break missingId;
      }

      id = R.id.peselLayout;
      LinearLayout peselLayout = ViewBindings.findChildViewById(rootView, id);
      if (peselLayout == null) {
        break missingId;
      }

      id = R.id.phoneEdit;
      EditText phoneEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneEdit == null) {
        break missingId;
      }

      id = R.id.phoneField;
      TextView phoneField = ViewBindings.findChildViewById(rootView, id);
      if (phoneField == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      RelativeLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.phoneTitle;
      TextView phoneTitle = ViewBindings.findChildViewById(rootView, id);
      if (phoneTitle == null) {
        break missingId;
      }

      id = R.id.postalCodeRegEdit;
      EditText postalCodeRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeRegEdit == null) {
        break missingId;
      }

      id = R.id.postalCodeResEdit;
      EditText postalCodeResEdit = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeResEdit == null) {
        break missingId;
      }

      // The local is typed Spinner, so this lookup enforces the Spinner rule stated on the field.
      id = R.id.provinceRegEdit;
      Spinner provinceRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (provinceRegEdit == null) {
        break missingId;
      }

      id = R.id.provinceResEdit;
      Spinner provinceResEdit = ViewBindings.findChildViewById(rootView, id);
      if (provinceResEdit == null) {
        break missingId;
      }

      // The local is typed View, so any class passes the cast here; only a missing id can fail
      // this step.
      id = R.id.redSeparator;
      View redSeparator = ViewBindings.findChildViewById(rootView, id);
      if (redSeparator == null) {
        break missingId;
      }

      id = R.id.registrationAddressField;
      TextView registrationAddressField = ViewBindings.findChildViewById(rootView, id);
      if (registrationAddressField == null) {
        break missingId;
      }

      id = R.id.registrationAddressLayout;
      LinearLayout registrationAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationAddressLayout == null) {
        break missingId;
      }

      id = R.id.registrationCityField;
      TextView registrationCityField = ViewBindings.findChildViewById(rootView, id);
      if (registrationCityField == null) {
        break missingId;
      }

      id = R.id.registrationCityLayout;
      LinearLayout registrationCityLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationCityLayout == null) {
        break missingId;
      }

      id = R.id.registrationCountryField;
      TextView registrationCountryField = ViewBindings.findChildViewById(rootView, id);
      if (registrationCountryField == null) {
        break missingId;
      }

      id = R.id.registrationCountryLayout;
      LinearLayout registrationCountryLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationCountryLayout == null) {
        break missingId;
      }

      id = R.id.registrationPostalCodeField;
      TextView registrationPostalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (registrationPostalCodeField == null) {
        break missingId;
      }

      id = R.id.registrationPostalCodeLayout;
      LinearLayout registrationPostalCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationPostalCodeLayout == null) {
        break missingId;
      }

      id = R.id.registrationProvinceField;
      TextView registrationProvinceField = ViewBindings.findChildViewById(rootView, id);
      if (registrationProvinceField == null) {
        break missingId;
      }

      id = R.id.registrationProvinceLayout;
      LinearLayout registrationProvinceLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationProvinceLayout == null) {
        break missingId;
      }

      // The only registration lookup with no layout partner.
      id = R.id.registrationShowRoute;
      TextView registrationShowRoute = ViewBindings.findChildViewById(rootView, id);
      if (registrationShowRoute == null) {
        break missingId;
      }

      id = R.id.registrationStreetField;
      TextView registrationStreetField = ViewBindings.findChildViewById(rootView, id);
      if (registrationStreetField == null) {
        break missingId;
      }

      id = R.id.registrationStreetLayout;
      LinearLayout registrationStreetLayout = ViewBindings.findChildViewById(rootView, id);
      if (registrationStreetLayout == null) {
        break missingId;
      }

      id = R.id.residenceAddressField;
      TextView residenceAddressField = ViewBindings.findChildViewById(rootView, id);
      if (residenceAddressField == null) {
        break missingId;
      }

      id = R.id.residenceAddressLayout;
      LinearLayout residenceAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceAddressLayout == null) {
        break missingId;
      }

      id = R.id.residenceCityField;
      TextView residenceCityField = ViewBindings.findChildViewById(rootView, id);
      if (residenceCityField == null) {
        break missingId;
      }

      id = R.id.residenceCityLayout;
      LinearLayout residenceCityLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceCityLayout == null) {
        break missingId;
      }

      id = R.id.residenceCountryField;
      TextView residenceCountryField = ViewBindings.findChildViewById(rootView, id);
      if (residenceCountryField == null) {
        break missingId;
      }

      id = R.id.residenceCountryLayout;
      LinearLayout residenceCountryLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceCountryLayout == null) {
        break missingId;
      }

      id = R.id.residencePostalCodeField;
      TextView residencePostalCodeField = ViewBindings.findChildViewById(rootView, id);
      if (residencePostalCodeField == null) {
        break missingId;
      }

      id = R.id.residencePostalCodeLayout;
      LinearLayout residencePostalCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (residencePostalCodeLayout == null) {
        break missingId;
      }

      id = R.id.residenceProvinceField;
      TextView residenceProvinceField = ViewBindings.findChildViewById(rootView, id);
      if (residenceProvinceField == null) {
        break missingId;
      }

      id = R.id.residenceProvinceLayout;
      LinearLayout residenceProvinceLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceProvinceLayout == null) {
        break missingId;
      }

      id = R.id.residenceShowRoute;
      TextView residenceShowRoute = ViewBindings.findChildViewById(rootView, id);
      if (residenceShowRoute == null) {
        break missingId;
      }

      id = R.id.residenceStreetField;
      TextView residenceStreetField = ViewBindings.findChildViewById(rootView, id);
      if (residenceStreetField == null) {
        break missingId;
      }

      id = R.id.residenceStreetLayout;
      LinearLayout residenceStreetLayout = ViewBindings.findChildViewById(rootView, id);
      if (residenceStreetLayout == null) {
        break missingId;
      }

      id = R.id.rightsDocInfoField;
      TextView rightsDocInfoField = ViewBindings.findChildViewById(rootView, id);
      if (rightsDocInfoField == null) {
        break missingId;
      }

      id = R.id.rightsDocInfoLayout;
      LinearLayout rightsDocInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightsDocInfoLayout == null) {
        break missingId;
      }

      id = R.id.rightsField;
      TextView rightsField = ViewBindings.findChildViewById(rootView, id);
      if (rightsField == null) {
        break missingId;
      }

      id = R.id.rightsLayout;
      LinearLayout rightsLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightsLayout == null) {
        break missingId;
      }

      id = R.id.rightsSpinner;
      Spinner rightsSpinner = ViewBindings.findChildViewById(rootView, id);
      if (rightsSpinner == null) {
        break missingId;
      }

      id = R.id.saveAddressEdit;
      TextView saveAddressEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveAddressEdit == null) {
        break missingId;
      }

      id = R.id.saveContactEdit;
      TextView saveContactEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveContactEdit == null) {
        break missingId;
      }

      // Three save lookups remain after this one (Employer, Optional, RegAddress), all typed
      // TextView.
      id = R.id.saveEdit;
      TextView saveEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveEdit == null) {
        break missingId;
      }

      id = R.id.saveEmployerEdit;
      TextView saveEmployerEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveEmployerEdit == null) {
        break missingId;
      }

      id = R.id.saveOptionalEdit;
      TextView saveOptionalEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveOptionalEdit == null) {
        break missingId;
      }

      id = R.id.saveRegAddressEdit;
      TextView saveRegAddressEdit = ViewBindings.findChildViewById(rootView, id);
      if (saveRegAddressEdit == null) {
        break missingId;
      }

      id = R.id.secondNameEdit;
      EditText secondNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (secondNameEdit == null) {
        break missingId;
      }

      id = R.id.secondNameField;
      TextView secondNameField = ViewBindings.findChildViewById(rootView, id);
      if (secondNameField == null) {
        break missingId;
      }

      id = R.id.secondNameLayout;
      LinearLayout secondNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (secondNameLayout == null) {
        break missingId;
      }

      id = R.id.sexField;
      TextView sexField = ViewBindings.findChildViewById(rootView, id);
      if (sexField == null) {
        break missingId;
      }

      id = R.id.sexLayout;
      LinearLayout sexLayout = ViewBindings.findChildViewById(rootView, id);
      if (sexLayout == null) {
        break missingId;
      }

      id = R.id.sexSpinner;
      Spinner sexSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sexSpinner == null) {
        break missingId;
      }

      id = R.id.streetRegEdit;
      EditText streetRegEdit = ViewBindings.findChildViewById(rootView, id);
      if (streetRegEdit == null) {
        break missingId;
      }

      id = R.id.streetResEdit;
      EditText streetResEdit = ViewBindings.findChildViewById(rootView, id);
      if (streetResEdit == null) {
        break missingId;
      }

      id = R.id.supervisorAddressField;
      TextView supervisorAddressField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorAddressField == null) {
        break missingId;
      }

      id = R.id.supervisorAddressLayout;
      LinearLayout supervisorAddressLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorAddressLayout == null) {
        break missingId;
      }

      id = R.id.supervisorBirthdateField;
      TextView supervisorBirthdateField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorBirthdateField == null) {
        break missingId;
      }

      id = R.id.supervisorBirthdateLayout;
      LinearLayout supervisorBirthdateLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorBirthdateLayout == null) {
        break missingId;
      }

      id = R.id.supervisorIdentityField;
      TextView supervisorIdentityField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorIdentityField == null) {
        break missingId;
      }

      id = R.id.supervisorIdentityLayout;
      LinearLayout supervisorIdentityLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorIdentityLayout == null) {
        break missingId;
      }

      // This container is fetched between the Identity and NameSurname lookups, because it sorts
      // by name, not by its place in the tree.
      id = R.id.supervisorLayout;
      LinearLayout supervisorLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorLayout == null) {
        break missingId;
      }

      id = R.id.supervisorNameSurnameField;
      TextView supervisorNameSurnameField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorNameSurnameField == null) {
        break missingId;
      }

      id = R.id.supervisorPeselField;
      TextView supervisorPeselField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorPeselField == null) {
        break missingId;
      }

      id = R.id.supervisorPeselLayout;
      LinearLayout supervisorPeselLayout = ViewBindings.findChildViewById(rootView, id);
      if (supervisorPeselLayout == null) {
        break missingId;
      }

      id = R.id.supervisorTitField;
      TextView supervisorTitField = ViewBindings.findChildViewById(rootView, id);
      if (supervisorTitField == null) {
        break missingId;
      }

      id = R.id.surnameEdit;
      EditText surnameEdit = ViewBindings.findChildViewById(rootView, id);
      if (surnameEdit == null) {
        break missingId;
      }

      id = R.id.surnameField;
      TextView surnameField = ViewBindings.findChildViewById(rootView, id);
      if (surnameField == null) {
        break missingId;
      }

      // Last lookup: once it passes, every required view has been found and the return below runs.
      id = R.id.surnameLayout;
      LinearLayout surnameLayout = ViewBindings.findChildViewById(rootView, id);
      if (surnameLayout == null) {
        break missingId;
      }

      // The ScrollView cast happens only after all lookups succeed. A layout whose root is another
      // ViewGroup and that contains every id therefore fails here with ClassCastException, not
      // with the missing-view message.
      return new PatientDataBinding((ScrollView) rootView, alterPhoneEdit, alterPhoneField,
          alterPhoneLayout, alterPhoneTitle, birthPlaceField, birthPlaceLayout, birthdateEdit,
          birthdateField, birthdateLayout, birthplaceEdit, bloodTypeField, bloodTypeLayout,
          cancelAddressEdit, cancelContactEdit, cancelEdit, cancelEmployerEdit, cancelOptionalEdit,
          cancelRegAddressEdit, cityRegEdit, cityResEdit, countryField, countryLayout,
          editAddressData, editAddressLayout, editAddressRegLayout, editAlterPhoneLayout,
          editContactData, editContactLayout, editDataLayout, editEmailLayout, editEmployerData,
          editEmployerLayout, editEmployerNameNipLayout, editIdentityLayout, editInternalCardLayout,
          editLayout, editNfzLayout, editOccupationLayout, editOptionalData, editOptionalDataLayout,
          editOptionalLayout, editPatientData, editPhoneLayout, editRegAddressData,
          editRegistrationAddressLayout, editResidenceAddressLayout, editRightsLayout, emailEdit,
          emailField, emailLayout, emailTitle, employerAddressField, employerAddressLayout,
          employerField, employerLayout, employerNameEdit, employerNameField, employerNameLayout,
          employerNipEdit, employerNipField, employerNipLayout, flatRegEdit, flatResEdit,
          houseNoRegEdit, houseNoResEdit, identityField, identityLayout, identityNoEdit,
          identityNoTitle, identityTypeSpinner, indicatorImageAlterPhone, indicatorImageEmail,
          indicatorImagePhone, internalCardEdit, internalCardField, internalCardLayout, maidenNameEdit,
          maidenNameField, maidenNameLayout, nameEdit, nameField, nameLayout, nfzField, nfzLayout,
          nfzSpinner, occupationCodeField, occupationCodeLayout, occupationEdit, occupationField,
          occupationLayout, optionalDetailsField, optionalDetailsLayout, patNameTitle,
          patiendDetailsField, patientContactField, patientContactLayout, patientDetailsLayout,
          peselEdit, peselEditTitle, peselField, peselLayout, phoneEdit, phoneField, phoneLayout,
          phoneTitle, postalCodeRegEdit, postalCodeResEdit, provinceRegEdit, provinceResEdit,
          redSeparator, registrationAddressField, registrationAddressLayout, registrationCityField,
          registrationCityLayout, registrationCountryField, registrationCountryLayout,
          registrationPostalCodeField, registrationPostalCodeLayout, registrationProvinceField,
          registrationProvinceLayout, registrationShowRoute, registrationStreetField,
          registrationStreetLayout, residenceAddressField, residenceAddressLayout,
          residenceCityField, residenceCityLayout, residenceCountryField, residenceCountryLayout,
          residencePostalCodeField, residencePostalCodeLayout, residenceProvinceField,
          residenceProvinceLayout, residenceShowRoute, residenceStreetField, residenceStreetLayout,
          rightsDocInfoField, rightsDocInfoLayout, rightsField, rightsLayout, rightsSpinner,
          saveAddressEdit, saveContactEdit, saveEdit, saveEmployerEdit, saveOptionalEdit,
          saveRegAddressEdit, secondNameEdit, secondNameField, secondNameLayout, sexField,
          sexLayout, sexSpinner, streetRegEdit, streetResEdit, supervisorAddressField,
          supervisorAddressLayout, supervisorBirthdateField, supervisorBirthdateLayout,
          supervisorIdentityField, supervisorIdentityLayout, supervisorLayout,
          supervisorNameSurnameField, supervisorPeselField, supervisorPeselLayout, supervisorTitField,
          surnameEdit, surnameField, surnameLayout);
    }
    // Reached only through a break, with id holding the first id not found. getResourceName
    // returns the full name in package:type/entry form, and throws Resources.NotFoundException if
    // id is not a valid resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException whose message ends with that full
    // resource name, for example one ending in id/emailTitle when that lookup failed first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
