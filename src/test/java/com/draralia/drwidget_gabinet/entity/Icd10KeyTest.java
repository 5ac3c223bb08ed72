package com.draralia.drwidget_gabinet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Icd10States;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * A diagnosis from the search is the same map key as the one the visit details (or a template's
 * recognition) brought, as the ICD-10 list toggles it.
 */
@RunWith(RobolectricTestRunner.class)
public class Icd10KeyTest {

    @Test
    public void sameDiagnosisFromSearchAndDetailsIsOneKey() throws Exception {
        // As GetVisitDetails fills it: every field.
        Icd10 fromDetails = new Icd10();
        fromDetails.setId(501);
        fromDetails.setCode("J06.9");
        fromDetails.setDescription("Ostre zakażenie górnych dróg oddechowych");
        fromDetails.setDescription2("nieokreślone");
        fromDetails.setNameLatin("Infectio acuta");
        HashMap<Icd10, Icd10States> recognitions = new HashMap<>();
        recognitions.put(fromDetails, Icd10States.MAIN_NO_CHRONIC);

        // The search gives [id, descr, code] only.
        Icd10 fromSearch = JSONObjectUtils.createIcd10FromJson(new JSONArray("[501, \"Ostre zakażenie\", \"J06.9\"]"));
        assertTrue(recognitions.containsKey(fromSearch));
        Icd10 other = JSONObjectUtils.createIcd10FromJson(new JSONArray("[502, \"Grypa\", \"J11\"]"));
        assertFalse(recognitions.containsKey(other));

        // A recognition that went through a Parcel (Icd10 is Serializable) still finds its entry.
        Recognition recognition = new Recognition();
        recognition.setIcd10(fromSearch);
        recognition.setState(Icd10States.MAIN_NO_CHRONIC);
        recognition.setVisitId(1);
        Parcel parcel = Parcel.obtain();
        recognition.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Recognition copy = Recognition.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        recognitions.put(copy.getIcd10(), Icd10States.ASSOCIATE_CHRONIC);
        assertEquals(1, recognitions.size());
        assertEquals(Icd10States.ASSOCIATE_CHRONIC, recognitions.remove(fromSearch));
        assertTrue(recognitions.isEmpty());
    }
}
