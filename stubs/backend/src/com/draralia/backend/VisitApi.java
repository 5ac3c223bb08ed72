/*
 * Answers visit requests from the tables that Backend holds, such as visits, persons, offices,
 * absences, schedules, visit_types and icd10. handle tests each request's method and path pattern
 * in a fixed order, passes the first match to one private handler, and returns null when no
 * pattern matches. The handlers read these table rows and write changes into the visit rows they
 * fetch. hm turns every time into "HH:MM" and compares it as a string, and the collision check,
 * BY_TERM sorting and the date filters all rely on that. changeState accepts only a state that
 * matchWord finds among the STATES names, and once a visit is closed it can only be set to closed
 * again.
 */
package com.draralia.backend;

import static com.draralia.backend.Backend.M;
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

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the backend stand-in (stubs/backend): visits — day lists, days with visits, schedules
 * and absences, collisions, add / edit / state changes / note, details, going through and ending
 * a visit (ICD-10 hints, templates, validation), reservations, a patient's past visits, visit
 * types and the workers list.
 */
final class VisitApi {

    static final String[] STATES = {"approvedState", "stateClosed", "stateDeleted", "stateCanceled", "stateArchived",
            "stateProgress", "stateWaiting", "stateToSettle", "stateToReschedule", "visitStateReserved",
            "visitStateToConfirmation", "visitStateApprovedAndPaid"};

    private final Backend b;

    VisitApi(Backend b) {
        this.b = b;
    }

    Reply handle(Req r) {
        if (r.is("GET", M + "visit/")) return dayList(r, b.user(r));
        if (r.is("GET", M + "visit/(\\d+)/")) return ok(visitJson(visit(b.user(r), r.arg(1))));
        if (r.is("PATCH|PUT|POST", M + "visit/(\\d+)/")) return editNote(visit(b.user(r), r.arg(1)), r);
        if (r.is("GET", M + "dayswithvisits/")) return days(r, b.user(r));
        if (r.is("GET", V1 + "schedule/schedule_element/schedules_absences_office_changes/")) return schedule(r, b.user(r));
        if (r.is("GET", M + "checkOfficeState/")) return checkOffice(r, b.user(r));
        if (r.is("POST", M + "addDoctorVisit/")) return add(r, b.user(r));
        if (r.is("PATCH|PUT", V + "visit/(\\d+)/")) return edit(visit(b.user(r), r.arg(1)), r);
        if (r.is("PATCH|PUT|POST", V + "visit/(\\d+)/change_state/")) return changeState(visit(b.user(r), r.arg(1)), r);
        if (r.is("POST", M + "validateVisit/?")) return validate(r, b.user(r));
        if (r.is("GET", M + "getInformationAboutVisit/?")) return details(visit(b.user(r), num(r.q("visit_id"))));
        if (r.is("POST", M + "closeVisit/?")) return close(r, b.user(r));
        if (r.is("GET", V + "patient/(\\d+)/past_visits/")) return history(r, b.user(r));
        if (r.is("GET", V + "visit-to-approve/")) return reservations(r, b.user(r));
        if (r.is("GET", V + "person/visit_stencils/")) return templates(b.user(r));
        if (r.is("GET", M + "mobile_icd10_hints/")) return icd10(r, b.user(r));
        if (r.is("GET", V + "visit/available_visit_types/")) return types(r, b.user(r));
        if (r.is("GET", M + "person/")) return workers(r, b.user(r));
        return null;
    }

    private Map<String, Object> visit(Map<String, Object> me, long id) {
        return b.find("visits", id);
    }

    /** "8:00", "08:00:00" → "08:00". */
    static String hm(Object time) {
        String t = str(time);
        if (t.indexOf(':') == 1) t = "0" + t;
        return t.length() > 5 ? t.substring(0, 5) : t;
    }

    /** A visit's time as the app reads it, with seconds: "08:15" → "08:15:00". */
    static String hms(Object time) {
        return hm(time) + ":00";
    }

    private boolean isState(Map<String, Object> v, String name) {
        return str(v.get("state")).equals(b.word(name));
    }

    private Map<String, Object> doctorOf(Map<String, Object> v) {
        return b.find("persons", num(v.get("doctor")));
    }

