// Stands in for the app's two backends: https://api.trailbook.example/v1/... (GuideApiClient) and
// https://service.tripplanner.example/v1/... (EventApi, UserApi). Same paths, one handler.
// Header fmo-api-key must be the configured key; fmo-device-token must be a session from POST /v1/auth where one is needed.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import server.ReplacementServer.HttpError;
import server.ReplacementServer.Req;
import server.ReplacementServer.Res;

import static server.State.arr;
import static server.State.obj;
import static server.State.str;

class Backend {

    static final String V = "/v1/";
    static final List<String> REQUEST_STATUS = Arrays.asList("OPEN", "ACCEPTED", "DENIED", "UNKNOWN", "SEENBYGUIDE", "INQUIRYSEND", "CANCELLED", "DECLINED", "CREATED", "CLOSED");
    static final List<String> USER_STATES = Arrays.asList("NOTINEVENT", "PARTICIPANT", "APPLICANT", "INTERESTED", "INVITEE", "FOLLOWER", "UNFOLLOW");
    static final List<String> SKILLS = Arrays.asList("BEGINNER", "ADVANCED", "EXPERT");

    private final State s;

    Backend(State s) {
        this.s = s;
    }

    Res handle(Req r) {
        if (!s.apiKey.equals(r.header("fmo-api-key"))) throw new HttpError(403, "invalid_api_key");
        // --- api.trailbook.example (GuideApiClient) ---
        if (r.is("GET", V, "appdata/startinfo")) return Res.json(startInfo());
        if (r.is("GET", V, "guides/shortprofiles")) {
            List<JsonElement> out = new ArrayList<>();
            for (JsonObject g : s.guides.values()) out.add(s.guide(g, false));
            return Res.json(arr(out));
        }
        if (r.is("GET", V, "guides/availability")) return Res.json(cumulated(date(r.query.get("dateFrom")), date(r.query.get("dateTo"))));
        if (r.is("GET", V, "guides/me/availability")) return Res.json(month(guideMe(r), r.query.get("month"), true));
        if (r.is("PUT", V, "guides/me/availability")) return setAvailability(guideMe(r), r.jsonObject());
        if (r.is("GET", V, "guides/me/bookings")) return Res.json(s.bookingLists("guideId", str(guideMe(r), "id")));
        if (r.is("PUT", V, "guides/me/bookings/*")) return updateBooking(r, "guideId", str(guideMe(r), "id"), REQUEST_STATUS);
        if (r.is("GET", V, "guides/*/availability")) return Res.json(month(guide(r.args[0]), r.query.get("month"), false));
        if (r.is("GET", V, "guides/*/availability/preview")) return Res.json(preview(guide(r.args[0])));
        if (r.is("POST", V, "guides/*/bookings")) return Res.json(postBooking(me(r), guide(r.args[0]), r.jsonObject()));
        if (r.is("GET", V, "guides/*")) return Res.json(s.guide(guide(r.args[0]), true));
        if (r.is("GET", V, "users/me/followedguides")) {
            List<JsonElement> out = new ArrayList<>();
            for (String id : follows(me(r))) out.add(s.guide(guide(id), false));
            return Res.json(arr(out));
        }
        if (r.is("POST", V, "users/me/followedguides/*")) {
            String me = me(r);
            follows(me).add(str(guide(r.args[0]), "id"));
            return Res.json(new JsonObject());
        }
        if (r.is("DELETE", V, "users/me/followedguides/*")) {
            String me = me(r);
            follows(me).remove(str(guide(r.args[0]), "id"));
            return Res.json(new JsonObject());
        }
        if (r.is("GET", V, "users/me/bookings")) return Res.json(s.bookingLists("userId", me(r)));
        if (r.is("PUT", V, "users/me/bookings/*")) return updateBooking(r, "userId", me(r), Arrays.asList("CANCELLED"));
        if (r.is("POST", V, "auth")) return Res.json(auth(r.jsonObject()));
        if (r.is("GET", V, "brands/*")) {
            String id = r.args[0].equals("me") ? me(r) : r.args[0];
            if (r.args[0].equals("me") && !s.brands.containsKey(id)) throw new HttpError(403, "brand_only");
            JsonObject b = s.brands.get(id);
            if (b == null) throw new HttpError(404, "brand_not_found");
            return Res.json(s.brand(b));
        }
        if (r.is("POST", V, "events/*/bookings")) return Res.json(eventBooking(me(r), event(r.args[0]), r.jsonObject()));
        // --- service.tripplanner.example (EventApi, UserApi); GET /v1/events/ serves both hosts' searches ---
        if (r.is("GET", V, "events")) return Res.json(search(r));
        if (r.is("GET", V, "events/me")) {
            List<JsonElement> out = new ArrayList<>();
            String me = me(r);
            for (JsonObject ev : s.eventsOf(me)) out.add(s.event(ev, me));
            return Res.json(arr(out));
        }
        if (r.is("POST", V, "events")) {
            String me = me(r);
            JsonObject ev = obj("id", s.newId("ev"), "initiatorId", me, "participants", new JsonObject(), "titleImages", new JsonArray(), "createdDateTime", State.now());
            saveEvent(ev, r.jsonObject());
            s.events.put(str(ev, "id"), ev);
            return Res.json(s.event(ev, me));
        }
        if (r.is("GET", V, "events/*")) {
            JsonObject ev = event(r.args[0]);
            String me = session(r);
            if (!ev.get("isPublic").getAsBoolean() && !s.involved(ev, me)) throw new HttpError(me == null ? 401 : 403, "private_event");
            return Res.json(s.event(ev, me));
        }
        if (r.is("PUT", V, "events/*")) {
            JsonObject ev = ownEvent(r);
            saveEvent(ev, r.jsonObject());
            return Res.json(s.event(ev, me(r)));
        }
        if (r.is("DELETE", V, "events/*")) {
            JsonObject ev = ownEvent(r);
            s.events.remove(str(ev, "id"));
            s.bookings.values().removeIf(b -> str(ev, "id").equals(str(b, "eventId")));
            return Res.json(new JsonObject());
        }
        if (r.is("GET", V, "events/*/titleimages")) return Res.json(titleImages(ownEvent(r).getAsJsonArray("titleImages")));
        if (r.is("PUT", V, "events/*/titleimages")) {
            JsonObject ev = ownEvent(r);
            JsonElement body = r.json();
            JsonArray ids = new JsonArray(), echo = new JsonArray();
            if (!body.isJsonNull()) {
                if (!body.isJsonArray()) throw new HttpError(400, "json_array_expected");
                for (JsonElement e : body.getAsJsonArray()) {
                    String v = str(e.getAsJsonObject(), "value");
                    if (v == null || v.isEmpty()) throw new HttpError(400, "value_missing");
                    ids.add(v);
                    echo.add(obj("id", ids.size(), "value", v));
                }
            }
            ev.add("titleImages", ids);
            return Res.json(echo);
        }
        if (r.is("PUT", V, "events/*/users/*")) return Res.json(userState(r, event(r.args[0]), r.args[1], r.jsonObject()));
        if (r.is("GET", V, "users/me/profileimage") || r.is("GET", V, "users/me/titleimage")) {
            String img = str(s.users.get(me(r)), r.path.endsWith("profileimage") ? "profileImage" : "titleImage");
            JsonArray ids = new JsonArray();
            if (img != null) ids.add(img);
            return Res.json(titleImages(ids));
        }
        if (r.is("PUT", V, "users/me/profileimage") || r.is("PUT", V, "users/me/titleimage")) {
            JsonObject u = s.users.get(me(r));
            String id = str(r.jsonObject(), "id");
            u.add(r.path.endsWith("profileimage") ? "profileImage" : "titleImage", id == null || id.isEmpty() ? null : new com.google.gson.JsonPrimitive(id));
            u.addProperty("updated", State.now());
            return Res.json(s.user(str(u, "id"), true));
        }
        if (r.is("PUT", V, "users/me")) return Res.json(saveUser(me(r), r.jsonObject()));
        if (r.is("GET", V, "users/*")) {
            String me = session(r);
            String id = r.args[0].equals("me") ? me(r) : r.args[0];
            if (!s.users.containsKey(id)) throw new HttpError(404, "user_not_found");
            return Res.json(s.user(id, id.equals(me)));
        }
        throw new HttpError(404, "not_found");
    }

