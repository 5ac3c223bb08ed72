package com.draralia.backend;

import static com.draralia.backend.Backend.str;

import com.draralia.backend.Backend.Reply;
import com.draralia.backend.Backend.Req;

import java.util.Map;

/**
 * Part of the backend stand-in (stubs/backend): patients.
 */
final class PatientApi {

    private final Backend b;

    PatientApi(Backend b) {
        this.b = b;
    }

    Reply handle(Req r) {
        return null;
    }

    /** A patient in short: as reservations and recipe orders carry it. */
    static Map<String, Object> shortJson(Map<String, Object> p) {
        return Json.obj("id", p.get("id"), "name", p.get("name"), "surname", p.get("surname"), "pesel", str(p.get("pesel")),
                "country", str(p.get("country")), "telephone_prettify", str(p.get("telephone")));
    }
}
