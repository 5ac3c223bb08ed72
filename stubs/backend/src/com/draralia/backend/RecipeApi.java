package com.draralia.backend;

import static com.draralia.backend.Backend.E;
import static com.draralia.backend.Backend.V;
import static com.draralia.backend.Backend.V1;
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
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (stubs/backend): e-prescriptions — recipe orders (for accounts
 * with a PWZ number; others get 403) and their rejection, working copies (create, replace, delete), sending (a code and a PDF made of what was
 * sent), cancelling with the certificate password, SMS / e-mail sending (recorded in the table
 * sent_messages, not delivered), a patient's history, the place description and dosage hints.
 */
final class RecipeApi {

    static final int DELETED = 1, WORKING_COPY = 2, ISSUED = 3;

    private final Backend b;

    RecipeApi(Backend b) {
        this.b = b;
        // the app reads these dates as "yyyy-MM-dd HH:mm:ss" (with a T); the seed gives days
        for (Map<String, Object> x : b.table("recipes")) {
            x.put("date", stamp(x.get("date")));
            x.put("delivery_date", stamp(x.get("delivery_date")));
        }
        for (Map<String, Object> o : b.table("recipe_orders")) o.put("created", stamp(o.get("created")));
        // the seed's issued prescriptions get their PDF made of their data
        for (Map<String, Object> x : b.table("recipes")) {
            Map<String, Object> pack = map(x.get("erecipe_package"));
            if (pack != null && str(pack.get("package_info_base64")).isEmpty()) {
                pack.put("package_info_base64", Base64.getEncoder().encodeToString(
                        prescriptionPdf(x, b.find("persons", num(x.get("person"))), str(pack.get("code")))));
            }
        }
    }

