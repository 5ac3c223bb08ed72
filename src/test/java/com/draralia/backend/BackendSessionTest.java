package com.draralia.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/** The session rules the app rests on, over HTTPS against the backend stand-in (trusted through the surefire trust store). */
public class BackendSessionTest {

    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static Object[] call(String method, String path, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL(backend.host() + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new Object[]{code, Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8))};
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> login(String user, String password, int expectedCode) throws Exception {
        Object[] r = call("POST", "/secure/o/token/", "format=json&client_id=gabinetMobAPI&client_secret=gabinetMobAPI"
                + "&grant_type=password&username=" + user + "&password=" + password + "&scope=write");
        assertEquals(expectedCode, r[0]);
        return (Map<String, Object>) r[1];
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goodPasswordGivesTokensThatIdentifyTheUserAndRefresh() throws Exception {
        Map<String, Object> t = login("lekarz", "test1234", 200);
        assertEquals(backend.word("doctorTypeName"), t.get("user_type"));
        assertTrue(((Number) t.get("expires_in")).longValue() > 0);
        Object[] me = call("GET", "/secure/api/mobile/identifyPersonByToken/?format=json&oauth_consumer_key=" + t.get("access_token"), null);
        assertEquals(200, me[0]);
        assertEquals(true, ((Map<String, Object>) me[1]).get("status"));
        assertEquals(1L, ((Map<String, Object>) me[1]).get("person_id"));

        String refresh = "format=json&client_id=gabinetMobAPI&client_secret=gabinetMobAPI&refresh_token=" + t.get("refresh_token")
                + "&grant_type=refresh_token&scope=write";
        Object[] again = call("POST", "/secure/o/token/", refresh);
        assertEquals(200, again[0]);
        // a refresh token is good once
        assertEquals(401, call("POST", "/secure/o/token/", refresh)[0]);
    }

    @Test
    public void badPasswordAndForeignTokensGive401WithJson() throws Exception {
        assertEquals("invalid_grant", login("lekarz", "zle", 401).get("error"));
        Object[] r = call("GET", "/secure/api/mobile/identifyPersonByToken/?format=json&oauth_consumer_key=not-issued", null);
        assertEquals(401, r[0]);
        assertEquals(false, ((Map<?, ?>) r[1]).get("status"));
    }

    @Test
    public void refusedAccountsAreToldApart() throws Exception {
        assertEquals(backend.word("directorTypeName"), login("dyrektor", "test1234", 200).get("user_type"));
        assertEquals(backend.word("patientTypeName"), login("pacjent", "test1234", 200).get("user_type"));
        Map<String, Object> noApi = login("bezdostepu", "test1234", 200);
        assertEquals(false, noApi.get("status"));
        assertEquals(backend.word("no_api_access"), noApi.get("message"));
        assertEquals(true, login("przeniesiony", "test1234", 200).get("data_migrated"));
    }
}
