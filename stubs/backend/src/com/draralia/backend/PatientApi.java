package com.draralia.backend;

import static com.draralia.backend.Backend.M;
import static com.draralia.backend.Backend.V;
import static com.draralia.backend.Backend.bool;
import static com.draralia.backend.Backend.list;
import static com.draralia.backend.Backend.map;
import static com.draralia.backend.Backend.num;
import static com.draralia.backend.Backend.ok;
import static com.draralia.backend.Backend.status;
import static com.draralia.backend.Backend.str;

import com.draralia.backend.Backend.Reply;
import com.draralia.backend.Backend.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (stubs/backend): patients — list with paging links, search,
 * details, addresses, data / address / agreement / notification edits, the eWUŚ check from the
 * seed's insured PESELs, notes, authorized persons, recognitions, quick and full add.
 */
final class PatientApi {

    /** Fields a patient PATCH may set as sent. */
    private static final String[] EDITABLE = {"name", "surname", "maiden_name", "place_of_birth", "second_name", "email",
            "pesel", "telephone", "second_telephone", "internal_card_id", "date_of_birth", "sex", "identity_num", "identity_type", "nfz",
            "rights", "employer_name", "employer_nip", "occupation"};
    private static final String[] FLAGS = {"notification_email", "notification_sms", "data_processing_agreement",
            "is_ice_auth_signed"};

    private final Backend b;

    PatientApi(Backend b) {
        this.b = b;
    }

    Reply handle(Req r) {
        if (r.is("GET", M + "patient/")) return patientList(r, b.user(r));
        if (r.is("GET", M + "patient/(\\d+)/")) return ok(full(patient(b.user(r), r.arg(1))));
        if (r.is("PATCH|PUT", M + "patient/(\\d+)/")) return edit(patient(b.user(r), r.arg(1)), r);
        if (r.is("GET", V + "patient/search/")) return search(r, b.user(r));
        if (r.is("GET", M + "address/(\\d+)/")) {
            b.user(r);
            return ok(b.find("addresses", r.arg(1)));
        }
        if (r.is("GET", V + "facility/(\\d+)/get_data_from_ewus/([^/]*)/")) return ewus(r, b.user(r));
        if (r.is("GET", M + "patientnote/")) return notes(r, b.user(r));
        if (r.is("POST", M + "patientnote/")) return addNote(r, b.user(r));
        if (r.is("POST", M + "incaseofemergency/")) return addAuthorized(r, b.user(r));
        if (r.is("DELETE", M + "incaseofemergency/(\\d+)/")) return deleteAuthorized(r, b.user(r));
        if (r.is("GET", V + "patient/(\\d+)/recognitions/")) return recognitions(r, patient(b.user(r), r.arg(1)));
        if (r.is("POST", V + "patient/quick_add/")) return quickAdd(r, b.user(r));
        if (r.is("POST", V + "patient/")) return fullAdd(r, b.user(r));
        return null;
    }

    private Map<String, Object> patient(Map<String, Object> me, long id) {
        return b.find("patients", id);
    }

    // ---- shapes ------------------------------------------------------------------------------

    /** A patient in short: as reservations and recipe orders carry it. */
    static Map<String, Object> shortJson(Map<String, Object> p) {
        return Json.obj("id", p.get("id"), "name", p.get("name"), "surname", p.get("surname"), "pesel", str(p.get("pesel")),
                "country", str(p.get("country")), "telephone_prettify", str(p.get("telephone")));
    }

    private static String addressUri(Object id) {
        return id == null ? null : M + "address/" + num(id) + "/";
    }