    // ---- session and lookups ----

    String session(Req r) {
        String t = r.header("fmo-device-token");
        return t == null ? null : s.sessions.get(t);
    }

    String me(Req r) {
        String me = session(r);
        if (me == null) throw new HttpError(401, "session_required");
        return me;
    }

    JsonObject guideMe(Req r) {
        String me = me(r);
        if (!s.guides.containsKey(me)) throw new HttpError(403, "guide_only");
        return s.guides.get(me);
    }

    JsonObject guide(String id) {
        JsonObject g = s.guides.get(id);
        if (g == null) throw new HttpError(404, "guide_not_found");
        return g;
    }

    JsonObject event(String id) {
        JsonObject ev = s.events.get(id);
        if (ev == null) throw new HttpError(404, "event_not_found");
        return ev;
    }

    JsonObject ownEvent(Req r) {
        JsonObject ev = event(r.args[0]);
        if (!me(r).equals(str(ev, "initiatorId"))) throw new HttpError(403, "not_event_admin");
        return ev;
    }

    java.util.Set<String> follows(String uuid) {
        if (!s.follows.containsKey(uuid)) s.follows.put(uuid, new LinkedHashSet<String>());
        return s.follows.get(uuid);
    }

    static LocalDate date(String v) {
        try {
            return LocalDate.parse(v);
        } catch (RuntimeException e) {
            throw new HttpError(400, "invalid_date");
        }
    }

