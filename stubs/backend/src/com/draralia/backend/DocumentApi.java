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

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (stubs/backend): documents — the doctor's and a patient's
 * documents with their bytes and content types, document types, assigning a patient and type,
 * multipart uploads with size and count limits, the storage used, the visit's forms, the patient
 * card and the agreements as PDF files.
 */
final class DocumentApi {

    private final Backend b;

    DocumentApi(Backend b) {
        this.b = b;
        for (Map<String, Object> d : b.table("documents")) {
            // the seed gives a document's bytes as text (a PDF is made of it) or as base64
            String text = str(d.remove("text"));
            byte[] bytes = d.get("base64") != null ? Base64.getDecoder().decode(str(d.remove("base64")))
                    : d.get("content_type").equals("application/pdf") ? Pdf.make(str(d.get("note")), List.of(text.split("\n")))
                    : text.getBytes(StandardCharsets.UTF_8);
            d.put("bytes", bytes);
        }
        // a form's creation is a date-time as the server writes it; the seed gives only the day
        for (Map<String, Object> f : b.table("forms")) {
            if (str(f.get("created")).length() == 10) f.put("created", f.get("created") + "T08:00:00.000000");
        }
    }

    Reply handle(Req r) {
        if (r.is("GET", M + "documents/")) return documents(r, b.user(r));
        if (r.is("GET", M + "getDocument/")) return document(r, b.user(r));
        if (r.is("GET", V + "facility/document_types/")) {
            b.user(r);
            return ok(Json.obj("document_types", b.table("document_types")));
        }
        if (r.is("PATCH|PUT|POST", V + "unassigned_file/(\\d+)/assign/")) return assign(r, b.user(r));
        if (r.is("POST", M + "setDocument/")) return upload(r, true);
        if (r.is("POST", M + "setUnassignedFile/")) return upload(r, false);
        if (r.is("GET", M + "getFacilityFilesSize/")) return storage(b.user(r));
        if (r.is("GET", V + "visit/(\\d+)/details/")) return forms(r, b.user(r));
        if (r.is("GET|POST", V + "form/(\\d+)/pdf/")) return form(r, b.user(r));
        if (r.is("GET", M + "getPatientCard/(\\d+)/?")) return card(r, b.user(r));
        if (r.is("GET|POST", "/secure/patient_data_agreement_pdf/(\\d+)/(\\d+)/(\\d+)/")) return dataAgreement(r, b.user(r));
        if (r.is("GET|POST", "/secure/patient_ice_pdf/(\\d+)/(\\d+)/(\\d+)/")) return iceAgreement(r, b.user(r));
        if (r.is("GET|POST", "/secure/patient_rodo_information_pdf/(\\d+)/")) return rodo(r, b.user(r));
        return null;
    }

    private Map<String, Object> docJson(Map<String, Object> d) {
        return Json.obj("id", d.get("id"), "note", str(d.get("note")), "original_filename", d.get("original_filename"),
                "person", M + "person/" + num(d.get("person")) + "/",
                "patient", d.get("patient") == null ? null : Backend.patientUri(d.get("patient")),
                "type_id", d.get("type"), "size", ((byte[]) d.get("bytes")).length,
                "uploaded_date", d.get("uploaded_date"), "resource_uri", M + "documents/" + d.get("id") + "/");
    }