    /** Fields both full shapes share. */
    private Map<String, Object> common(Map<String, Object> p) {
        Map<String, Object> out = Json.obj();
        for (String k : new String[]{"id", "name", "surname", "second_name", "maiden_name", "place_of_birth", "date_of_birth",
                "sex", "email", "telephone", "second_telephone", "nfz", "pesel", "rights", "rights_document_info", "country",
                "notification_sms", "notification_email", "active", "data_processing_agreement", "is_ice_auth_signed",
                "identity_num", "identity_type", "internal_card_id", "blood_type", "is_refugee", "employer_name",
                "employer_nip", "occupation", "occupation_code", "supervisor"}) {
            out.put(k, p.get(k));
        }
        out.put("resource_uri", Backend.patientUri(p.get("id")));
        return out;
    }

    /** The mobile API's patient: addresses as URIs, with the authorized persons embedded. */
    Map<String, Object> full(Map<String, Object> p) {
        Map<String, Object> out = common(p);
        out.put("registration_address", addressUri(p.get("registration_address")));
        out.put("residence_address", addressUri(p.get("residence_address")));
        if (p.get("employer_address") != null) out.put("employer_address", addressUri(p.get("employer_address")));
        List<Object> authorized = new ArrayList<>();
        for (Map<String, Object> a : b.table("authorized")) {
            if (num(a.get("patient")) == num(p.get("id"))) authorized.add(a);
        }
        out.put("authorized_people", authorized);
        return out;
    }

    /** The search's patient: addresses as objects (always present). */
    private Map<String, Object> withAddresses(Map<String, Object> p) {
        Map<String, Object> out = common(p);
        out.put("registration_address", b.find("addresses", num(p.get("registration_address"))));
        out.put("residence_address", b.find("addresses", num(p.get("residence_address"))));
        if (p.get("employer_address") != null) out.put("employer_address", p.get("employer_address"));
        return out;
    }

    private static final Comparator<Map<String, Object>> BY_NAME =
            Comparator.comparing((Map<String, Object> p) -> str(p.get("surname"))).thenComparing(p -> str(p.get("name")));