    // ---- handlers ----

    JsonObject startInfo() {
        JsonObject cfg = s.data.getAsJsonObject("startInfo");
        List<JsonElement> promoted = new ArrayList<>();
        for (JsonElement id : cfg.getAsJsonArray("promotedGuides")) promoted.add(s.guide(guide(id.getAsString()), false));
        return obj("promotedGuides", arr(promoted), "associations", s.data.get("associations"), "activities", s.activitiesView(s.data.getAsJsonArray("activities")),
                "featuredTags", s.data.get("hashtags"), "startScreenImage", cfg.get("startScreenImage"), "campaignButtons", cfg.get("campaignButtons"),
                "isSnowFinderActive", cfg.get("isSnowFinderActive"), "shareData", cfg.get("shareData"));
    }

    JsonObject auth(JsonObject body) {
        String uuid = str(body, "uuid"), token = str(body, "janrainCaptureToken");
        if (uuid == null || token == null || !uuid.equals(s.accessTokens.get(token))) throw new HttpError(401, "invalid_token");
        String deviceToken = State.token();
        s.sessions.put(deviceToken, uuid);
        JsonObject u = s.users.get(uuid);
        return obj("uuid", uuid, "deviceToken", deviceToken, "userType", str(u, "userType"), "username", str(u, "email"), "email", str(u, "email"));
    }

