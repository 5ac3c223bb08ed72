package com.draralia.backend;

import static com.draralia.backend.Backend.M;
import static com.draralia.backend.Backend.V;
import static com.draralia.backend.Backend.bool;
import static com.draralia.backend.Backend.list;
import static com.draralia.backend.Backend.num;
import static com.draralia.backend.Backend.ok;
import static com.draralia.backend.Backend.status;
import static com.draralia.backend.Backend.str;

import com.draralia.backend.Backend.Reply;
import com.draralia.backend.Backend.Req;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (stubs/backend): the session calls — the token endpoint (password
 * and refresh-token grants), the logged person's data, the facility and its departments, the
 * push-token register and delete calls, the profile image.
 */
final class SessionApi {

    private final Backend b;

    SessionApi(Backend b) {
        this.b = b;
    }

    Reply handle(Req r) {
        if (r.is("POST", "/secure/o/token/")) return token(r);
        if (r.is("GET", M + "identifyPersonByToken/")) return identify(b.user(r));
        if (r.is("GET", V + "self/")) return self(b.user(r));
        if (r.is("GET", V + "facility/(\\d+)/")) return ok(facility(b.user(r), r.arg(1)));
        if (r.is("GET", V + "facility/(\\d+)/departments/")) {
            facility(b.user(r), r.arg(1));
            return ok(b.table("departments"));
        }
        if (r.is("POST", V + "fcm_devices/")) return registerDevice(b.user(r), r);
        if (r.is("DELETE", V + "fcm_devices/([^/]+)/")) return deleteDevice(b.user(r), r.args[1]);
        if (r.is("GET", V + "person/(\\d+)/get_profile_image/")) {
            b.user(r);
            return ok(Json.obj("image", imagePath(b.find("persons", r.arg(1)))));
        }
        if (r.is("POST", V + "person/(\\d+)/update_profile_image/")) return updateImage(r);
        if (r.is("GET", "/media/profile/(\\d+)\\.jpg")) return image(r.arg(1));
        return null;
    }

    /** OAuth2 token endpoint; bad credentials are a 401 with a JSON body, as the app reads them. */
    private Reply token(Req r) {
        Map<String, String> f = r.form();
        if (!"gabinetMobAPI".equals(f.get("client_id")) || !"gabinetMobAPI".equals(f.get("client_secret"))) {
            return status(401, Json.obj("error", "invalid_client"));
        }
        Map<String, Object> person = null;
        if ("password".equals(f.get("grant_type"))) {
            for (Map<String, Object> p : b.table("persons")) {
                if (str(p.get("username")).equals(f.get("username")) && str(p.get("password")).equals(f.get("password"))) {
                    person = p;
                }
            }
        } else if ("refresh_token".equals(f.get("grant_type"))) {
            Long id = b.refreshTokens.remove(f.get("refresh_token"));
            if (id != null) person = b.byId("persons", id);
        } else {
            return status(400, Json.obj("error", "unsupported_grant_type"));
        }
        if (person == null || bool(person.get("erased"))) {
            return status(401, Json.obj("error", "invalid_grant", "error_description", "Invalid credentials given."));
        }
        if (bool(person.get("data_migrated"))) {
            return ok(Json.obj("status", false, "data_migrated", true, "message", "account moved to another application"));
        }
        if (!bool(person.getOrDefault("api_access", true))) {
            return ok(Json.obj("status", false, "message", b.word("no_api_access")));
        }
        String access = b.newToken();
        String refresh = b.newToken();
        long expiresIn = num(b.object("settings").get("expires_in"));
        b.accessTokens.put(access, Json.obj("person", person.get("id"),
                "expires", System.currentTimeMillis() + expiresIn * 1000));
        b.refreshTokens.put(refresh, num(person.get("id")));
        return ok(Json.obj("access_token", access, "token_type", "Bearer", "expires_in", expiresIn,
                "refresh_token", refresh, "scope", "write", "user_type", person.get("user_type")));
    }

