/*
 * Models a patient record and carries it between screens as a Parcelable, where the Parcel
 * constructor and writeToParcel must list the same fields in the same order. The three address
 * getters fill their Address fields lazily: on first use they call preparePatientAddress, which
 * builds the request URL from Globals and blocks on GetAddress, and they keep what it returns. The
 * age code turns dateOfBirth or, failing that, the PESEL into year, month and day and counts whole
 * years against the device clock. That age feeds the Polish year word and the header built by
 * createPatientTitleLayout. Equality and hashing use only id.
 */
package com.draralia.drwidget_gabinet.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralia.drwidget_gabinet.R;
import com.draralia.drwidget_gabinet.model.patients.GetAddress;
import com.draralia.drwidget_gabinet.utils.GabinetValues;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.Urls;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A patient, or a patient's supervisor. Two patients are equal when their ids are, so the same
 * patient fetched twice (paging, search) counts once. Every field travels through a Parcel, because
 * the add-patient steps hand the object on in a Bundle.
 */
public class Patient implements Parcelable {
    //region Private fields:
    private int id;
    private String patientUri;
    private String name;
    private String surname;
    private String secondName;
    private String maidenName;
    private String birthPlace;
    private String dateOfBirth;
    private String sex;
    private String pesel;
    private String nfz;
    private String rights;
    private String rightsDocumentInfo;
    private String email;
    private String telephone;
    private String alterTelephone;
    private Country country;
    private String identityNum;
    private IdentityDocumentType identityType;
    private String internalCardId;
    private String bloodType;
    private boolean refugee;
    private String employerName;
    private String employerNip;
    private String employerAddressUrl;
    private String occupation;
    private String occupationCode;
    /**
     * Defaults to true, so a patient built with the empty constructor counts as active and is not
     * greyed in createPatientTitleLayout until setActive(false) is called.
     */
    private boolean active = true;
    private boolean dataProcessingAgreement;
    private boolean iceAuthSigned;
    private boolean notificationSms;
    private boolean notificationEmail;
    /**
     * Held as a full Patient and parcelled recursively inside this one, so a supervisor's own
     * supervisor travels too.
     */
    private Patient supervisor;
    /**
     * Person id of a supervisor that is an existing record; 0 when it is described in full.
     */
    private long person;
    private String registrationAddressUrl;
    private String residenceAddressUrl;
    private Address registrationAddress;
    private Address residenceAddress;
    private Address employerAddress;
    private boolean foreigner;
    private boolean homeless;
    private boolean sameAddress;
    private String photoUri;
    /**
     * Created at declaration, so the Parcel constructor's readTypedList has a list to fill and
     * getPatientDocuments never returns null.
     */
    private ArrayList<Document> patientDocuments = new ArrayList<>();
    //endregion

    //region Constructors and CREATOR:
    public Patient() {
    }