    JsonObject cumulated(LocalDate from, LocalDate to) {
        if (to.isBefore(from) || from.plusDays(366).isBefore(to)) throw new HttpError(400, "invalid_range");
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject g : s.guides.values()) {
            java.util.Set<String> states = new java.util.HashSet<>();
            for (LocalDate d = from; !d.isAfter(to); d = d.plusDays(1)) states.add(s.dayState(g, d)[0]);
            String st = states.contains("AVAILABLE") ? "AVAILABLE" : states.contains("UNKNOWN") ? "UNKNOWN" : states.contains("UNAVAILABLE") ? "UNAVAILABLE" : "BOOKED";
            out.add(obj("guideId", str(g, "id"), "availability", State.availabilityName(st)));
        }
        return obj("cumulatedAvailabilities", arr(out));
    }

    JsonObject month(JsonObject g, String month, boolean withBooking) {
        YearMonth ym;
        try {
            ym = YearMonth.parse(month.length() == 6 ? month.substring(0, 4) + "-" + month.substring(4) : month);
        } catch (RuntimeException e) {
            throw new HttpError(400, "invalid_month");
        }
        List<JsonElement> days = new ArrayList<>();
        for (LocalDate d = ym.atDay(1); !d.isAfter(ym.atEndOfMonth()); d = d.plusDays(1)) days.add(s.day(g, d, withBooking));
        return obj("guideId", str(g, "id"), "month", ym.toString(), "days", arr(days));
    }

    /** Tomorrow, the day after, the next weekend (Sat, Sun) and the weekend after. */
    JsonArray preview(JsonObject g) {
        LocalDate today = LocalDate.now();
        LocalDate sat = today.with(TemporalAdjusters.next(java.time.DayOfWeek.SATURDAY));
        List<JsonElement> out = new ArrayList<>();
        for (LocalDate d : new LocalDate[]{today.plusDays(1), today.plusDays(2), sat, sat.plusDays(1), sat.plusDays(7), sat.plusDays(8)})
            out.add(s.day(g, d, false));
        return arr(out);
    }

    Res setAvailability(JsonObject g, JsonObject body) {
        JsonArray days = body.getAsJsonArray("days");
        if (days == null) throw new HttpError(400, "days_missing");
        for (JsonElement e : days) {
            String state = str(e.getAsJsonObject(), "state");
            if (!Arrays.asList("AVAILABLE", "UNAVAILABLE", "UNKNOWN").contains(state)) throw new HttpError(400, "invalid_state");
            date(str(e.getAsJsonObject(), "date"));
        }
        for (JsonElement e : days)
            g.getAsJsonObject("availabilityOverrides").addProperty(str(e.getAsJsonObject(), "date"), str(e.getAsJsonObject(), "state"));
        return Res.json(new JsonObject());
    }

    JsonArray activityIds(JsonArray refs) {
        JsonArray ids = new JsonArray();
        if (refs != null) for (JsonElement e : refs) {
            long id = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsLong() : e.getAsLong();
            if (!s.activities.containsKey(id)) throw new HttpError(400, "unknown_activity");
            ids.add(id);
        }
        return ids;
    }

    JsonObject postBooking(String me, JsonObject g, JsonObject body) {
        LocalDate from = date(str(body, "dateFrom")), to = date(str(body, "dateTo"));
        if (to.isBefore(from)) throw new HttpError(400, "invalid_range");
        int group = body.has("groupSize") ? body.get("groupSize").getAsInt() : 0;
        if (group < 1) throw new HttpError(400, "invalid_group_size");
        JsonObject b = obj("id", s.newId("bk"), "guideId", str(g, "id"), "userId", me, "dateFrom", from.toString(), "dateTo", to.toString(),
                "location", str(body, "location"), "message", str(body, "message"), "phoneNumber", str(body, "phoneNumber"),
                "email", str(body, "email"), "groupSize", group, "activities", activityIds(body.getAsJsonArray("activities")),
                "state", "OPEN", "createdDateTime", State.now());
        s.bookings.put(str(b, "id"), b);
        return s.booking(b);
    }

    Res updateBooking(Req r, String field, String uuid, List<String> allowed) {
        JsonObject b = s.bookings.get(r.args[0]);
        if (b == null || !uuid.equals(str(b, field))) throw new HttpError(404, "booking_not_found");
        String state = str(r.jsonObject(), "state");
        if (!allowed.contains(state)) throw new HttpError(400, "invalid_state");
        b.addProperty("state", state);
        return Res.json(s.booking(b));
    }

    /** The event's initiator asks the guide {"id": guideId} to guide the event: a booking request tied to the event. */
    JsonObject eventBooking(String me, JsonObject ev, JsonObject body) {
        if (!me.equals(str(ev, "initiatorId"))) throw new HttpError(403, "not_event_admin");
        JsonObject request = s.bookings.get(str(body, "id"));
        if (request != null && me.equals(str(request, "userId"))) {
            // {"id": bookingId}: the user's new request to a guide becomes the event's booking
            request.addProperty("eventId", str(ev, "id"));
            return s.booking(request);
        }
        JsonObject g = guide(str(body, "id"));
        JsonObject b = obj("id", s.newId("bk"), "guideId", str(g, "id"), "userId", me, "eventId", str(ev, "id"), "dateFrom", str(ev, "dateFrom"),
                "dateTo", str(ev, "dateTo"), "location", str(ev, "location"), "message", str(ev, "name"), "email", str(s.users.get(me), "email"),
                "groupSize", Math.max(1, s.participants(ev) + 1), "activities", ev.get("activities"), "state", "OPEN", "createdDateTime", State.now());
        s.bookings.put(str(b, "id"), b);
        return s.booking(b);
    }

    JsonArray search(Req r) {
        Map<String, String> q = r.query;
        String me = session(r);
        LocalDate from = q.containsKey("dateFrom") ? date(q.get("dateFrom")) : null, to = q.containsKey("dateTo") ? date(q.get("dateTo")) : null;
        List<String> acts = list(q.get("activities")), skills = list(q.get("skillLevel")), types = list(q.get("types"));
        List<String> tags = new ArrayList<>();
        for (String t : list(q.get("hashtags"))) tags.add(tag(t));
        int free = q.containsKey("freeSlots") && !q.get("freeSlots").isEmpty() ? Integer.parseInt(q.get("freeSlots")) : 0;
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject ev : s.events.values()) {
            if (!ev.get("isPublic").getAsBoolean() && !s.involved(ev, me)) continue;
            if (from != null && LocalDate.parse(str(ev, "dateTo")).isBefore(from)) continue;
            if (to != null && LocalDate.parse(str(ev, "dateFrom")).isAfter(to)) continue;
            if (!acts.isEmpty()) {
                boolean any = false;
                for (JsonElement a : ev.getAsJsonArray("activities")) any |= acts.contains(a.getAsString());
                if (!any) continue;
            }
            if (!skills.isEmpty() && !skills.contains(str(ev, "skillLevel"))) continue;
            if (!types.isEmpty() && !types.contains(s.commercial(ev) ? "commercial" : "noncommercial")) continue;
            if (s.freeSlots(ev) < free) continue;
            if (!tags.isEmpty()) {
                boolean any = false;
                for (String t : list(str(ev, "hashtags"))) any |= tags.contains(tag(t));
                if (!any) continue;
            }
            hits.add(ev);
        }
        hits.sort((a, b) -> str(a, "dateFrom").compareTo(str(b, "dateFrom")));
        List<JsonElement> out = new ArrayList<>();
        for (JsonObject ev : hits) out.add(s.event(ev, me));
        return arr(out);
    }

    static List<String> list(String v) {
        List<String> out = new ArrayList<>();
        if (v != null) for (String p : v.split("[,\\s]+")) if (!p.isEmpty()) out.add(p);
        return out;
    }

    /** "#Powder", "%23powder" and "%2523powder" (encoded twice) all become "powder". */
    static String tag(String t) {
        while (t.contains("%")) {
            String d = ReplacementServer.decode(t);
            if (d.equals(t)) break;
            t = d;
        }
        return t.replace("#", "").toLowerCase();
    }

    void saveEvent(JsonObject ev, JsonObject body) {
        String name = str(body, "name");
        if (name == null || name.trim().isEmpty()) throw new HttpError(400, "name_missing");
        LocalDate from = date(str(body, "dateFrom")), to = date(str(body, "dateTo"));
        if (to.isBefore(from)) throw new HttpError(400, "invalid_range");
        String skill = str(body, "skillLevel") == null ? "BEGINNER" : str(body, "skillLevel");
        if (!SKILLS.contains(skill)) throw new HttpError(400, "invalid_skill_level");
        JsonObject pos = body.getAsJsonObject("position");
        JsonArray acts = activityIds(body.getAsJsonArray("activities"));
        JsonObject position = pos == null ? obj("lat", 0.0, "lon", 0.0) : obj("lat", pos.get("lat").getAsDouble(), "lon", pos.get("lon").getAsDouble());
        int slots = body.has("guestSlotsTotal") ? body.get("guestSlotsTotal").getAsInt() : 0;
        boolean isPublic = flag(body.get("isPublic")), proposal = flag(body.get("proposal"));
        ev.addProperty("name", name);
        ev.addProperty("description", str(body, "description"));
        ev.addProperty("isPublic", isPublic);
        ev.addProperty("proposal", proposal);
        ev.addProperty("skillLevel", skill);
        ev.addProperty("dateFrom", from.toString());
        ev.addProperty("dateTo", to.toString());
        ev.addProperty("location", str(body, "location"));
        ev.add("position", position);
        ev.addProperty("guestSlotsTotal", slots);
        ev.add("activities", acts);
        ev.add("websites", body.has("websites") ? body.get("websites") : new JsonArray());
        ev.addProperty("hashtags", str(body, "hashtags"));
    }

    static boolean flag(JsonElement e) {
        if (e == null || e.isJsonNull()) return false;
        return e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsString().equals("1") || e.getAsString().equals("true");
    }

    JsonObject titleImages(JsonArray ids) {
        JsonObject c = s.data.getAsJsonObject("cloudinary");
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement id : ids) items.add(obj("id", items.size() + 1, "value", id.getAsString()));
        return obj("titleImages", arr(items), "imageUpload", obj("uploadPreset", str(c, "uploadPreset"),
                "imageService", obj("id", "cloudinary", "settings", obj("cloudName", str(c, "cloudName"), "baseUrl", str(c, "baseUrl")))));
    }

    /** A user changes their own state in an event; the initiator can accept, invite or remove other users. */
    JsonObject userState(Req r, JsonObject ev, String userId, JsonObject body) {
        String me = me(r);
        String target = userId.equals("me") ? me : userId;
        boolean admin = me.equals(str(ev, "initiatorId"));
        String state = str(body, "state");
        if (!USER_STATES.contains(state)) throw new HttpError(400, "invalid_state");
        if (!s.users.containsKey(target)) throw new HttpError(404, "user_not_found");
        if (target.equals(str(ev, "initiatorId"))) throw new HttpError(400, "initiator_state_fixed");
        if (!target.equals(me) && !(admin && Arrays.asList("PARTICIPANT", "INVITEE", "NOTINEVENT").contains(state))) throw new HttpError(403, "not_allowed");
        JsonObject parts = ev.getAsJsonObject("participants");
        JsonObject current = parts.getAsJsonObject(target);
        if (!ev.get("isPublic").getAsBoolean() && !admin && current == null) throw new HttpError(403, "private_event");
        // joining a private event needs an invitation (or the initiator's acceptance); every join needs a free place
        if (state.equals("PARTICIPANT") && !admin && !ev.get("isPublic").getAsBoolean() && !Arrays.asList("INVITEE", "PARTICIPANT").contains(str(current, "state"))) throw new HttpError(403, "needs_invitation");
        if (state.equals("PARTICIPANT") && !(current != null && "PARTICIPANT".equals(str(current, "state"))) && s.freeSlots(ev) < 1) throw new HttpError(409, "event_full");
        if (state.equals("NOTINEVENT") || state.equals("UNFOLLOW")) parts.remove(target);
        else parts.add(target, obj("state", state, "message", str(body, "message")));
        return s.event(ev, me);
    }

    JsonObject saveUser(String me, JsonObject body) {
        JsonObject u = s.users.get(me);
        String birthday = str(body, "birthday");
        if (birthday != null && !birthday.isEmpty()) date(birthday);
        JsonArray acts = new JsonArray();
        if (body.has("activities")) for (JsonElement e : body.getAsJsonArray("activities")) {
            String skill = str(e.getAsJsonObject(), "skillLevel");
            if (skill != null && !SKILLS.contains(skill)) throw new HttpError(400, "invalid_skill_level");
            acts.add(obj("id", activityIds(arr(java.util.Collections.singletonList(e))).get(0), "skillLevel", skill));
        }
        for (String k : new String[]{"givenName", "familyName", "email", "phone", "homeTown", "homepageLink", "birthday"})
            if (body.has(k)) u.addProperty(k, str(body, k));
        if (body.has("introTexts")) u.addProperty("introText", str(body.getAsJsonObject("introTexts"), "de"));
        if (body.has("activities")) u.add("activities", acts);
        String label = ((str(u, "givenName") == null ? "" : str(u, "givenName")) + " " + (str(u, "familyName") == null ? "" : str(u, "familyName"))).trim();
        if (!label.isEmpty() && "USER".equals(str(u, "userType"))) u.addProperty("label", label);
        u.addProperty("completeProfile", false);
        u.addProperty("updated", State.now());
        return s.user(me, true);
    }
}
