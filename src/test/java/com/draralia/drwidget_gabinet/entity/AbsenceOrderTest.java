/*
 * Builds one absence from server JSON and three visits, mixes them in a list of VisitElement and
 * checks that Collections.sort places the absence by its start hour among the visits. It also
 * checks that the parsed start and end times come back zero-padded with seconds.
 */
package com.draralia.drwidget_gabinet.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.draralia.drwidget_gabinet.model.JSONObjectUtils;
import com.draralia.drwidget_gabinet.utils.Globals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A one-day absence sorts between the day's visits by its start hour, as the visit list merges
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsenceOrderTest {

    @Test
    public void absenceSortsAmongVisitsByTime() throws Exception {
        Globals globals = (Globals) RuntimeEnvironment.getApplication();
        // The absence runs from 9:15 to 10:00 on the date it is read for, so sorted it must fall
        // after the 08:30 visit and before the 11:00 one.
        Absence absence = JSONObjectUtils.createAbsenceFromJson(globals, globals, "test", new JSONObject(
                "{\"id\": 4, \"valid_from\": \"2024-05-06\", \"valid_to\": \"2024-05-06\", \"start\": \"9:15\","
                        + " \"end\": \"10:00\", \"person\": 7, \"doctor_name\": \"Jan Kowalski\"}"), "2024-05-06");
        Visit early = visitAt(1, "08:30");
        Visit late = visitAt(2, "11:00");
        Visit noon = visitAt(3, "12:00");

        // The latest visit goes in first and the absence last, so a sort that kept the insertion
        // order would fail every position check below.
        ArrayList<VisitElement> elements = new ArrayList<>();
        elements.add(noon);
        elements.add(late);
        elements.add(early);
        elements.add(absence);
        Collections.sort(elements);

        assertSame(early, elements.get(0));
        assertSame(absence, elements.get(1));
        assertSame(late, elements.get(2));
        assertSame(noon, elements.get(3));
        assertEquals("09:15:00", absence.getStartTime());
        assertEquals("10:00:00", absence.getEndTime());
    }

    private static Visit visitAt(int id, String timeFrom) {
        Visit visit = new Visit();
        visit.setVisitId(id);
        visit.setTimeFrom(timeFrom);
        visit.setTimeToCompare(timeFrom);
        return visit;
    }
}