    /** A visit as the mobile API gives it. */
    Map<String, Object> visitJson(Map<String, Object> v) {
        Map<String, Object> p = b.find("patients", num(v.get("patient")));
        Map<String, Object> o = b.find("offices", num(v.get("office")));
        Map<String, Object> d = doctorOf(v);
        Object order = v.get("recipe_order");
        return Json.obj("id", v.get("id"), "date", v.get("date"), "timeFrom", hms(v.get("timeFrom")), "timeTo", hms(v.get("timeTo")),
                "state", v.get("state"), "note", str(v.get("note")), "visit_kind", str(v.get("visit_kind")),
                "visit_types", typesOf(v), "specialty_id", v.get("specialty"), "referral_needed", bool(v.get("referral_needed")),
                "examination", str(v.get("examination")), "interview", str(v.get("interview")),
                "more_info", str(v.get("more_info")), "recognition_description", str(v.get("recognition_description")),
                "recommendation", str(v.get("recommendation")),
                "recipe_order_id", order, "recipe_order", order != null,
                "patient", Backend.patientUri(p.get("id")), "patient_name", p.get("name"), "patient_surname", p.get("surname"),
                "patient_pesel", str(p.get("pesel")), "identity_num", str(p.get("identity_num")),
                "identity_type", str(p.get("identity_type")), "internal_card_id", str(p.get("internal_card_id")),
                "office", Json.obj("id", o.get("id"), "name", o.get("name"), "department_id", o.get("department")),
                "doctor", Json.obj("id", d.get("id"), "first_name", d.get("first_name"), "last_name", d.get("last_name"),
                        "pwz", str(d.get("pwz"))),
                "resource_uri", M + "visit/" + v.get("id") + "/");
    }

    private List<Object> typesOf(Map<String, Object> v) {
        List<Object> types = new ArrayList<>();
        for (Object id : list(v.get("visit_types"))) {
            Map<String, Object> t = b.find("visit_types", num(id));
            types.add(Json.obj("id", t.get("id"), "name", t.get("name"), "abbr", t.get("abbr")));
        }
        return types;
    }

    private static final Comparator<Map<String, Object>> BY_TERM =
            Comparator.comparing((Map<String, Object> v) -> str(v.get("date"))).thenComparing(v -> hm(v.get("timeFrom")));

