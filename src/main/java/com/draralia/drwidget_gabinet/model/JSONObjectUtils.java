/*
 * Builds app entity objects (Patient, Address, Icd10, Absence) from org.json values returned by
 * the mobile API. Each static factory creates a new entity and copies fields into it one at a
 * time, mostly through JsonUtils getters that receive the Globals, the Context and the caller's
 * class name. Keys that may be absent are checked with has() first. The two full patient factories
 * share createSupervisorFromJson for a nested supervisor, and the address-aware patient factory
 * also calls createAddressFromJson for embedded addresses. Absences are clipped to one displayed
 * day: facility opening hours from VisitTilesView fill the missing ends, and time strings are
 * padded toward an hours, minutes and seconds form.
 */
package com.draralia.drwidget_gabinet.model;

import android.content.Context;

import com.weldanor.utils.Utils;
import com.draralia.drwidget_gabinet.entity.Absence;
import com.draralia.drwidget_gabinet.entity.Address;
import com.draralia.drwidget_gabinet.entity.Country;
import com.draralia.drwidget_gabinet.entity.Icd10;
import com.draralia.drwidget_gabinet.entity.IdentityDocumentType;
import com.draralia.drwidget_gabinet.entity.Patient;
import com.draralia.drwidget_gabinet.utils.Globals;
import com.draralia.drwidget_gabinet.utils.JsonUtils;
import com.draralia.drwidget_gabinet.utils.Urls;
import com.draralia.drwidget_gabinet.views.VisitTilesView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder of static factories; nothing is kept between calls, so each call returns a new
 * entity built only from its arguments.
 */
public class JSONObjectUtils {