    private Reply patientList(Req r, Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : b.table("patients")) {
            if (!bool(r.q("active")) || bool(p.get("active"))) rows.add(p);
        }
        rows.sort(BY_NAME);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : rows) out.add(full(p));
        return ok(Backend.tastypie(r, out, 20));
    }

    private Reply search(Req r, Map<String, Object> me) {
        String text = r.q("query").trim().toLowerCase();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> p : b.table("patients")) {
            if (bool(r.q("active")) && !bool(p.get("active"))) continue;
            String name = str(p.get("name")), surname = str(p.get("surname"));
            String all = String.join("|", name + " " + surname, surname + " " + name, str(p.get("pesel")),
                    str(p.get("telephone")), str(p.get("identity_num"))).toLowerCase();
            if (!text.isEmpty() && all.contains(text)) rows.add(p);
        }
        rows.sort(BY_NAME);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : rows) out.add(withAddresses(p));
        return ok(out);
    }

    // ---- checks ------------------------------------------------------------------------------

    static boolean validPesel(String pesel) {
        if (!pesel.matches("\\d{11}")) return false;
        int[] w = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += w[i] * (pesel.charAt(i) - '0');
        return (10 - sum % 10) % 10 == pesel.charAt(10) - '0';
    }

    /** Polish numbers: 9 digits, optionally after +48 / 0048; others: + and 7 to 15 digits. */
    static boolean validPhone(String phone) {
        String p = phone.replaceAll("[\\s-]", "");
        return p.matches("(\\+48|0048)?\\d{9}") || p.matches("\\+\\d{7,15}");
    }

    /** The first error of a patient's data, as {field: [text]}, or null. */
    private Map<String, Object> errors(Map<String, Object> in, long selfId) {
        String pesel = str(in.get("pesel"));
        if (!pesel.isEmpty()) {
            if (!validPesel(pesel)) return Json.obj("pesel", Json.arr("Nieprawidłowy numer PESEL"));
            for (Map<String, Object> p : b.table("patients")) {
                if (pesel.equals(p.get("pesel")) && num(p.get("id")) != selfId) {
                    return Json.obj("pesel", Json.arr("Pacjent o podanym numerze PESEL już istnieje"));
                }
            }
        }
        if (in.containsKey("telephone") && !str(in.get("telephone")).isEmpty() && !validPhone(str(in.get("telephone")))) {
            return Json.obj("telephone", Json.arr(b.word("goodPhoneNo")));
        }
        if (in.containsKey("name") && str(in.get("name")).trim().isEmpty() || in.containsKey("surname") && str(in.get("surname")).trim().isEmpty()) {
            return Json.obj("name", Json.arr("Imię i nazwisko są wymagane"));
        }
        return null;
    }

    // ---- edits -------------------------------------------------------------------------------

    /** One PATCH for data, addresses (pk = address id), agreements ("True" strings) and notification flags. */
    private Reply edit(Map<String, Object> p, Req r) {
        Map<String, Object> in = r.json();
        Map<String, Object> error = errors(in, num(p.get("id")));
        if (error != null) return status(400, error);
        for (String k : EDITABLE) {
            if (in.containsKey(k)) p.put(k, str(in.get(k)));
        }
        for (String k : FLAGS) {
            if (in.containsKey(k)) p.put(k, bool(in.get(k)));
        }
        for (String k : new String[]{"registration_address", "residence_address"}) {
            Map<String, Object> a = map(in.get(k));
            if (a == null) continue;
            Map<String, Object> row = b.byId("addresses", num(p.get(k)));
            if (row == null || a.get("pk") != null && num(a.get("pk")) != num(row.get("id"))) {
                row = b.insert("addresses", Json.obj("country", "PL"));
                p.put(k, row.get("id"));
            }
            setAddress(row, a);
        }
        return status(202, full(p));
    }

    private static void setAddress(Map<String, Object> row, Map<String, Object> a) {
        for (String f : new String[]{"street", "street_number", "flat_number", "postal_code", "city", "province", "country"}) {
            if (a.containsKey(f)) row.put(f, str(a.get(f)));
            else row.putIfAbsent(f, f.equals("country") ? "PL" : "");
        }
    }

    // ---- eWUŚ --------------------------------------------------------------------------------

    private Reply ewus(Req r, Map<String, Object> me) {
        if (r.arg(1) != num(b.object("facility").get("id"))) return status(403, Json.obj("detail", "Brak uprawnień do placówki"));
        String pesel = r.args[2];
        if (!validPesel(pesel)) return status(400, Json.obj("detail", "Nieprawidłowy numer PESEL"));
        for (Map<String, Object> i : b.table("insured")) {
            if (pesel.equals(i.get("pesel"))) {
                return ok(Json.obj("pesel", pesel, "first_name", i.get("first_name"), "last_name", i.get("last_name"),
                        "insurance_status", i.get("insurance_status"), "additional_info", i.get("additional_info"),
                        "check_date", LocalDate.now().toString()));
            }
        }
        return status(400, Json.obj("detail", "Nie znaleziono osoby w eWUŚ"));
    }

    // ---- notes, authorized persons, recognitions ---------------------------------------------

    private Reply notes(Req r, Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> n : b.table("patient_notes")) {
            if (r.q("patient").isEmpty() || num(n.get("patient")) == num(r.q("patient"))) rows.add(n);
        }
        rows.sort(Comparator.comparing((Map<String, Object> n) -> str(n.get("addition_date"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : rows) {
            Map<String, Object> author = b.byId("persons", num(n.get("author")));
            out.add(Json.obj("id", n.get("id"), "patient", Backend.patientUri(n.get("patient")), "title", n.get("title"),
                    "text", n.get("text"), "addition_date", n.get("addition_date"),
                    "author", author == null ? null : Json.obj("first_name", author.get("first_name"), "last_name", author.get("last_name"))));
        }
        return ok(Backend.tastypie(r, out, 20));
    }

    private Reply addNote(Req r, Map<String, Object> me) {
        Map<String, Object> in = r.json();
        Map<String, Object> p = b.find("patients", num(in.get("patient_id")));
        if (str(in.get("text")).trim().isEmpty() && str(in.get("title")).trim().isEmpty()) {
            return status(400, Json.obj("text", Json.arr("Notatka jest pusta")));
        }
        Map<String, Object> n = b.insert("patient_notes", Json.obj("patient", p.get("id"), "title", str(in.get("title")),
                "text", str(in.get("text")), "author", me.get("id"),
                "addition_date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))));
        return status(201, n);
    }

    private Reply addAuthorized(Req r, Map<String, Object> me) {
        Map<String, Object> in = r.json();
        Map<String, Object> p = b.find("patients", num(in.get("patient")));
        if (str(in.get("first_name")).trim().isEmpty() || str(in.get("last_name")).trim().isEmpty()) {
            return status(400, Json.obj("first_name", Json.arr("Imię i nazwisko są wymagane")));
        }
        Map<String, Object> a = Json.obj("patient", p.get("id"));
        for (String k : new String[]{"first_name", "last_name", "affinity", "phone", "identity_num", "street", "street_number",
                "flat_number", "postal_code", "city", "country"}) {
            a.put(k, str(in.get(k)));
        }
        for (String k : new String[]{"conditions", "documents", "recipes_and_referrals"}) a.put(k, bool(in.get(k)));
        b.insert("authorized", a);
        p.put("is_ice_auth_signed", false);
        return status(201, a);
    }

    private Reply deleteAuthorized(Req r, Map<String, Object> me) {
        Map<String, Object> a = b.byId("authorized", r.arg(1));
        if (a == null) return status(404, Json.obj("detail", "Not found."));
        b.table("authorized").remove(a);
        b.find("patients", num(a.get("patient"))).put("is_ice_auth_signed", false);
        return Backend.noContent();
    }

    /** The recognitions of the patient's visits, then those recorded without a visit. */
    private Reply recognitions(Req r, Map<String, Object> p) {
        List<Object> out = new ArrayList<>();
        List<Map<String, Object>> visits = new ArrayList<>(b.table("visits"));
        visits.sort(Comparator.comparing((Map<String, Object> v) -> str(v.get("date"))).reversed());
        for (Map<String, Object> v : visits) {
            if (num(v.get("patient")) != num(p.get("id"))) continue;
            for (Object o : list(v.get("recognitions"))) out.add(recognition(map(o), v.get("date"), v.get("id")));
        }
        for (Map<String, Object> rec : b.table("recognitions")) {
            if (num(rec.get("patient")) == num(p.get("id"))) out.add(recognition(rec, rec.get("date"), null));
        }
        return ok(Backend.drf(r, out, true));
    }

    private Map<String, Object> recognition(Map<String, Object> rec, Object date, Object visit) {
        Map<String, Object> icd = b.find("icd10", num(rec.get("icd10")));
        return Json.obj("icd10", icd.get("id"), "icd10_details", Json.obj("id", icd.get("id"), "code", icd.get("code"),
                "descr", icd.get("descr")), "type", rec.get("type"), "date", date, "visit", visit);
    }

    // ---- adding patients ---------------------------------------------------------------------

    private Map<String, Object> newPatient(Map<String, Object> in) {
        Map<String, Object> p = Json.obj();
        for (String k : EDITABLE) p.put(k, str(in.get(k)));
        p.put("country", in.get("country") == null ? "PL" : str(in.get("country")));
        if (p.get("identity_type").equals("")) p.put("identity_type", str(in.get("pesel")).isEmpty() ? "none" : "pesel");
        if (p.get("identity_num").equals("")) p.put("identity_num", str(in.get("pesel")));
        p.put("second_telephone", "");
        p.put("rights_document_info", "");
        p.put("notification_sms", !str(in.get("telephone")).isEmpty());
        p.put("notification_email", !str(in.get("email")).isEmpty());
        p.put("active", true);
        p.put("data_processing_agreement", false);
        p.put("is_ice_auth_signed", null);
        p.put("is_refugee", false);
        p.put("homeless", bool(in.get("homeless")));
        p.put("is_foreigner", bool(in.get("is_foreigner")));
        for (String k : new String[]{"blood_type", "occupation_code"}) p.put(k, "");
        p.put("employer_address", null);
        p.put("supervisor", null);
        return p;
    }

    private Object newAddress(Map<String, Object> a) {
        Map<String, Object> row = b.insert("addresses", Json.obj());
        setAddress(row, a == null ? Json.obj() : a);
        return row.get("id");
    }

    private Reply quickAdd(Req r, Map<String, Object> me) {
        Map<String, Object> in = r.json();
        if (str(in.get("telephone")).isEmpty()) return status(400, Json.obj("telephone", Json.arr(b.word("goodPhoneNo"))));
        Map<String, Object> error = errors(in, -1);
        if (error != null) return status(400, error);
        Map<String, Object> p = newPatient(in);
        p.put("registration_address", newAddress(null));
        p.put("residence_address", newAddress(null));
        b.insert("patients", p);
        return status(201, full(p));
    }

    private Reply fullAdd(Req r, Map<String, Object> me) {
        Map<String, Object> body = r.json();
        Map<String, Object> in = map(body.get("patient"));
        if (in == null) return status(400, Json.obj("patient", Json.arr("Brak danych pacjenta")));
        Map<String, Object> error = errors(in, -1);
        if (error != null) return status(400, Json.obj("patient", error));
        if (str(in.get("pesel")).isEmpty() && str(in.get("date_of_birth")).isEmpty()) {
            return status(400, Json.obj("patient", Json.obj("date_of_birth", Json.arr("Data urodzenia jest wymagana"))));
        }
        Map<String, Object> custodian = map(body.get("custodian"));
        String born = str(in.get("date_of_birth"));
        if (custodian == null && !born.isEmpty() && LocalDate.parse(born).plusYears(18).isAfter(LocalDate.now())) {
            return status(400, Json.obj("custodian", Json.arr("Opiekun jest wymagany dla osoby niepełnoletniej")));
        }
        Map<String, Object> p = newPatient(in);
        Map<String, Object> residence = map(body.get("residence_address")), registration = map(body.get("registration_address"));
        if (bool(in.get("is_same_address"))) {
            if (residence == null) residence = registration;
            registration = residence;
        }
        p.put("residence_address", newAddress(residence));
        p.put("registration_address", newAddress(registration));
        if (custodian != null) {
            Map<String, Object> s;
            if (custodian.get("person") != null) {
                Map<String, Object> c = b.byId("patients", num(custodian.get("person")));
                if (c == null) return status(400, Json.obj("custodian", Json.arr("Nie znaleziono opiekuna")));
                s = Json.obj("id", c.get("id"), "name", c.get("name"), "surname", c.get("surname"), "pesel", c.get("pesel"),
                        "date_of_birth", c.get("date_of_birth"), "identity_num", c.get("identity_num"),
                        "identity_type", c.get("identity_type"), "address", c.get("registration_address"), "person", c.get("id"));
            } else {
                String cPesel = str(custodian.get("pesel"));
                if (!cPesel.isEmpty() && !validPesel(cPesel)) return status(400, Json.obj("custodian", Json.arr("Nieprawidłowy numer PESEL opiekuna")));
                s = Json.obj("id", b.newId(), "name", str(custodian.get("name")), "surname", str(custodian.get("surname")),
                        "pesel", cPesel, "date_of_birth", str(custodian.get("date_of_birth")),
                        "identity_num", str(custodian.getOrDefault("identity_num", cPesel)),
                        "identity_type", str(custodian.getOrDefault("identity_type", cPesel.isEmpty() ? "none" : "pesel")),
                        "address", newAddress(map(body.get("custodian_address"))), "person", null);
            }
            p.put("supervisor", s);
        }
        b.insert("patients", p);
        return status(201, full(p));
    }
}