    private Reply dayList(Req r, Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : b.table("visits")) {
            if (!r.q("date").isEmpty() && !r.q("date").equals(v.get("date"))) continue;
            if (!r.q("doctor").isEmpty() && num(r.q("doctor")) != num(v.get("doctor"))) continue;
            if (!r.q("patient").isEmpty() && num(r.q("patient")) != num(v.get("patient"))) continue;
            rows.add(v);
        }
        rows.sort(BY_TERM);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : rows) out.add(visitJson(v));
        return ok(Backend.tastypie(r, out, 20));
    }

    private Reply editNote(Map<String, Object> v, Req r) {
        if (r.json().containsKey("note")) v.put("note", str(r.json().get("note")));
        return status(202, visitJson(v));
    }

    private Reply days(Req r, Map<String, Object> me) {
        String from = r.q("date__gte"), to = r.q("date__lte");
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (Map<String, Object> v : b.table("visits")) {
            String date = str(v.get("date"));
            if (!from.isEmpty() && date.compareTo(from) < 0 || !to.isEmpty() && date.compareTo(to) > 0) continue;
            if (!r.q("doctor").isEmpty() && num(r.q("doctor")) != num(v.get("doctor"))) continue;
            if (bool(r.q("exclude_canceled")) && isState(v, "stateCanceled")) continue;
            if (bool(r.q("exclude_archived")) && isState(v, "stateArchived")) continue;
            if (!r.q("exclude_states").isEmpty() && Backend.sameWord(r.q("exclude_states"), str(v.get("state")))) continue;
            counts.merge(date, 1, Integer::sum);
        }
        List<Object> out = new ArrayList<>();
        counts.forEach((date, n) -> out.add(Json.obj("date", date, "visits_count", n)));
        return ok(Backend.tastypie(r, out, 20));
    }

    private Reply schedule(Req r, Map<String, Object> me) {
        long person = r.q("person_id").isEmpty() ? num(me.get("id")) : num(r.q("person_id"));
        String start = r.q("start"), end = r.q("end");
        List<Object> absences = new ArrayList<>();
        for (Map<String, Object> a : b.table("absences")) {
            if (num(a.get("person")) != person || str(a.get("valid_to")).compareTo(start) < 0
                    || !end.isEmpty() && str(a.get("valid_from")).compareTo(end) >= 0) continue;
            Map<String, Object> p = b.find("persons", person);
            absences.add(Json.obj("id", a.get("id"), "person", person, "doctor_name", p.get("first_name") + " " + p.get("last_name"),
                    "valid_from", a.get("valid_from"), "valid_to", a.get("valid_to"), "start", a.get("start"), "end", a.get("end")));
        }
        List<Object> schedules = new ArrayList<>();
        for (Map<String, Object> s : b.table("schedules")) {
            if (num(s.get("person")) != person) continue;
            if (s.get("valid_to") != null && str(s.get("valid_to")).compareTo(start) < 0) continue;
            if (s.get("valid_from") != null && !end.isEmpty() && str(s.get("valid_from")).compareTo(end) >= 0) continue;
            Map<String, Object> o = b.find("offices", num(s.get("office")));
            List<String> specialties = new ArrayList<>();
            for (Object id : list(s.get("specialties"))) specialties.add(str(b.find("specialties", num(id)).get("name")));
            schedules.add(Json.obj("id", s.get("id"), "person", person, "weekday", s.get("weekday"), "start", s.get("start"),
                    "end", s.get("end"), "office", o.get("id"), "office_name", o.get("name"),
                    "specialties_name", String.join(", ", specialties), "valid_from", s.get("valid_from"), "valid_to", s.get("valid_to")));
        }
        return ok(Json.obj("absences", absences, "schedules", schedules, "office_changes", new ArrayList<>()));
    }

    /** What keeps the term busy: another visit in the office or of the doctor, or the doctor's absence; null if free. */
    private String collision(long visitId, String date, String from, String to, long office, long doctor) {
        for (Map<String, Object> v : b.table("visits")) {
            if (num(v.get("id")) == visitId || !date.equals(v.get("date"))) continue;
            if (isState(v, "stateCanceled") || isState(v, "stateDeleted")) continue;
            if (hm(v.get("timeFrom")).compareTo(to) >= 0 || hm(v.get("timeTo")).compareTo(from) <= 0) continue;
            if (num(v.get("office")) == office || num(v.get("doctor")) == doctor) {
                Map<String, Object> o = b.find("offices", num(v.get("office")));
                return String.format("%s zajęty %s-%s (%s)", o.get("name"), hm(v.get("timeFrom")), hm(v.get("timeTo")),
                        doctorOf(v).get("last_name"));
            }
        }
        for (Map<String, Object> a : b.table("absences")) {
            if (num(a.get("person")) == doctor && str(a.get("valid_from")).compareTo(date) <= 0
                    && str(a.get("valid_to")).compareTo(date) >= 0) {
                return "nieobecność " + a.get("valid_from") + " - " + a.get("valid_to");
            }
        }
        return null;
    }

    private Reply checkOffice(Req r, Map<String, Object> me) {
        b.find("offices", num(r.q("office_id")));
        long doctor = r.q("doctor_id").isEmpty() ? num(me.get("id")) : num(r.q("doctor_id"));
        String busy = collision(-1, r.q("date"), hm(r.q("time_from")), hm(r.q("time_to")), num(r.q("office_id")), doctor);
        return ok(Json.obj("status", true, "message", busy == null ? "free" : busy));
    }

    static boolean treats(Map<String, Object> person) {
        List<Object> groups = list(person.get("personnel_groups"));
        return bool(person.get("is_therapist")) || groups.stream().anyMatch(g -> str(g).startsWith("DOCTOR") || str(g).startsWith("NURSE"));
    }

    private Reply add(Req r, Map<String, Object> me) {
        Map<String, Object> in = r.json();
        Map<String, Object> doctor = me;
        if (in.get("doctor_id") != null) {
            doctor = b.byId("persons", num(in.get("doctor_id")));
            if (doctor == null || !treats(doctor)) return ok(Json.obj("status", false, "message", "permission denied"));
        } else if (!treats(me)) {
            return ok(Json.obj("status", false, "message", "user is not a doctor"));
        }
        Map<String, Object> patient = b.byId("patients", num(in.get("patient_id")));
        Map<String, Object> office = b.byId("offices", num(in.get("office_id")));
        String date = str(in.get("date")), from = hm(in.get("time_from")), to = hm(in.get("time_to"));
        if (patient == null || office == null || from.compareTo(to) >= 0 || !date.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return ok(Json.obj("status", false, "message", "bad data"));
        }
        for (Map<String, Object> v : b.table("visits")) {
            if (num(v.get("doctor")) == num(doctor.get("id")) && date.equals(v.get("date")) && from.equals(hm(v.get("timeFrom")))
                    && num(v.get("patient")) == num(patient.get("id")) && !isState(v, "stateCanceled")) {
                return ok(Json.obj("status", false, "message", "visit already exists"));
            }
        }
        Object order = in.get("recipe_order_id");
        Map<String, Object> v = b.insert("visits", Json.obj("date", date, "timeFrom", from, "timeTo", to,
                "state", b.word("approvedState"), "note", str(in.get("note")), "visit_kind", str(in.get("visit_kind")),
                "visit_types", list(in.get("visit_types_ids")),
                "specialty", in.get("specialty_id") == null ? null : num(in.get("specialty_id")),
                "referral_needed", bool(in.get("referral_needed")), "patient", patient.get("id"), "doctor", doctor.get("id"),
                "office", office.get("id"), "recipe_order", order == null ? null : num(order),
                "examination", "", "interview", "", "recognition_description", "", "recommendation", "", "more_info", "",
                "pregnancy", Json.obj(), "recognitions", new ArrayList<>()));
        if (bool(doctor.get("is_therapist"))) v.put("terapy", "");
        if (order != null) {
            Map<String, Object> o = b.find("recipe_orders", num(order));
            o.put("state", "P");
            o.put("visit", v.get("id"));
        }
        return ok(Json.obj("status", true, "message", Json.obj("visit_id", String.valueOf(v.get("id")))));
    }

    /** A new term; 400 when it is not free. Answers the visit id, which is all the app reads. */
    private Reply edit(Map<String, Object> v, Req r) {
        Map<String, Object> in = r.json();
        String date = str(in.getOrDefault("date", v.get("date")));
        String from = hm(in.getOrDefault("timeFrom", v.get("timeFrom"))), to = hm(in.getOrDefault("timeTo", v.get("timeTo")));
        long office = num(in.getOrDefault("office", v.get("office"))), doctor = num(in.getOrDefault("doctor", v.get("doctor")));
        if (from.compareTo(to) >= 0 || b.byId("offices", office) == null || b.byId("persons", doctor) == null) {
            return status(400, Json.obj("non_field_errors", Json.arr("Nieprawidłowy termin")));
        }
        String busy = collision(num(v.get("id")), date, from, to, office, doctor);
        if (busy != null) return status(400, Json.obj("non_field_errors", Json.arr(busy)));
        v.put("date", date);
        v.put("timeFrom", from);
        v.put("timeTo", to);
        v.put("office", office);
        v.put("doctor", doctor);
        return ok(v.get("id"));
    }

    /** The app writes the state with DataOutputStream.writeBytes (low bytes), so the body is read as Latin-1. */
    @SuppressWarnings("unchecked")
    private Reply changeState(Map<String, Object> v, Req r) {
        Object in;
        try {
            in = Json.parse(new String(r.body, StandardCharsets.ISO_8859_1));
        } catch (RuntimeException e) {
            return status(400, Json.obj("state", Json.arr("JSON expected")));
        }
        String state = in instanceof Map ? b.matchWord(str(((Map<String, Object>) in).get("state")), STATES) : null;
        if (state == null) return status(400, Json.obj("state", Json.arr("unknown state")));
        if (isState(v, "stateClosed") && !state.equals(b.word("stateClosed"))) {
            return status(400, Json.obj("state", Json.arr("visit is closed")));
        }
        v.put("state", state);
        return ok(Json.obj("id", v.get("id"), "state", state));
    }

    private Reply validate(Req r, Map<String, Object> me) {
        Map<String, Object> v = b.find("visits", num(r.json().get("visit_id")));
        List<Object> passed = new ArrayList<>(), warning = new ArrayList<>(), failed = new ArrayList<>();
        (num(v.get("doctor")) == num(me.get("id")) ? passed : failed).add("Wizyta lekarza zalogowanego");
        (isState(v, "stateProgress") ? passed : failed).add("Wizyta w trakcie");
        (list(v.get("recognitions")).isEmpty() ? warning : passed).add("Rozpoznanie ICD-10");
        (str(v.get("interview")).trim().isEmpty() ? warning : passed).add("Wywiad");
        (str(v.get("examination")).trim().isEmpty() ? warning : passed).add("Badanie");
        return ok(Json.obj("status", true, "message",
                Json.obj("checks_passed", passed, "checks_warning", warning, "checks_failed", failed)));
    }

    Map<String, Object> icd10Full(long id) {
        return b.find("icd10", id);
    }

    private Reply details(Map<String, Object> v) {
        List<Object> recognitions = new ArrayList<>();
        for (Object o : list(v.get("recognitions"))) {
            Map<String, Object> rec = map(o);
            recognitions.add(Json.arr(rec.get("type"), icd10Full(num(rec.get("icd10")))));
        }
        List<Object> sequences = new ArrayList<>();
        for (Object id : list(v.get("visit_types"))) {
            Map<String, Object> t = b.find("visit_types", num(id));
            for (Object s : list(t.get("sequences"))) {
                Map<String, Object> seq = map(s);
                sequences.add(Json.obj("visit_type_name", t.get("name"), "type", seq.get("type"),
                        "visit_type_state", str(seq.get("state")), "all_texts", seq.get("texts")));
            }
        }
        Map<String, Object> reply = Json.obj("status", true, "visit_id", v.get("id"),
                "pregnancy", v.get("pregnancy") == null ? Json.obj() : v.get("pregnancy"),
                "examination", str(v.get("examination")), "interview", str(v.get("interview")),
                "recognition_description", str(v.get("recognition_description")),
                "recommendation", str(v.get("recommendation")), "sequence_response", sequences, "recognitions", recognitions);
        if (v.containsKey("terapy") || bool(doctorOf(v).get("is_therapist"))) reply.put("terapy", str(v.get("terapy")));
        return ok(reply);
    }

    /** Saves what the visit went through (form fields bad, wyw, roz_op, zal, ter, roz[], czyprzewlekle[]) and closes it unless asked not to. */
    private Reply close(Req r, Map<String, Object> me) {
        Map<String, String> f = r.form();
        Map<String, Object> v = b.find("visits", num(f.get("visit_id")));
        Map<String, Object> settings = b.object("settings");
        for (String field : new String[]{"bad", "wyw", "zal", "ter", "roz_op"}) {
            long max = num(settings.get(field.equals("roz_op") ? "recognition_description_max_length" : "text_max_length"));
            if (str(f.get(field)).length() > max) return ok(Json.obj("status", false, "message", field + " value is too long"));
        }
        List<String> codes = r.formList("roz[]"), chronic = r.formList("czyprzewlekle[]");
        List<Object> recognitions = new ArrayList<>();
        for (int i = 0; i < codes.size(); i++) {
            if (b.byId("icd10", num(codes.get(i))) == null) return ok(Json.obj("status", false, "message", "unknown icd10 " + codes.get(i)));
            boolean isChronic = i < chronic.size() && bool(chronic.get(i));
            String type = i == 0 ? (isChronic ? "chronicMain" : "mainNoChronic") : (isChronic ? "associateChronic" : "associateNoChronic");
            recognitions.add(Json.obj("icd10", num(codes.get(i)), "type", b.word(type)));
        }
        v.put("examination", str(f.get("bad")));
        v.put("interview", str(f.get("wyw")));
        v.put("recognition_description", str(f.get("roz_op")));
        v.put("recommendation", str(f.get("zal")));
        if (!str(f.get("ter")).isEmpty() || v.containsKey("terapy")) v.put("terapy", str(f.get("ter")));
        v.put("recognitions", recognitions);
        if (!bool(f.get("force_not_close_visit"))) v.put("state", b.word("stateClosed"));
        return ok(Json.obj("status", true, "message", "success"));
    }

    private Reply history(Req r, Map<String, Object> me) {
        b.find("patients", r.arg(1));
        String today = LocalDate.now().toString();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : b.table("visits")) {
            if (num(v.get("patient")) != r.arg(1)) continue;
            if (str(v.get("date")).compareTo(today) < 0 || isState(v, "stateClosed")) rows.add(v);
        }
        rows.sort(BY_TERM.reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : rows) {
            Map<String, Object> o = b.find("offices", num(v.get("office")));
            Map<String, Object> d = doctorOf(v);
            out.add(Json.obj("id", v.get("id"), "date", v.get("date"), "timeFrom", hms(v.get("timeFrom")), "timeTo", hms(v.get("timeTo")),
                    "state", v.get("state"), "note", str(v.get("note")), "visit_kind", v.get("visit_kind"),
                    "recipe_order_id", v.get("recipe_order"), "recipe_order", v.get("recipe_order") != null,
                    "office", o.get("id"), "office_name", o.get("name"), "department", o.get("department"),
                    "doctor", Json.obj("id", d.get("id"), "first_name", d.get("first_name"), "last_name", d.get("last_name"),
                            "pwz", str(d.get("pwz")), "academic_degree", str(d.get("academic_degree")))));
        }
        return ok(Backend.drf(r, out, true));
    }

    private Reply reservations(Req r, Map<String, Object> me) {
        boolean registration = list(me.get("personnel_groups")).contains("RECEPTIONIST");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> v : b.table("visits")) {
            if (isState(v, "visitStateReserved") && (registration || num(v.get("doctor")) == num(me.get("id")))) rows.add(v);
        }
        rows.sort(BY_TERM);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> v : rows) {
            Map<String, Object> o = b.find("offices", num(v.get("office")));
            Map<String, Object> d = doctorOf(v);
            out.add(Json.obj("id", v.get("id"), "date", v.get("date"), "timeFrom", hms(v.get("timeFrom")), "timeTo", hms(v.get("timeTo")),
                    "state", v.get("state"), "note", str(v.get("note")), "visit_types", typesOf(v),
                    "recipe_order_id", v.get("recipe_order"), "recipe_order", v.get("recipe_order") != null,
                    "patient", PatientApi.shortJson(b.find("patients", num(v.get("patient")))),
                    "office_name", o.get("name"), "department", o.get("department"),
                    "doctor", Json.obj("id", d.get("id"), "pwz", str(d.get("pwz")),
                            "user", Json.obj("first_name", d.get("first_name"), "last_name", d.get("last_name")))));
        }
        return ok(Backend.drf(r, out, false));
    }

    private Reply templates(Map<String, Object> me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : b.table("templates")) {
            if (num(t.get("person")) != num(me.get("id"))) continue;
            List<Object> recognitions = new ArrayList<>();
            for (Object o : list(t.get("recognitions"))) {
                Map<String, Object> rec = map(o);
                Map<String, Object> icd = rec.get("icd10") == null ? null : icd10Full(num(rec.get("icd10")));
                recognitions.add(Json.obj("icd10", icd == null ? null : Json.obj("id", icd.get("id"), "code", icd.get("code"),
                        "descr", icd.get("descr")), "type", rec.get("type")));
            }
            out.add(Json.obj("id", t.get("id"), "stencil_type", t.get("stencil_type"), "name", t.get("name"),
                    "recognition_description", str(t.get("recognition_description")), "interview", t.get("interview"),
                    "examination", t.get("examination"), "recommendation", t.get("recommendation"), "recognitions", recognitions));
        }
        return ok(Json.obj("visit_stencils", out));
    }

    private Reply icd10(Req r, Map<String, Object> me) {
        String text = r.q("search_text").trim().toLowerCase();
        List<Object> hits = new ArrayList<>();
        for (Map<String, Object> icd : b.table("icd10")) {
            if (text.isEmpty() || hits.size() >= 20) break;
            if (str(icd.get("code")).toLowerCase().startsWith(text) || str(icd.get("descr")).toLowerCase().contains(text)) {
                hits.add(Json.arr(icd.get("id"), icd.get("descr"), icd.get("code")));
            }
        }
        return ok(Json.obj("status", true, "message", Json.obj("icd10_ids", hits)));
    }

    private Reply types(Req r, Map<String, Object> me) {
        long person = r.q("person_id").isEmpty() ? num(me.get("id")) : num(r.q("person_id"));
        long office = num(r.q("office_id")), specialty = num(r.q("specialty_id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : b.table("visit_types")) {
            List<Object> persons = list(t.get("persons")), offices = list(t.get("offices"));
            if (!persons.isEmpty() && !persons.contains(person)) continue;
            if (!offices.isEmpty() && office > 0 && !offices.contains(office)) continue;
            out.add(Json.obj("id", t.get("id"), "name", t.get("name"), "abbr", t.get("abbr"),
                    "related_to_specialty", specialty > 0 && num(t.get("specialty")) == specialty));
        }
        return ok(Json.obj("available_visit_types", out));
    }

    private Reply workers(Req r, Map<String, Object> me) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : b.table("persons")) {
            if (list(p.get("personnel_groups")).isEmpty()) continue;
            out.add(Json.obj("id", p.get("id"), "first_name", p.get("first_name"), "last_name", p.get("last_name"),
                    "pwz", str(p.get("pwz")), "academic_degree", str(p.get("academic_degree")),
                    "confirmed", bool(p.get("confirmed")), "erased", bool(p.get("erased")),
                    "is_facility_owner", bool(p.get("is_facility_owner")), "is_therapist", bool(p.get("is_therapist")),
                    "personnel_groups", p.get("personnel_groups"), "resource_uri", M + "person/" + p.get("id") + "/"));
        }
        return ok(Backend.tastypie(r, out, 20));
    }
}