    /**
     * Maps a full patient payload in which addresses arrive as reference strings, not nested
     * objects, so the registration, residence and employer address values are stored unchanged as
     * URLs. The declared JSONException can only come from reading the supervisor, which must be a
     * JSON object when present and not null.
     */
    public static Patient createPatientFromJson(Globals globals, Context activity, String className, JSONObject object)
            throws JSONException {
        Patient patient = new Patient();
        // Country is optional; when the key is absent the Patient keeps whatever country it had
        // after construction.
        if (object.has("country")) {
            patient.setCountry(Country.getCountryFromCode(JsonUtils.getString(globals, activity, className, object,
                    "country")));
        }
        // Unguarded keys are passed straight to JsonUtils, so how a missing key is handled depends
        // on that helper rather than on this method.
        patient.setDateOfBirth(JsonUtils.getString(globals, activity, className, object, "date_of_birth"));
        patient.setEmail(JsonUtils.getString(globals, activity, className, object, "email"));
        patient.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        // Must follow setId: the URI is built by putting the parsed id into the ##PATIENT_ID##
        // placeholder, so moving this line earlier would embed an id that has not been read yet.
        patient.setPatientUri(Urls.PATIENT_API_FRAGMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
        patient.setMaidenName(JsonUtils.getString(globals, activity, className, object, "maiden_name"));
        patient.setBirthPlace(JsonUtils.getString(globals, activity, className, object, "place_of_birth"));
        patient.setName(JsonUtils.getString(globals, activity, className, object, "name"));
        patient.setNfz(JsonUtils.getString(globals, activity, className, object, "nfz"));
        patient.setPesel(JsonUtils.getString(globals, activity, className, object, "pesel"));
        patient.setRegistrationAddressUrl(JsonUtils.getString(globals, activity, className, object,
                "registration_address"));
        patient.setResidenceAddressUrl(JsonUtils.getString(globals, activity, className, object, "residence_address"));
        patient.setSecondName(JsonUtils.getString(globals, activity, className, object, "second_name"));
        patient.setSex(JsonUtils.getString(globals, activity, className, object, "sex"));
        // Both checks are needed, because has() alone is true for an explicit JSON null, and
        // getJSONObject on that value would throw JSONException.
        if (object.has("supervisor") && !object.get("supervisor").equals(JSONObject.NULL)) {
            patient.setSupervisor(createSupervisorFromJson(globals, activity, className, object.getJSONObject("supervisor")));
        }
        patient.setSurname(JsonUtils.getString(globals, activity, className, object, "surname"));
        patient.setTelephone(JsonUtils.getString(globals, activity, className, object, "telephone"));
        patient.setAlterTelephone(JsonUtils.getString(globals, activity, className, object, "second_telephone"));
        patient.setRights(JsonUtils.getString(globals, activity, className, object, "rights"));
        patient.setNotificationSms(JsonUtils.getBoolean(globals, activity, className, object, "notification_sms"));
        patient.setNotificationEmail(JsonUtils.getBoolean(globals, activity, className, object, "notification_email"));
        // These calls pass explicit fallbacks to the default-taking overload: true for active and
        // false for the data processing agreement.
        patient.setActive(JsonUtils.getBoolean(globals, activity, className, object, "active", true));
        patient.setDataProcessingAgreement(JsonUtils.getBoolean(globals, activity, className, object, "data_processing_agreement", false));
        // A JSON null here leaves the Patient's own ice-auth value untouched instead of applying
        // the false fallback.
        if (object.has("is_ice_auth_signed") && !object.isNull("is_ice_auth_signed")) {
            patient.setIceAuthSigned(JsonUtils.getBoolean(globals, activity, className, object, "is_ice_auth_signed", false));
        }
        // From here on the keys are optional: each setter runs only when its key is present, so
        // payloads without them leave those fields at their defaults.
        if (object.has("identity_num")) {
            patient.setIdentityNum(JsonUtils.getString(globals,  activity,  className,  object,  "identity_num"));
        }
        if (object.has("identity_type")) {
            patient.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals,  activity,  className, object,  "identity_type")));
        }
        patient.setRightsDocumentInfo(JsonUtils.getString(globals,  activity,  className, object,  "rights_document_info"));
        if (object.has("internal_card_id")) {
            patient.setInternalCardId(JsonUtils.getString(globals,  activity,  className,  object,  "internal_card_id"));
        }
        if (object.has("blood_type")) {
            patient.setBloodType(JsonUtils.getString(globals,  activity,  className,  object,  "blood_type"));
        }
        if (object.has("is_refugee")) {
            patient.setRefugee(JsonUtils.getBoolean(globals,  activity,  className, object, "is_refugee"));
        }
        if (object.has("employer_name")) {
            patient.setEmployerName(JsonUtils.getString(globals,  activity,  className,  object,  "employer_name"));
        }
        if (object.has("employer_nip")) {
            patient.setEmployerNip(JsonUtils.getString(globals,  activity,  className,  object,  "employer_nip"));
        }
        if (object.has("employer_address")) {
            patient.setEmployerAddressUrl(JsonUtils.getString(globals,  activity,  className,  object,  "employer_address"));
        }
        if (object.has("occupation")) {
            patient.setOccupation(JsonUtils.getString(globals,  activity,  className,  object,  "occupation"));
        }
        if (object.has("occupation_code")) {
            patient.setOccupationCode(JsonUtils.getString(globals,  activity,  className,  object,  "occupation_code"));
        }
        return patient;
    }

    /**
     * Lighter mapping that fills only country, id, URI, name, pesel, surname and telephone, and
     * declares no JSONException.
     */
    public static Patient createShortPatientFromJson(final Globals globals, final Context activity, String className,
            JSONObject object) {
        Patient patient = new Patient();
        if (object.has("country")) {
            patient.setCountry(Country.getCountryFromCode(JsonUtils.getString(globals, activity, className, object,
                    "country")));
        }
        patient.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        patient.setPatientUri(Urls.PATIENT_API_FRAGMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
        patient.setName(JsonUtils.getString(globals, activity, className, object, "name"));
        patient.setPesel(JsonUtils.getString(globals, activity, className, object, "pesel"));
        patient.setSurname(JsonUtils.getString(globals, activity, className, object, "surname"));
        // Telephone is read from the telephone_prettify key, not from telephone as in the full
        // mappings.
        patient.setTelephone(JsonUtils.getString(globals, activity, className, object, "telephone_prettify"));
        return patient;
    }

    /**
     * Builds the nested supervisor as a Patient that carries only identity fields, an address URL
     * and an optional person id; both full patient factories use it.
     */
    private static Patient createSupervisorFromJson(Globals globals, Context activity, String className,
            JSONObject object) {
        Patient supervisor = new Patient();
        supervisor.setDateOfBirth(JsonUtils.getString(globals, activity, className, object, "date_of_birth"));
        supervisor.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        supervisor.setName(JsonUtils.getString(globals, activity, className, object, "name"));
        supervisor.setPesel(JsonUtils.getString(globals, activity, className, object, "pesel"));
        supervisor.setSurname(JsonUtils.getString(globals, activity, className, object, "surname"));
        if (object.has("identity_num")) {
            supervisor.setIdentityNum(JsonUtils.getString(globals,  activity,  className,  object,  "identity_num"));
        }
        if (object.has("identity_type")) {
            supervisor.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals,  activity,
                    className, object,  "identity_type")));
        }
        if (object.has("address")) {
            String address = JsonUtils.getString(globals,  activity,  className,  object,  "address");
            // The address may arrive either as a full API path or as a bare id. A path is kept as
            // it is, while a bare value such as 42 becomes /secure/api/mobile/address/42/.
            if (address.contains("/secure/api/mobile/address")) {
                supervisor.setRegistrationAddressUrl(address);
            } else {
                supervisor.setRegistrationAddressUrl(String.format(Utils.PL, "/secure/api/mobile/address/%s/", address));
            }
        }
        // person is read as a long only when the key is present and not JSON null; otherwise the
        // supervisor's person stays unset.
        if (object.has("person")
                && !object.isNull("person")) {
            supervisor.setPerson(JsonUtils.getLong(globals,  activity,  className,  object,
                    "person"));
        }
        return supervisor;
    }

    /**
     * Variant for payloads with nested address objects. Both residence_address and
     * registration_address are required and must be JSON objects; otherwise getJSONObject throws
     * JSONException before any other field is read.
     */
    public static Patient createPatientWithAddressFromJson(Globals globals, Context activity, String className, JSONObject object) throws JSONException {
        Patient patient = new Patient();
        patient.setResidenceAddress(createAddressFromJson(globals, activity, className, object.getJSONObject("residence_address")));
        patient.setRegistrationAddress(createAddressFromJson(globals, activity, className, object.getJSONObject("registration_address")));
        patient.setDateOfBirth(JsonUtils.getString(globals, activity, className, object, "date_of_birth"));
        patient.setEmail(JsonUtils.getString(globals, activity, className, object, "email"));
        patient.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        patient.setPatientUri(Urls.PATIENT_API_FRAGMENT.replace("##PATIENT_ID##", String.valueOf(patient.getId())));
        patient.setMaidenName(JsonUtils.getString(globals, activity, className, object, "maiden_name"));
        patient.setBirthPlace(JsonUtils.getString(globals, activity, className, object, "place_of_birth"));
        patient.setName(JsonUtils.getString(globals, activity, className, object, "name"));
        patient.setNfz(JsonUtils.getString(globals, activity, className, object, "nfz"));
        patient.setPesel(JsonUtils.getString(globals, activity, className, object, "pesel"));
        // Once the nested addresses are set, their ids are turned back into address URLs, so this
        // Patient gets URL fields like one built by createPatientFromJson. The null check covers
        // the getter returning no address.
        Address address = patient.getRegistrationAddress(activity, globals);
        if (address != null) {
            patient.setRegistrationAddressUrl(String.format(Utils.PL, "/secure/api/mobile/address/%d/",
                    address.getId()));
        }
        address = patient.getResidenceAddress(activity, globals);
        if (address != null) {
            // Here the country comes from the residence address code, not from a top-level country
            // key, so without a residence address the country is left unchanged.
            patient.setCountry(Country.getCountryFromCode(address.getCountry()));
            patient.setResidenceAddressUrl(String.format(Utils.PL, "/secure/api/mobile/address/%d/",
                    address.getId()));
        }
        patient.setSecondName(JsonUtils.getString(globals, activity, className, object, "second_name"));
        patient.setSex(JsonUtils.getString(globals, activity, className, object, "sex"));
        // Same null handling as in createPatientFromJson: a JSON null supervisor is skipped rather
        // than passed to getJSONObject.
        if (object.has("supervisor") && !object.get("supervisor").equals(JSONObject.NULL)) {
            patient.setSupervisor(createSupervisorFromJson(globals, activity, className, object.getJSONObject("supervisor")));
        }
        patient.setSurname(JsonUtils.getString(globals, activity, className, object, "surname"));
        patient.setTelephone(JsonUtils.getString(globals, activity, className, object, "telephone"));
        // Unlike createPatientFromJson, this method checks second_telephone with has() before
        // reading it.
        if (object.has("second_telephone")) {
            patient.setAlterTelephone(JsonUtils.getString(globals, activity, className, object, "second_telephone"));
        }
        patient.setRights(JsonUtils.getString(globals, activity, className, object, "rights"));
        patient.setNotificationSms(JsonUtils.getBoolean(globals, activity, className, object, "notification_sms"));
        patient.setNotificationEmail(JsonUtils.getBoolean(globals, activity, className, object, "notification_email"));
        patient.setActive(JsonUtils.getBoolean(globals, activity, className, object, "active", true));
        patient.setDataProcessingAgreement(JsonUtils.getBoolean(globals, activity, className, object, "data_processing_agreement", false));
        if (object.has("is_ice_auth_signed") && !object.isNull("is_ice_auth_signed")) {
            patient.setIceAuthSigned(JsonUtils.getBoolean(globals, activity, className, object, "is_ice_auth_signed", false));
        }
        if (object.has("identity_num"))
            patient.setIdentityNum(JsonUtils.getString(globals,  activity,  className,  object,  "identity_num"));
        if (object.has("identity_type"))
            patient.setIdentityType(IdentityDocumentType.getDocumentType(JsonUtils.getString(globals,  activity,
                    className, object,  "identity_type")));
        if (object.has("internal_card_id"))
            patient.setInternalCardId(JsonUtils.getString(globals,  activity,  className,  object,  "internal_card_id"));
        if (object.has("blood_type")) {
            patient.setBloodType(JsonUtils.getString(globals, activity, className, object, "blood_type"));
        }
        if (object.has("is_refugee")) {
            patient.setRefugee(JsonUtils.getBoolean(globals, activity, className, object, "is_refugee"));
        }
        if (object.has("employer_name")) {
            patient.setEmployerName(JsonUtils.getString(globals, activity, className, object, "employer_name"));
        }
        if (object.has("employer_nip")) {
            patient.setEmployerNip(JsonUtils.getString(globals, activity, className, object, "employer_nip"));
        }
        if (object.has("employer_address")) {
            // Differs from createPatientFromJson: the raw employer_address value is wrapped in the
            // address URL template instead of being stored as it is, so 7 becomes
            // /secure/api/mobile/address/7/.
            patient.setEmployerAddressUrl(String.format(Utils.PL, "/secure/api/mobile/address/%s/",
                    JsonUtils.getString(globals, activity, className, object, "employer_address")));
        }
        if (object.has("occupation")) {
            patient.setOccupation(JsonUtils.getString(globals, activity, className, object, "occupation"));
        }
        if (object.has("occupation_code")) {
            patient.setOccupationCode(JsonUtils.getString(globals, activity, className, object, "occupation_code"));
        }

        return patient;
    }

    /**
     * Flat copy of an address object. Country stays as the raw code string, and callers convert it
     * with Country.getCountryFromCode where they need it.
     */
    public static Address createAddressFromJson(Globals globals, Context activity, String className, JSONObject object) {
        Address address = new Address();
        address.setCity(JsonUtils.getString(globals, activity, className, object, "city"));
        address.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        address.setPostalCode(JsonUtils.getString(globals, activity, className, object, "postal_code"));
        address.setProvince(JsonUtils.getString(globals, activity, className, object, "province"));
        address.setStreet(JsonUtils.getString(globals, activity, className, object, "street"));
        address.setCountry(JsonUtils.getString(globals, activity, className, object, "country"));
        address.setFlatNumber(JsonUtils.getString(globals, activity, className, object, "flat_number"));
        address.setStreetNumber(JsonUtils.getString(globals, activity, className, object, "street_number"));
        return address;
    }

    /**
     * Reads a positional array laid out as id, description, code, for example [12, description,
     * code]. An array that is too short, or a first element that cannot be read as an int, makes
     * getInt or getString throw JSONException.
     */
    public static Icd10 createIcd10FromJson(JSONArray icdArray) throws JSONException {
        Icd10 icd10 = new Icd10();
        icd10.setId(icdArray.getInt(0));
        icd10.setDescription(icdArray.getString(1));
        icd10.setCode(icdArray.getString(2));
        return icd10;
    }

    /**
     * Returns the part of an absence that falls on displayedDate. Dates are compared as strings
     * with equals, so displayedDate must use exactly the same format as valid_from and valid_to.
     */
    public static Absence createAbsenceFromJson(Globals globals, final Context activity, String className, JSONObject object, String
            displayedDate) {
        String validFrom = JsonUtils.getString(globals, activity, className, object, "valid_from");
        String validTo = JsonUtils.getString(globals, activity, className, object, "valid_to");
        String start = JsonUtils.getString(globals, activity, className, object, "start");
        String end = JsonUtils.getString(globals, activity, className, object, "end");
        // Single-day absence: the stored start and end are used, and displayedDate plays no part.
        if (validFrom.equals(validTo)) {
            return createAbsence(globals, activity, className, object, validFrom, start, validTo, end);
        } else {
            // Multi-day absence, for example valid_from day A at 14:00 and valid_to day C at
            // 10:00. Shown on day A it runs from 14:00 to the facility end hour; on day C it runs
            // from the facility start hour to 10:00; on any other day, such as day B, it covers
            // the full facility hours.
            if (displayedDate.equals(validFrom)) {
                String endHour = VisitTilesView.getFacilityEndHour(activity);
                return createAbsence(globals, activity, className, object, displayedDate, start, displayedDate, endHour);
            } else if (displayedDate.equals(validTo)) {
                String startHour = VisitTilesView.getFacilityStartHour(activity);
                return createAbsence(globals, activity, className, object, displayedDate, startHour, displayedDate, end);
            } else {
                String startHour = VisitTilesView.getFacilityStartHour(activity);
                String endHour = VisitTilesView.getFacilityEndHour(activity);
                return createAbsence(globals, activity, className, object, displayedDate, startHour, displayedDate, endHour);
            }
        }
    }

    /**
     * Fills the Absence from the chosen date and hours. The id, doctor id and doctor name always
     * come from the JSON object, whichever branch made the call.
     */
    private static Absence createAbsence(Globals globals, Context activity, String className, JSONObject object, String
            displayedDate, String startHour, String stopDate, String stopHour) {
        Absence absence = new Absence();
        absence.setId(JsonUtils.getInt(globals, activity, className, object, "id"));
        absence.setStartDate(displayedDate);
        // The start hour is normalised once, and the same string goes to both startTime and
        // timeToCompare, so the two always match.
        startHour = prepareTimeStringIfNeeded(startHour);
        absence.setStartTime(startHour);
        absence.setTimeToCompare(startHour);
        absence.setEndDate(stopDate);
        absence.setEndTime(prepareTimeStringIfNeeded(stopHour));
        // The doctor id is read from the person key.
        absence.setDoctorId(JsonUtils.getInt(globals, activity, className, object, "person"));
        absence.setDoctorName(JsonUtils.getString(globals, activity, className, object, "doctor_name"));
        return absence;
    }

    /**
     * Pads a time toward the HH:mm:ss form by checking length only: 9:00 becomes 09:00 and then
     * 09:00:00, 09:00 becomes 09:00:00, and an 8-character value is returned unchanged.
     */
    private static String prepareTimeStringIfNeeded(String time) {
        String preparedTime = time;
        // A string shorter than 5 characters gets one leading zero; for example, 9 becomes 09 and
        // then 09:00. This step runs first, so the length test below sees the padded value.
        if (preparedTime.length() < 5) {
            preparedTime = String.format("0%s", preparedTime);
        }
        // Seconds are appended only when the value is shorter than 8 characters, so anything of 8
        // or more characters is left as it is.
        if (preparedTime.length() < 8) {
            preparedTime = String.format("%s:00", preparedTime);
        }
        return preparedTime;
    }
}
