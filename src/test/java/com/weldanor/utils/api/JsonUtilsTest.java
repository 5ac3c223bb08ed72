/*
 * Checks JsonUtils' fallbacks: a JSON null, the text "null" or a missing key give "" for strings,
 * and a missing, null or non-numeric field gives -1 for ints and longs.
 */
package com.weldanor.utils.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
// library code: it needs no app state
@Config(application = Application.class)
public class JsonUtilsTest {

    @Test
    public void missingOrNullFieldsGiveTheFallbacks() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The fixture holds each case once: a real null (empty), the four-letter string "null"
        // (text), a number (id) and a non-numeric string (word).
        JSONObject json = new JSONObject("{\"name\":\"Jan\",\"empty\":null,\"text\":\"null\",\"id\":7,\"word\":\"abc\"}");
        String url = "https://host/api";

        assertEquals("Jan", JsonUtils.getString(context, url, json, "name"));
        assertEquals("", JsonUtils.getString(context, url, json, "empty"));
        assertEquals("", JsonUtils.getString(context, url, json, "text"));
        assertEquals("", JsonUtils.getString(context, url, json, "missing"));

        assertEquals(7, JsonUtils.getInt(context, url, json, "id"));
        assertEquals(-1, JsonUtils.getInt(context, url, json, "missing"));
        // word is "abc", so the -1 shows that a value that cannot be parsed also falls back
        // instead of throwing.
        assertEquals(-1, JsonUtils.getInt(context, url, json, "word"));
        assertEquals(7L, JsonUtils.getLong(context, url, json, "id"));
        assertEquals(-1L, JsonUtils.getLong(context, url, json, "empty"));
    }
}