    /**
     * Reads the fields in writeToParcel's order.
     */
    public Patient(Parcel in) {
        // id must stay first both here and in writeToParcel. Every read consumes the next slot, so
        // a new field must be added at the same position on both sides.
        id = in.readInt();
        patientUri = in.readString();
        name = in.readString();
        surname = in.readString();
        secondName = in.readString();
        maidenName = in.readString();
        birthPlace = in.readString();
        dateOfBirth = in.readString();
        sex = in.readString();
        pesel = in.readString();
        nfz = in.readString();
        rights = in.readString();
        rightsDocumentInfo = in.readString();
        email = in.readString();
        telephone = in.readString();
        alterTelephone = in.readString();
        String countryName = in.readString();
        // Enums travel as their constant names, and a null name maps back to a null field. valueOf
        // throws IllegalArgumentException for a name with no matching constant.
        country = countryName == null ? null : Country.valueOf(countryName);
        identityNum = in.readString();
        String identityTypeName = in.readString();
        identityType = identityTypeName == null ? null : IdentityDocumentType.valueOf(identityTypeName);
        internalCardId = in.readString();
        bloodType = in.readString();
        // Booleans travel as one byte each: 1 for true, 0 for false.
        refugee = in.readByte() != 0;
        employerName = in.readString();
        employerNip = in.readString();
        employerAddressUrl = in.readString();
        occupation = in.readString();
        occupationCode = in.readString();
        active = in.readByte() != 0;
        dataProcessingAgreement = in.readByte() != 0;
        iceAuthSigned = in.readByte() != 0;
        notificationSms = in.readByte() != 0;
        notificationEmail = in.readByte() != 0;
        // The Patient class loader lets readParcelable find this class's CREATOR for the nested
        // supervisor. A null written for a missing supervisor reads back as null.
        supervisor = in.readParcelable(Patient.class.getClassLoader());
        person = in.readLong();
        registrationAddressUrl = in.readString();
        residenceAddressUrl = in.readString();
        // An address that was never fetched is written as null and comes back null, so the lazy
        // getter on the receiving side fetches it when a URL is present.
        registrationAddress = in.readParcelable(Address.class.getClassLoader());
        residenceAddress = in.readParcelable(Address.class.getClassLoader());
        employerAddress = in.readParcelable(Address.class.getClassLoader());
        foreigner = in.readByte() != 0;
        homeless = in.readByte() != 0;
        sameAddress = in.readByte() != 0;
        photoUri = in.readString();
        // readTypedList fills, in place, the list created by the field initializer, using
        // Document.CREATOR for each item.
        in.readTypedList(patientDocuments, Document.CREATOR);
    }