    /** With ?patient= the patient's documents, else those the logged person uploaded; newest first. */
    private Reply documents(Req r, Map<String, Object> me) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> d : b.table("documents")) {
            boolean mine = r.q("patient").isEmpty() ? num(d.get("person")) == num(me.get("id"))
                    : d.get("patient") != null && num(d.get("patient")) == num(r.q("patient"));
            if (mine) rows.add(d);
        }
        rows.sort(Comparator.comparing((Map<String, Object> d) -> str(d.get("uploaded_date"))).reversed());
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> d : rows) out.add(docJson(d));
        return ok(Backend.tastypie(r, out, 20));
    }

    /** The bytes under their content type; a missing document is a JSON {status: false} as the app reads it. */
    private Reply document(Req r, Map<String, Object> me) {
        Map<String, Object> d = r.q("id").matches("\\d+") ? b.byId("documents", num(r.q("id"))) : null;
        if (d == null) return ok(Json.obj("status", false, "message", "document not found"));
        return Backend.file(str(d.get("content_type")), (byte[]) d.get("bytes"));
    }

    private Reply assign(Req r, Map<String, Object> me) {
        Map<String, Object> d = b.find("documents", r.arg(1));
        Map<String, Object> in = r.json();
        Map<String, Object> p = b.byId("patients", num(in.get("patient_id")));
        if (p == null) return status(400, Json.obj("patient_id", Json.arr("Nie znaleziono pacjenta")));
        if (in.get("type_id") != null && b.byId("document_types", num(in.get("type_id"))) == null) {
            return status(400, Json.obj("type_id", Json.arr("Nieznany typ dokumentu")));
        }
        d.put("patient", p.get("id"));
        d.put("type", in.get("type_id") == null ? null : num(in.get("type_id")));
        return ok(docJson(d));
    }

    private static String typeOf(Multipart.Part file) {
        String name = str(file.filename).toLowerCase();
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt")) return "text/plain";
        return file.type != null ? file.type : "application/octet-stream";
    }

    private long storageUsed() {
        long total = 0;
        for (Map<String, Object> d : b.table("documents")) total += ((byte[]) d.get("bytes")).length;
        return total;
    }

    /**
     * A multipart upload (oauth_consumer_key, patient, note, file). Replies on one line, always
     * 200: success with document_id; a refusal for the file itself keeps status true with "size"
     * in the message when the file is too big, "limit" when the patient has too many files or the
     * facility's storage is full (the only refusal that both upload tasks tell apart; neither may
     * hold the word "success").
     */
    private Reply upload(Req r, boolean withPatient) {
        Map<String, Object> me = b.user(r);
        Map<String, Multipart.Part> parts = r.parts();
        Multipart.Part file = parts.get("file");
        if (file == null || file.data.length == 0) return ok(Json.obj("status", false, "message", "no file"));
        Map<String, Object> settings = b.object("settings");
        if (file.data.length > num(settings.get("upload_max_bytes"))) {
            return ok(Json.obj("status", true, "message", "file size exceeds " + num(settings.get("upload_max_bytes")) + " bytes"));
        }
        if (storageUsed() + file.data.length > num(settings.get("storage_limit_bytes"))) {
            return ok(Json.obj("status", true, "message", "storage limit reached"));
        }
        Map<String, Object> p = null;
        if (withPatient) {
            p = parts.get("patient") == null ? null : b.byId("patients", num(parts.get("patient").text()));
            if (p == null) return ok(Json.obj("status", false, "message", "patient not found"));
            long count = b.table("documents").stream().filter(d -> d.get("patient") != null && num(d.get("patient")) == num(parts.get("patient").text())).count();
            if (count >= num(settings.get("files_per_patient"))) return ok(Json.obj("status", true, "message", "files limit reached"));
        }
        String note = parts.get("note") == null ? "" : parts.get("note").text();
        Map<String, Object> d = b.insert("documents", Json.obj("person", me.get("id"), "patient", p == null ? null : p.get("id"),
                "type", null, "note", note, "original_filename", file.filename == null ? "plik" : file.filename,
                "content_type", typeOf(file), "bytes", file.data,
                "uploaded_date", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString()));
        if (p != null) {
            // a signed form comes back as the patient's document titled with the form's name
            for (Map<String, Object> f : b.table("forms")) {
                if (num(f.get("patient")) == num(p.get("id")) && note.startsWith(str(f.get("name")))) f.put("is_closed", true);
            }
        }
        return ok(Json.obj("status", true, "message", "success", "document_id", d.get("id")));
    }

    private Reply storage(Map<String, Object> me) {
        if (!bool(me.getOrDefault("api_access", true))) return ok(Json.obj("status", false, "message", b.word("no_api_access")));
        return ok(Json.obj("status", true, "message", "", "total_size", storageUsed(),
                "limit", num(b.object("settings").get("storage_limit_bytes"))));
    }

    private Reply forms(Req r, Map<String, Object> me) {
        Map<String, Object> v = b.find("visits", r.arg(1));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : b.table("forms")) {
            if (num(f.get("visit")) == num(v.get("id"))) {
                out.add(Json.obj("id", f.get("id"), "name", f.get("name"), "created", f.get("created"),
                        "is_closed", bool(f.get("is_closed")), "visit", f.get("visit"), "patient", f.get("patient"),
                        "facility", b.object("facility").get("id")));
            }
        }
        return ok(Json.obj("visit_id", v.get("id"), "forms", out));
    }

    private Reply pdf(String title, List<String> lines) {
        return Backend.file("application/pdf", Pdf.make(title, lines));
    }

    private List<String> patientLines(Map<String, Object> p) {
        List<String> l = new ArrayList<>();
        l.add("Pacjent: " + p.get("name") + " " + p.get("surname"));
        l.add("PESEL: " + str(p.get("pesel")) + "   Data urodzenia: " + str(p.get("date_of_birth")));
        Map<String, Object> a = b.byId("addresses", num(p.get("residence_address")));
        if (a != null) {
            l.add("Adres: " + a.get("street") + " " + a.get("street_number") + (str(a.get("flat_number")).isEmpty() ? "" : "/" + a.get("flat_number"))
                    + ", " + a.get("postal_code") + " " + a.get("city"));
        }
        l.add("Telefon: " + str(p.get("telephone")) + "   E-mail: " + str(p.get("email")));
        return l;
    }

    private Reply form(Req r, Map<String, Object> me) {
        Map<String, Object> f = b.byId("forms", r.arg(1));
        if (f == null) return ok(Json.obj("status", false, "message", "form not found"));
        Map<String, Object> v = b.find("visits", num(f.get("visit")));
        List<String> lines = patientLines(b.find("patients", num(f.get("patient"))));
        lines.add("Wizyta: " + v.get("date") + " " + VisitApi.hm(v.get("timeFrom")));
        lines.add("");
        lines.addAll(List.of(str(f.get("text")).split("\n")));
        lines.add("");
        lines.add("Podpis pacjenta: ____________________");
        return pdf(str(f.get("name")), lines);
    }

    /** The patient card: data, visits and recognitions. */
    private Reply card(Req r, Map<String, Object> me) {
        Map<String, Object> p = b.find("patients", r.arg(1));
        List<String> lines = patientLines(p);
        lines.add("");
        lines.add("Wizyty:");
        List<Map<String, Object>> visits = new ArrayList<>(b.table("visits"));
        visits.sort(Comparator.comparing((Map<String, Object> v) -> str(v.get("date"))));
        for (Map<String, Object> v : visits) {
            if (num(v.get("patient")) != num(p.get("id"))) continue;
            Map<String, Object> d = b.find("persons", num(v.get("doctor")));
            lines.add(v.get("date") + " " + VisitApi.hm(v.get("timeFrom")) + "  " + v.get("state") + "  " + d.get("first_name") + " " + d.get("last_name"));
            if (!str(v.get("interview")).isEmpty()) lines.add("   Wywiad: " + v.get("interview"));
            if (!str(v.get("examination")).isEmpty()) lines.add("   Badanie: " + v.get("examination"));
            for (Object o : list(v.get("recognitions"))) {
                Map<String, Object> icd = b.find("icd10", num(map(o).get("icd10")));
                lines.add("   " + icd.get("code") + " " + icd.get("descr") + " (" + map(o).get("type") + ")");
            }
            if (!str(v.get("recommendation")).isEmpty()) lines.add("   Zalecenia: " + v.get("recommendation"));
        }
        return pdf("Karta pacjenta", lines);
    }

    private Reply dataAgreement(Req r, Map<String, Object> me) {
        Map<String, Object> p = b.find("patients", r.arg(1));
        Map<String, Object> f = b.object("facility");
        List<String> lines = patientLines(p);
        lines.add("");
        lines.add("Wyrażam zgodę na przetwarzanie moich danych osobowych przez " + f.get("name") + ",");
        lines.add(f.get("street") + " " + f.get("house_number") + ", " + f.get("postal_code") + " " + f.get("city")
                + ", w celu udzielania świadczeń zdrowotnych.");
        lines.add("");
        lines.add("Data: " + LocalDate.now() + "      Podpis pacjenta: ____________________");
        return pdf("Zgoda na przetwarzanie danych osobowych", lines);
    }

    private Reply iceAgreement(Req r, Map<String, Object> me) {
        Map<String, Object> p = b.find("patients", r.arg(1));
        List<String> lines = patientLines(p);
        lines.add("");
        lines.add("Upoważniam następujące osoby do uzyskiwania informacji o moim stanie zdrowia:");
        for (Map<String, Object> a : b.table("authorized")) {
            if (num(a.get("patient")) != num(p.get("id"))) continue;
            lines.add("- " + a.get("first_name") + " " + a.get("last_name") + " (" + str(a.get("affinity")) + "), tel. " + str(a.get("phone"))
                    + (bool(a.get("documents")) ? ", dokumentacja" : "") + (bool(a.get("recipes_and_referrals")) ? ", recepty i skierowania" : ""));
        }
        lines.add("");
        lines.add("Data: " + LocalDate.now() + "      Podpis pacjenta: ____________________");
        return pdf("Upoważnienie do informacji o stanie zdrowia", lines);
    }

    private Reply rodo(Req r, Map<String, Object> me) {
        Map<String, Object> f = b.object("facility");
        List<String> lines = new ArrayList<>();
        lines.add("Administratorem danych osobowych jest " + f.get("name") + ", " + f.get("street") + " " + f.get("house_number")
                + ", " + f.get("postal_code") + " " + f.get("city") + ".");
        lines.add("Dane są przetwarzane w celu udzielania świadczeń zdrowotnych i prowadzenia dokumentacji medycznej.");
        lines.add("");
        lines.add("Kontakt: e-mail " + r.q("contact_email") + ", telefon " + r.q("contact_phone") + ", www " + r.q("contact_www"));
        return pdf("Informacja o przetwarzaniu danych osobowych (RODO)", lines);
    }
}