    private Reply identify(Map<String, Object> me) {
        if (!bool(me.getOrDefault("api_access", true))) {
            return ok(Json.obj("status", false, "message", b.word("no_api_access")));
        }
        Map<String, Object> facility = b.object("facility");
        Map<String, Object> specialties = new LinkedHashMap<>();
        for (Object id : list(me.get("specialties"))) {
            specialties.put(String.valueOf(num(id)), b.find("specialties", num(id)).get("name"));
        }
        List<Object> offices = new ArrayList<>();
        for (Object id : list(me.get("offices"))) {
            Map<String, Object> o = b.find("offices", num(id));
            Map<String, Object> d = b.find("departments", num(o.get("department")));
            offices.add(Json.obj("office_id", o.get("id"), "office_name", o.get("name"),
                    "department_name", d.get("name"), "department_id", d.get("id")));
        }
        Map<String, Object> reply = Json.obj("status", true,
                "has_take_visit_perm", bool(me.get("has_take_visit_perm")),
                "person_id", me.get("id"), "name", me.get("first_name"), "surname", me.get("last_name"),
                "user_type", me.get("user_type"), "pwz", str(me.get("pwz")), "username", me.get("username"),
                "facility_id", facility.get("id"), "facility_name", facility.get("name"),
                "telephone", facility.get("telephone"),
                "facility_address", String.format("%s %s, %s %s", facility.get("street"), facility.get("house_number"),
                        facility.get("postal_code"), facility.get("city")),
                "specialties", specialties, "offices_with_departments", offices);
        if (me.get("ewus") != null) reply.put("ewus", me.get("ewus"));
        return ok(reply);
    }

    private Reply self(Map<String, Object> me) {
        List<Object> active = list(me.get("active_departments"));
        return ok(Json.obj(
                "user", Json.obj("id", me.get("id"), "username", me.get("username"), "email", str(me.get("email")),
                        "first_name", me.get("first_name"), "last_name", me.get("last_name")),
                "profile", Json.obj("actual_department", me.get("actual_department"), "active_departments", active,
                        "user_type", me.get("user_type"))));
    }

    /** The facility, if it is the logged person's own (there is one). */
    private Map<String, Object> facility(Map<String, Object> me, long id) {
        Map<String, Object> facility = b.object("facility");
        if (num(facility.get("id")) != id) throw status(403, Json.obj("detail", "You do not have permission to perform this action."));
        return facility;
    }

    // ---- profile image (the seed gives it as base64 text; the file is served without a token) ----

    private static byte[] imageBytes(Map<String, Object> person) {
        Object image = person.get("profile_image");
        if (image instanceof String) person.put("profile_image", image = Base64.getDecoder().decode((String) image));
        return (byte[]) image;
    }

    private static String imagePath(Map<String, Object> person) {
        byte[] image = imageBytes(person);
        return image == null ? "" : "/media/profile/" + person.get("id") + ".jpg?v=" + num(person.getOrDefault("image_version", 1));
    }

    private Reply image(long id) {
        byte[] image = imageBytes(b.find("persons", id));
        if (image == null) throw status(404, Json.obj("detail", "Not found."));
        boolean png = image.length > 3 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
        return Backend.file(png ? "image/png" : "image/jpeg", image);
    }

    /** Multipart (access_token, image); one JSON line with the new path, or a message with "size" when too big. */
    private Reply updateImage(Req r) {
        Map<String, Object> me = b.user(r);
        if (r.arg(1) != num(me.get("id"))) return status(403, Json.obj("detail", "You do not have permission to perform this action."));
        Multipart.Part file = r.parts().get("image");
        if (file == null || file.data.length == 0) return ok(Json.obj("status", false, "message", "no file"));
        if (file.data.length > num(b.object("settings").get("upload_max_bytes"))) {
            return ok(Json.obj("status", false, "message", "file size exceeds " + num(b.object("settings").get("upload_max_bytes")) + " bytes"));
        }
        me.put("profile_image", file.data);
        me.put("image_version", num(me.getOrDefault("image_version", 1)) + 1);
        return ok(Json.obj("image", imagePath(me)));
    }

    private Reply registerDevice(Map<String, Object> me, Req r) {
        String id = str(r.json().get("registration_id")).trim();
        if (id.isEmpty()) return status(400, Json.obj("non_field_errors", Json.arr("registration_id is required")));
        for (Map<String, Object> d : b.table("fcm_devices")) {
            if (d.get("registration_id").equals(id)) {
                return status(400, Json.obj("registration_id", Json.arr("This field must be unique.")));
            }
        }
        Map<String, Object> device = b.insert("fcm_devices", Json.obj("registration_id", id,
                "type", str(r.json().getOrDefault("type", "android")), "user", me.get("id"), "active", true));
        return status(201, device);
    }

    private Reply deleteDevice(Map<String, Object> me, String registrationId) {
        boolean removed = b.table("fcm_devices").removeIf(d -> d.get("registration_id").equals(registrationId)
                && num(d.get("user")) == num(me.get("id")));
        return removed ? Backend.noContent() : status(404, Json.obj("detail", "Not found."));
    }
}