    /** A day as noon of that day, a time as it is; null for now. */
    static String stamp(Object when) {
        if (when == null) return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME);
        return str(when).length() == 10 ? when + "T12:00:00" : str(when);
    }

    Reply handle(Req r) {
        if (r.is("GET", V + "recipe_order/")) return orders(r, b.user(r));
        if (r.is("POST", V + "recipe_order/(\\d+)/reject/")) return reject(r, b.user(r));
        if (r.is("POST", E + "recipe/")) return create(r, b.user(r), false);
        if (r.is("POST", E + "recipe/new_draft_straight/")) return create(r, b.user(r), true);
        if (r.is("GET", E + "recipe/(\\d+)/")) return ok(recipeJson(b.find("recipes", r.arg(1))));
        if (r.is("POST", E + "recipe/(\\d+)/send/")) return send(r, b.user(r));
        if (r.is("POST", E + "recipe/(\\d+)/cancel/")) return cancel(r, b.user(r));
        if (r.is("POST", E + "recipe/(\\d+)/send_sms/")) return message(r, b.user(r), "sms", "custom_telephone");
        if (r.is("POST", E + "recipe/(\\d+)/send_email/")) return message(r, b.user(r), "email", "custom_email");
        if (r.is("GET", V + "visit/(\\d+)/recipes/")) return visitRecipes(r, b.user(r));
        if (r.is("GET", V + "patient/(\\d+)/closed_recipes/")) return history(r, b.user(r));
        if (r.is("GET", V + "person/(\\d+)/erecipe_place_description/(\\d+)/")) return place(r, b.user(r));
        if (r.is("GET", V1 + "dictionaries/dosage/")) {
            b.user(r);
            return ok(b.db.get("dosages"));
        }
        return null;
    }

    /** An error text in the form the app cuts down (2 characters off the front, 3 off the end). */
    private static String cut(String text) {
        return "[\"" + text + "\"]\n";
    }

    private Map<String, Object> drugDetails(Object vid) {
        Map<String, Object> d = vid == null ? null : b.byId("drugs", num(vid));
        return d == null ? null : Json.obj("id", d.get("id"), "nw_version_id", d.get("id"), "group_id", d.get("gid"),
                "name_text", d.get("name"), "kind", d.get("kind"), "dose", d.get("dose"), "box", d.get("box"));
    }

    // ---- recipe orders -----------------------------------------------------------------------

    /** Orders go to those who prescribe: an account without a PWZ number gets 403. */
    private Reply orders(Req r, Map<String, Object> me) {
        if (str(me.get("pwz")).isEmpty()) return status(403, Json.obj("detail", "Brak uprawnień do zamówień e-recept"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> o : b.table("recipe_orders")) {
            if (!r.q("state").isEmpty() && !r.q("state").equals(o.get("state"))) continue;
            if (!r.q("visit_id").isEmpty() && num(r.q("visit_id")) != num(o.get("visit"))) continue;
            List<Object> items = new ArrayList<>();
            for (Object i : list(o.get("items"))) {
                Map<String, Object> item = map(i);
                items.add(Json.obj("dosation", item.get("dosation"), "recipe_drug", Json.obj(
                        "dosation_in_words", str(item.get("dosation_in_words")), "doctor", str(item.get("doctor")),
                        "composition", str(item.get("composition")), "payment", str(item.get("payment")),
                        "recommendation", str(item.get("recommendation")), "drug_details", drugDetails(item.get("drug")))));
            }
            out.add(Json.obj("id", o.get("id"), "patient", PatientApi.shortJson(b.find("patients", num(o.get("patient")))),
                    "created", o.get("created"), "patient_note", str(o.get("patient_note")),
                    "rejection_note", str(o.get("rejection_note")), "visit", o.get("visit"), "state", o.get("state"), "items", items));
        }
        return ok(Json.obj("count", out.size(), "next", null, "previous", null, "results", out));
    }

    private Reply reject(Req r, Map<String, Object> me) {
        Map<String, Object> o = b.find("recipe_orders", r.arg(1));
        String note = str(r.json().get("rejection_note")).trim();
        if (!"N".equals(o.get("state"))) return status(400, Json.arr("Zamówienie zostało już rozpatrzone"));
        if (note.isEmpty()) return status(400, Json.arr("Podaj powód odrzucenia"));
        o.put("state", "R");
        o.put("rejection_note", note);
        return ok(Json.obj("id", o.get("id"), "state", "R", "rejection_note", note));
    }

    // ---- e-prescriptions ---------------------------------------------------------------------

    Map<String, Object> recipeJson(Map<String, Object> x) {
        Map<String, Object> p = b.find("patients", num(x.get("patient")));
        String born = str(p.get("date_of_birth"));
        boolean senior = "S".equals(x.get("rights")) || !born.isEmpty() && LocalDate.parse(born).plusYears(75).isBefore(LocalDate.now());
        List<Object> drugs = new ArrayList<>();
        for (Object o : list(x.get("drugs"))) {
            Map<String, Object> d = map(o);
            Map<String, Object> details = drugDetails(d.get("drug"));
            drugs.add(Json.obj("composition", str(d.get("composition")),
                    "drug_details", details, "recommendation", str(d.get("recommendation")),
                    "dosation", str(d.get("dosation")), "payment", str(d.get("payment"))));
        }
        return Json.obj("id", x.get("id"), "visit", x.get("visit"), "patient", x.get("patient"), "person", x.get("person"),
                "date", x.get("date"), "delivery_date", x.get("delivery_date"), "state", x.get("state"),
                "expiration_365", bool(x.get("expiration_365")), "erecipe_package", x.get("erecipe_package"),
                "nfz", str(x.get("nfz")), "rights", str(x.get("rights")), "type", str(x.get("type")),
                "nurse_recipe_type", x.get("nurse_recipe_type"), "has_senior_right", senior,
                "has_pregnant_right", "C".equals(x.get("rights")), "drugs", drugs);
    }

    /** A working copy for a visit (body visit) or straight for a patient (body patient.patient_id); an unknown drug is the 500 the app reads as "no drug in data". */
    private Reply create(Req r, Map<String, Object> me, boolean straight) {
        Map<String, Object> in = r.json();
        Map<String, Object> visit = null, patient;
        if (!straight) {
            visit = b.byId("visits", num(in.get("visit")));
            if (visit == null) return status(400, Json.obj("visit", Json.arr("Nie znaleziono wizyty")));
            patient = b.find("patients", num(visit.get("patient")));
        } else {
            Map<String, Object> ref = map(in.get("patient"));
            patient = ref == null ? null : b.byId("patients", num(ref.get("patient_id")));
            if (patient == null) return status(400, Json.obj("patient", Json.arr("Nie znaleziono pacjenta")));
        }
        if (str(patient.get("pesel")).isEmpty() && str(patient.get("identity_num")).isEmpty()) {
            return status(400, Json.obj("patient", Json.arr("Pacjent nie ma numeru PESEL ani dokumentu")));
        }
        List<Object> drugs = new ArrayList<>();
        for (Object o : list(in.get("recipe_drugs"))) {
            Map<String, Object> d = map(o);
            if (d.get("remote_drug_id") != null && b.byId("drugs", num(d.get("remote_drug_id"))) == null) {
                return status(500, Json.obj("detail", "no drug in data: " + d.get("remote_drug_id")));
            }
            drugs.add(Json.obj("drug", d.get("remote_drug_id") == null ? null : num(d.get("remote_drug_id")),
                    "dosation", str(d.get("dosation")), "recommendation", str(d.get("recommendation")), "payment", str(d.get("payment"))));
        }
        if (drugs.isEmpty()) return status(400, Json.obj("recipe_drugs", Json.arr("Recepta musi zawierać lek")));
        Map<String, Object> x = b.insert("recipes", Json.obj("visit", visit == null ? null : visit.get("id"),
                "patient", patient.get("id"), "person", me.get("id"), "date", stamp(null),
                "delivery_date", stamp(null), "state", WORKING_COPY,
                "expiration_365", bool(in.get("expiration_365")), "erecipe_package", null, "nfz", str(in.get("nfz")),
                "rights", str(in.get("rights")), "type", str(in.get("type")),
                "nurse_recipe_type", in.get("nurse_recipe_type"), "drugs", drugs));
        return status(201, recipeJson(x));
    }

    private boolean passwordOk(Map<String, Object> me, Object password) {
        return password != null && str(password).equals(str(me.get("certificate_password")));
    }

    /** Issues a working copy: a 4-digit code and the prescription as a PDF (base64) made of what was sent. */
    private Reply send(Req r, Map<String, Object> me) {
        Map<String, Object> x = b.find("recipes", r.arg(1));
        Map<String, Object> in = r.json();
        if (num(x.get("state")) != WORKING_COPY) return ok(Json.obj("error", "Recepta nie jest wersją roboczą"));
        if (!passwordOk(me, in.get("certificate_password"))) return ok(Json.obj("error", "Nieprawidłowe hasło do certyfikatu"));
        if (in.get("nurse_recipe_type") != null) x.put("nurse_recipe_type", in.get("nurse_recipe_type"));
        String code = String.format("%04d", (b.newId() * 7919) % 10000);
        x.put("state", ISSUED);
        x.put("date", stamp(null));
        x.put("erecipe_package", Json.obj("code", code, "task_id", null, "package_info_base64",
                Base64.getEncoder().encodeToString(prescriptionPdf(x, me, code))));
        return ok(recipeJson(x));
    }

    private byte[] prescriptionPdf(Map<String, Object> x, Map<String, Object> doctor, String code) {
        Map<String, Object> p = b.find("patients", num(x.get("patient")));
        Map<String, Object> f = b.object("facility");
        List<String> lines = new ArrayList<>();
        lines.add("Kod recepty: " + code + "      Data wystawienia: " + x.get("date"));
        lines.add("Pacjent: " + p.get("name") + " " + p.get("surname") + ", PESEL " + str(p.get("pesel")));
        lines.add("Odpłatność / uprawnienia: " + str(x.get("rights")) + "   NFZ: " + str(x.get("nfz"))
                + (bool(x.get("expiration_365")) ? "   Ważna 365 dni" : ""));
        lines.add("");
        for (Object o : list(recipeJson(x).get("drugs"))) {
            Map<String, Object> d = map(o);
            Map<String, Object> details = map(d.get("drug_details"));
            lines.add("Rp. " + (details == null ? d.get("composition") : details.get("name_text") + " " + details.get("kind")
                    + " " + details.get("dose") + ", " + details.get("box")));
            lines.add("    " + d.get("dosation") + "   D.S. " + d.get("recommendation") + "   odpłatność: " + d.get("payment"));
        }
        lines.add("");
        lines.add("Wystawił: " + str(doctor.get("academic_degree")) + " " + doctor.get("first_name") + " " + doctor.get("last_name")
                + ", PWZ " + str(doctor.get("pwz")));
        lines.add(f.get("name") + ", " + f.get("street") + " " + f.get("house_number") + ", " + f.get("postal_code") + " " + f.get("city"));
        return Pdf.make("Recepta elektroniczna - dokument realizacji", lines);
    }

    /** A working copy goes (204); an issued prescription is cancelled with the certificate password (200, state 1). */
    private Reply cancel(Req r, Map<String, Object> me) {
        Map<String, Object> x = b.find("recipes", r.arg(1));
        if (num(x.get("state")) == WORKING_COPY) {
            x.put("state", DELETED);
            return Backend.noContent();
        }
        if (num(x.get("state")) != ISSUED) return status(409, Json.obj("error", cut("Recepta została już anulowana")));
        Object password = r.body.length == 0 ? null : r.json().get("certificate_password");
        if (!passwordOk(me, password)) return status(422, Json.obj("error", cut("Nieprawidłowe hasło do certyfikatu")));
        x.put("state", DELETED);
        return ok(recipeJson(x));
    }

    /** Records the code's SMS or e-mail (not delivered). */
    private Reply message(Req r, Map<String, Object> me, String channel, String field) {
        Map<String, Object> x = b.find("recipes", r.arg(1));
        String to = str(r.json().get(field)).trim();
        if (num(x.get("state")) != ISSUED) return status(400, Json.arr("Recepta nie została wystawiona"));
        boolean valid = channel.equals("sms") ? PatientApi.validPhone(to) : to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        if (!valid) return status(400, Json.arr(channel.equals("sms") ? "Nieprawidłowy numer telefonu" : "Nieprawidłowy adres e-mail"));
        b.insert("sent_messages", Json.obj("recipe", x.get("id"), "channel", channel, "to", to,
                "text", "Kod recepty: " + map(x.get("erecipe_package")).get("code"),
                "sent", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()));
        return ok(Json.obj("status", "sent", channel.equals("sms") ? "custom_telephone" : "custom_email", to));
    }

    private Reply visitRecipes(Req r, Map<String, Object> me) {
        b.find("visits", r.arg(1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : b.table("recipes")) {
            if (x.get("visit") != null && num(x.get("visit")) == r.arg(1)) out.add(recipeJson(x));
        }
        return ok(out);
    }

    private Reply history(Req r, Map<String, Object> me) {
        b.find("patients", r.arg(1));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> x : b.table("recipes")) {
            if (num(x.get("patient")) == r.arg(1) && num(x.get("state")) == ISSUED) rows.add(x);
        }
        rows.sort(Comparator.comparing((Map<String, Object> x) -> str(x.get("date"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> x : rows) out.add(recipeJson(x));
        return ok(Backend.drf(r, out, true));
    }

    private Reply place(Req r, Map<String, Object> me) {
        if (r.arg(1) != num(me.get("id"))) return status(403, Json.obj("detail", "Brak uprawnień"));
        Map<String, Object> d = b.byId("departments", r.arg(2));
        if (d == null) return status(400, Json.obj("error", "Nieznana komórka organizacyjna"));
        Map<String, Object> f = b.object("facility");
        return ok(Json.arr(
                Json.obj("value", f.get("name"), "bold", true),
                Json.obj("value", d.get("name"), "bold", false),
                Json.obj("value", d.get("street") + ", " + d.get("postal_code") + " " + d.get("city"), "bold", false),
                Json.obj("value", "tel. " + d.get("telephone") + ", REGON " + f.get("regon"), "bold", false),
                Json.obj("value", str(me.get("academic_degree")) + " " + me.get("first_name") + " " + me.get("last_name")
                        + ", PWZ " + str(me.get("pwz")), "bold", true)));
    }
}
