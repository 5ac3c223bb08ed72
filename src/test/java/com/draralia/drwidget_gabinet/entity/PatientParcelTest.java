/*
 * Parses a patient from a patient-list JSON item, sets the fields the add-patient steps add on
 * top, passes it through AppHost.throughBundle and compares the copy with the original. The byte
 * comparison covers every field the Parcel writes. The asserts then spot-check parsed values such
 * as the derived patient URI, the mapped country and identity type, and the supervisor's address
 * path.
 */
package com.draralia.drwidget_gabinet.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.draralia.drwidget_gabinet.AppHost;
import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A patient from the patient list survives the Bundle the add-patient steps hand on.
 */
@RunWith(RobolectricTestRunner.class)
public class PatientParcelTest {

    /**
     * Holds a null second telephone, an empty rights document info, addresses given as URI paths
     * and a nested supervisor whose address is a bare id, so the parser's null, empty and
     * path-building cases all reach the Parcel.
     */
    private static final String LIST_ITEM = "{\"id\": 12, \"name\": \"Anna\", \"surname\": \"Nowak\", \"second_name\": \"Maria\","
            + " \"maiden_name\": \"Kowalska\", \"place_of_birth\": \"Kraków\", \"date_of_birth\": \"1985-03-04\", \"sex\": \"K\","
            + " \"pesel\": \"85030412345\", \"nfz\": \"06\", \"rights\": \"UBEZPIECZONY\", \"rights_document_info\": \"\","
            + " \"email\": \"anna@example.com\", \"telephone\": \"600100200\", \"second_telephone\": null, \"country\": \"DE\","
            + " \"registration_address\": \"/secure/api/mobile/address/5/\", \"residence_address\": \"/secure/api/mobile/address/6/\","
            + " \"notification_sms\": true, \"notification_email\": false, \"active\": false, \"data_processing_agreement\": true,"
            + " \"is_ice_auth_signed\": true, \"identity_type\": \"passport\", \"identity_num\": \"AB123\", \"blood_type\": \"A+\","
            + " \"is_refugee\": true, \"employer_address\": \"/secure/api/mobile/address/9/\","
            + " \"supervisor\": {\"id\": 3, \"name\": \"Jan\", \"surname\": \"Nowak\", \"pesel\": \"55010112345\","
            + " \"date_of_birth\": \"1955-01-01\", \"address\": \"44\", \"person\": 31}}";

    @Test
    public void listPatientWithWizardFieldsSurvivesTheBundle() throws Exception {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        Patient patient = JSONObjectUtils.createPatientFromJson(globals, globals, "test", new JSONObject(LIST_ITEM));
        // Fields the add-patient steps set on top of what the server sends.
        patient.setForeigner(true);
        patient.setHomeless(true);
        patient.setSameAddress(true);
        Address address = new Address();
        address.setId(6);
        address.setStreet("Długa");
        address.setStreetNumber("1");
        address.setCity("Gdańsk");
        address.setCountry("PL");
        patient.setResidenceAddress(address);
        patient.setPhotoUri("/tmp/scan.jpg");

        Patient copy = AppHost.throughBundle(patient);

        assertNotSame(patient, copy);
        // Marshalling both objects and comparing the bytes checks every field writeToParcel
        // writes, including ones no assert below names.
        assertArrayEquals(marshall(patient), marshall(copy));
        assertEquals("Nowak Anna", copy.getSurname() + " " + copy.getName());
        // The list item has no URI of its own; with id 12 the expected value is
        // /secure/api/mobile/patient/12/.
        assertEquals("/secure/api/mobile/patient/12/", copy.getPatientUri());
        assertEquals(Country.getCountryFromCode("DE"), copy.getCountry());
        assertEquals(IdentityDocumentType.PASZPORT, copy.getIdentityType());
        assertFalse(copy.isActive());
        assertTrue(copy.isIceAuthSigned() && copy.isNotificationSms() && copy.isRefugee());
        assertTrue(copy.isForeigner() && copy.isHomeless() && copy.isSameAddress());
        assertEquals(address, copy.getResidenceAddress(globals, globals));
        assertEquals("/secure/api/mobile/address/5/", copy.getRegistrationAddressUrl());
        assertEquals("Jan", copy.getSupervisor().getName());
        assertEquals(31, copy.getSupervisor().getPerson());
        // The supervisor's bare address 44 is expected back as /secure/api/mobile/address/44/.
        assertEquals("/secure/api/mobile/address/44/", copy.getSupervisor().getRegistrationAddressUrl());
        assertEquals("/tmp/scan.jpg", copy.getPhotoUri());
    }

    /**
     * Writes the patient into a fresh Parcel and returns its raw bytes; the Parcel is recycled
     * once marshall has returned them.
     */
    private static byte[] marshall(Patient patient) {
        Parcel parcel = Parcel.obtain();
        patient.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }
}