    public static final Creator<Patient> CREATOR = new Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel in) {
            return new Patient(in);
        }

        @Override
        public Patient[] newArray(int size) {
            return new Patient[size];
        }
    };
    //endregion

    //region Addresses:

    /**
     * The stored registration address; when there is none, it is fetched once from
     * registrationAddressUrl and kept. Null without a URL or when the fetch fails.
     */
    public Address getRegistrationAddress(Context context, Globals globals) {
        // Only a null field triggers a fetch. A failed fetch stores null again, so the next call
        // retries the request rather than remembering the failure.
        if (registrationAddress == null) {
            registrationAddress = preparePatientAddress(registrationAddressUrl, context, globals, null);
        }
        return registrationAddress;
    }

    public Address getResidenceAddress(Context context, Globals globals) {
        // Same lazy fetch-and-keep as the registration address, using residenceAddressUrl.
        if (residenceAddress == null) {
            residenceAddress = preparePatientAddress(residenceAddressUrl, context, globals, null);
        }
        return residenceAddress;
    }

    public Address getEmployerAddress(Context context, Globals globals) {
        // Same lazy fetch-and-keep, using employerAddressUrl.
        if (employerAddress == null) {
            employerAddress = preparePatientAddress(employerAddressUrl, context, globals, null);
        }
        return employerAddress;
    }

    /**
     * Downloads the address behind an address path such as "/secure/api/mobile/address/42/",
     * blocking until GetAddress is done. addressToFind is the caller's text of the address for the
     * map and plays no part in the request. Returns null for an empty path, without a token, or
     * when the download fails (GetAddress reports that itself).
     */
    public Address preparePatientAddress(String addressUrl, Context context, Globals globals, String addressToFind) {
        // Each guard returns before the URL is built, so no request is made without both a path
        // and a token.
        if (addressUrl == null || addressUrl.isEmpty() || globals == null || globals.getToken() == null) {
            return null;
        }
        // The base comes from Urls.chooseProperlyCore for the production flag. The address path
        // and the token then replace their placeholders in the PATIENTS_ADDRESS_URL template.
        String url = String.format("%s%s", Urls.chooseProperlyCore(globals.isProd()),
                Urls.PATIENTS_ADDRESS_URL.replace(Urls.ADDRESS_VALUE, addressUrl).replace(Urls.TOKEN_VALUE, globals.getToken()));
        // A new GetAddress is created for each call and given
        // GabinetValues.TIMEOUT_VALUE_IN_MILLIS as its timeout. Its result, null included, is
        // returned as it is.
        return new GetAddress(context, globals).startSync(url, GabinetValues.TIMEOUT_VALUE_IN_MILLIS);
    }

    /**
     * Setting an address here skips the fetch. Setting null makes the next getter call fetch
     * again.
     */
    public void setRegistrationAddress(Address registrationAddress) {
        this.registrationAddress = registrationAddress;
    }

    public void setResidenceAddress(Address residenceAddress) {
        this.residenceAddress = residenceAddress;
    }
    //endregion

    //region Age and title:

    /**
     * Age in whole years from the date of birth ("yyyy-MM-dd"), else from the PESEL; -1 when
     * neither gives a date.
     */
    public int getAge() {
        // dateOfBirth wins whenever it parses. The PESEL is consulted only when the date is
        // missing or does not start in yyyy-MM-dd form.
        int[] date = parseDate(dateOfBirth);
        if (date == null) {
            date = dateFromPesel(pesel);
        }
        if (date == null) {
            return -1;
        }
        // The current date comes from the device clock in the default time zone.
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - date[0];
        // Calendar.MONTH counts from 0, so 1 is added to compare it with the 1-based parsed month.
        int month = today.get(Calendar.MONTH) + 1;
        // The year difference drops by one while this year's birthday is still ahead. On
        // 2024-03-10, a birth date of 2000-05-20 gives 24 and then 23, while 2000-03-10 keeps 24.
        if (month < date[1] || (month == date[1] && today.get(Calendar.DAY_OF_MONTH) < date[2])) {
            age--;
        }
        // A birth date after today gives a negative count, which is reported as unknown (-1).
        return age < 0 ? -1 : age;
    }

    /**
     * The age with the Polish word for years: "1 rok", "3 lata", "5 lat", "22 lata". Empty when the
     * age is unknown.
     */
    public String getAgeWithYearsText(Context context) {
        int age = getAge();
        if (age < 0) {
            return "";
        }
        int word;
        // Only exactly 1 takes the singular word; 21 and 31 fall through to the last branch.
        if (age == 1) {
            word = R.string.oneYear;
        } else if (age % 10 >= 2 && age % 10 <= 4 && (age % 100 < 12 || age % 100 > 14)) {
            word = R.string.yearM;
        } else {
            word = R.string.yearD;
        }
        return String.format("%d %s", age, context.getString(word));
    }

    /**
     * Fills a screen's patient header as the patient list row does: "surname name", the PESEL and
     * the age in parentheses (hidden when unknown); an inactive patient is greyed.
     */
    public void createPatientTitleLayout(Context context, RelativeLayout titleLayout, TextView nameView, TextView peselView,
            TextView ageView) {
        // Makes the header visible every time, even if it was hidden before.
        titleLayout.setVisibility(View.VISIBLE);
        nameView.setText(String.format("%s %s", surname, name));
        peselView.setText(pesel);
        // Name and PESEL share one colour chosen from active; the age view keeps its own colour.
        int color = ContextCompat.getColor(context, active ? R.color.patient_text_color : R.color.inactive_gray);
        nameView.setTextColor(color);
        peselView.setTextColor(color);
        // An unknown age clears the text and removes the view from layout with GONE, so no empty
        // parentheses appear.
        if (getAge() != -1) {
            ageView.setText(String.format("(%s)", getAgeWithYearsText(context)));
            ageView.setVisibility(View.VISIBLE);
        } else {
            ageView.setText("");
            ageView.setVisibility(View.GONE);
        }
    }

    private static int[] parseDate(String date) {
        // The pattern accepts anything after the first ten characters, so a date-time such as
        // 1990-05-12T08:00:00 parses as 1990-05-12. The digits are only checked for shape, not as
        // a calendar date.
        if (date == null || !date.matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return null;
        }
        // Substrings 0-4, 5-7 and 8-10 step over the two dashes.
        return new int[]{Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(5, 7)),
                Integer.parseInt(date.substring(8, 10))};
    }

    /**
     * A PESEL holds the date as YYMMDD, with 20, 40, 60 or 80 added to the month for the 2000s,
     * 2100s, 2200s and 1800s.
     */
    private static int[] dateFromPesel(String pesel) {
        if (pesel == null || !pesel.matches("\\d{11}")) {
            return null;
        }
        // Year, month and day are the first six digits, taken as two-digit pairs; the remaining
        // five digits play no part.
        int year = Integer.parseInt(pesel.substring(0, 2));
        int month = Integer.parseInt(pesel.substring(2, 4));
        int day = Integer.parseInt(pesel.substring(4, 6));
        // Month digits 27 give 1900 + (27 / 20) * 100 = 2000 and month 27 % 20 = 7, so 02270812345
        // yields 2002-07-08. Month digits 05 give 1900 and month 5, and 85 takes the 1800 branch
        // with month 5.
        int century = month > 80 ? 1800 : 1900 + (month / 20) * 100;
        month = month % 20;
        // Only ranges are checked here: month 1 to 12 and day 1 to 31, without the month's length.
        // Month digits 80 give month 0 and return null.
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return null;
        }
        return new int[]{century + year, month, day};
    }
    //endregion

    //region Getters and Setters:

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPatientUri() {
        return patientUri;
    }

    public void setPatientUri(String patientUri) {
        this.patientUri = patientUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getSecondName() {
        return secondName;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public String getMaidenName() {
        return maidenName;
    }

    public void setMaidenName(String maidenName) {
        this.maidenName = maidenName;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public void setBirthPlace(String birthPlace) {
        this.birthPlace = birthPlace;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPesel() {
        return pesel;
    }

    public void setPesel(String pesel) {
        this.pesel = pesel;
    }

    public String getNfz() {
        return nfz;
    }

    public void setNfz(String nfz) {
        this.nfz = nfz;
    }

    public String getRights() {
        return rights;
    }

    public void setRights(String rights) {
        this.rights = rights;
    }

    public String getRightsDocumentInfo() {
        return rightsDocumentInfo;
    }

    public void setRightsDocumentInfo(String rightsDocumentInfo) {
        this.rightsDocumentInfo = rightsDocumentInfo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAlterTelephone() {
        return alterTelephone;
    }

    public void setAlterTelephone(String alterTelephone) {
        this.alterTelephone = alterTelephone;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public IdentityDocumentType getIdentityType() {
        return identityType;
    }

    public void setIdentityType(IdentityDocumentType identityType) {
        this.identityType = identityType;
    }

    public String getInternalCardId() {
        return internalCardId;
    }

    public void setInternalCardId(String internalCardId) {
        this.internalCardId = internalCardId;
    }

    public String getBloodType() {
        return bloodType;
    }

    public void setBloodType(String bloodType) {
        this.bloodType = bloodType;
    }

    public boolean isRefugee() {
        return refugee;
    }

    public void setRefugee(boolean refugee) {
        this.refugee = refugee;
    }

    public String getEmployerName() {
        return employerName;
    }

    public void setEmployerName(String employerName) {
        this.employerName = employerName;
    }

    public String getEmployerNip() {
        return employerNip;
    }

    public void setEmployerNip(String employerNip) {
        this.employerNip = employerNip;
    }

    public String getEmployerAddressUrl() {
        return employerAddressUrl;
    }

    public void setEmployerAddressUrl(String employerAddressUrl) {
        this.employerAddressUrl = employerAddressUrl;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOccupationCode() {
        return occupationCode;
    }

    public void setOccupationCode(String occupationCode) {
        this.occupationCode = occupationCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isDataProcessingAgreement() {
        return dataProcessingAgreement;
    }

    public void setDataProcessingAgreement(boolean dataProcessingAgreement) {
        this.dataProcessingAgreement = dataProcessingAgreement;
    }

    public boolean isIceAuthSigned() {
        return iceAuthSigned;
    }

    public void setIceAuthSigned(boolean iceAuthSigned) {
        this.iceAuthSigned = iceAuthSigned;
    }

    public boolean isNotificationSms() {
        return notificationSms;
    }

    public void setNotificationSms(boolean notificationSms) {
        this.notificationSms = notificationSms;
    }

    public boolean isNotificationEmail() {
        return notificationEmail;
    }

    public void setNotificationEmail(boolean notificationEmail) {
        this.notificationEmail = notificationEmail;
    }

    public Patient getSupervisor() {
        return supervisor;
    }

    public void setSupervisor(Patient supervisor) {
        this.supervisor = supervisor;
    }

    public long getPerson() {
        return person;
    }

    public void setPerson(long person) {
        this.person = person;
    }

    public String getRegistrationAddressUrl() {
        return registrationAddressUrl;
    }

    public void setRegistrationAddressUrl(String registrationAddressUrl) {
        this.registrationAddressUrl = registrationAddressUrl;
    }

    public String getResidenceAddressUrl() {
        return residenceAddressUrl;
    }

    public void setResidenceAddressUrl(String residenceAddressUrl) {
        this.residenceAddressUrl = residenceAddressUrl;
    }

    public boolean isForeigner() {
        return foreigner;
    }

    public void setForeigner(boolean foreigner) {
        this.foreigner = foreigner;
    }

    public boolean isHomeless() {
        return homeless;
    }

    public void setHomeless(boolean homeless) {
        this.homeless = homeless;
    }

    public boolean isSameAddress() {
        return sameAddress;
    }

    public void setSameAddress(boolean sameAddress) {
        this.sameAddress = sameAddress;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * The live list of the patient's documents; never null.
     */
    public ArrayList<Document> getPatientDocuments() {
        return patientDocuments;
    }
    //endregion

    //region Override methods:

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // Only id is compared, so two copies with the same id but different edited fields are
        // equal. Patients still at the default id 0 are all equal to one another.
        return id == ((Patient) o).id;
    }

    @Override
    public int hashCode() {
        // The id itself is the hash, which agrees with equals.
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must mirror the Parcel constructor field by field, and so must the
        // types: the int id, the long person and a byte for each boolean.
        dest.writeInt(id);
        dest.writeString(patientUri);
        dest.writeString(name);
        dest.writeString(surname);
        dest.writeString(secondName);
        dest.writeString(maidenName);
        dest.writeString(birthPlace);
        dest.writeString(dateOfBirth);
        dest.writeString(sex);
        dest.writeString(pesel);
        dest.writeString(nfz);
        dest.writeString(rights);
        dest.writeString(rightsDocumentInfo);
        dest.writeString(email);
        dest.writeString(telephone);
        dest.writeString(alterTelephone);
        // Enums are written with name(), and a null enum as a null string, which the constructor
        // turns back through valueOf.
        dest.writeString(country == null ? null : country.name());
        dest.writeString(identityNum);
        dest.writeString(identityType == null ? null : identityType.name());
        dest.writeString(internalCardId);
        dest.writeString(bloodType);
        dest.writeByte((byte) (refugee ? 1 : 0));
        dest.writeString(employerName);
        dest.writeString(employerNip);
        dest.writeString(employerAddressUrl);
        dest.writeString(occupation);
        dest.writeString(occupationCode);
        dest.writeByte((byte) (active ? 1 : 0));
        dest.writeByte((byte) (dataProcessingAgreement ? 1 : 0));
        dest.writeByte((byte) (iceAuthSigned ? 1 : 0));
        dest.writeByte((byte) (notificationSms ? 1 : 0));
        dest.writeByte((byte) (notificationEmail ? 1 : 0));
        // writeParcelable also records the class name, so null is allowed and the reader needs a
        // class loader to find the CREATOR.
        dest.writeParcelable(supervisor, flags);
        dest.writeLong(person);
        dest.writeString(registrationAddressUrl);
        dest.writeString(residenceAddressUrl);
        dest.writeParcelable(registrationAddress, flags);
        dest.writeParcelable(residenceAddress, flags);
        dest.writeParcelable(employerAddress, flags);
        dest.writeByte((byte) (foreigner ? 1 : 0));
        dest.writeByte((byte) (homeless ? 1 : 0));
        dest.writeByte((byte) (sameAddress ? 1 : 0));
        dest.writeString(photoUri);
        // Documents go last, each written through its own writeToParcel, to be read back by
        // readTypedList with Document.CREATOR.
        dest.writeTypedList(patientDocuments);
    }
    //endregion
}
