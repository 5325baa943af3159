// In-memory state of the replacement server (stands in for the backends' databases), seeded from data.json,
// and the JSON views the app's models read (GuideProfile, User, UserView, Event, Brand, bookings, availability).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class State {

    static final String IMAGES = "https://api.trailbook.example/images/";
    static final List<String> OPEN = java.util.Arrays.asList("OPEN", "SEENBYGUIDE", "INQUIRYSEND", "CREATED", "UNKNOWN");
    static final Gson GSON = new Gson();

    final JsonObject data;
    final String apiKey;
    final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    final Map<String, JsonObject> guides = new LinkedHashMap<>();
    final Map<String, JsonObject> users = new LinkedHashMap<>();   // every account: plain users, guides and brands
    final Map<String, JsonObject> brands = new LinkedHashMap<>();
    final Map<String, JsonObject> events = new LinkedHashMap<>();
    final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    final Map<String, JsonObject> accounts = new LinkedHashMap<>(); // lower-case email -> {email,password,uuid}
    final Map<String, String> providerTokens = new LinkedHashMap<>(); // "provider:token" -> uuid
    final Map<String, String> registrationTokens = new LinkedHashMap<>(); // social registration token -> "provider:token"
    final Map<String, Set<String>> follows = new LinkedHashMap<>();   // user -> followed guide ids
    final Map<String, String> accessTokens = new LinkedHashMap<>();   // Janrain access token -> uuid
    final Map<String, String> sessions = new LinkedHashMap<>();       // device token -> uuid
    final Map<String, byte[]> files = new LinkedHashMap<>();          // uploaded images by public_id
    private int seq = 100;

    State(JsonObject data) {
        this.data = data;
        apiKey = data.get("apiKey").getAsString();
        for (JsonElement e : data.getAsJsonArray("activities")) activities.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("guides")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.has("availabilityOverrides")) g.add("availabilityOverrides", new JsonObject());
            guides.put(str(g, "id"), g);
            String[] names = str(g, "name").split(" ", 2);
            users.put(str(g, "id"), obj("id", str(g, "id"), "userType", "GUIDE", "givenName", names[0], "familyName", names.length > 1 ? names[1] : "",
                    "label", str(g, "name"), "homeTown", str(g, "homeTown"), "homepageLink", str(g, "homepageLink"), "introText", str(g, "introText"),
                    "baselineText", str(g, "baselineText"), "activities", g.get("activities"), "completeProfile", false,
                    "profileImage", str(g, "profileImagelink").replace(IMAGES, ""), "titleImage", str(g, "titleImageLink").replace(IMAGES, "")));
        }
        for (JsonElement e : data.getAsJsonArray("brands")) {
            JsonObject b = e.getAsJsonObject();
            brands.put(str(b, "id"), b);
            users.put(str(b, "id"), obj("id", str(b, "id"), "userType", "BRAND", "givenName", str(b, "brandName"), "familyName", "",
                    "label", str(b, "brandName"), "email", str(b, "publicEmail"), "phone", str(b, "publicPhone"), "homepageLink", str(b, "homepageLink"),
                    "activities", new JsonArray(), "completeProfile", false, "profileImage", str(b, "profileImage"), "titleImage", str(b, "titleImage")));
        }
        for (JsonElement e : data.getAsJsonArray("users")) users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            accounts.put(str(a, "email").toLowerCase(), a);
            if (str(users.get(str(a, "uuid")), "email") == null) users.get(str(a, "uuid")).addProperty("email", str(a, "email"));
        }
        for (JsonElement e : data.getAsJsonArray("providerTokens")) {
            JsonObject t = e.getAsJsonObject();
            providerTokens.put(str(t, "provider") + ":" + str(t, "token"), str(t, "uuid"));
        }
        for (Map.Entry<String, JsonElement> f : data.getAsJsonObject("follows").entrySet()) {
            Set<String> set = new LinkedHashSet<>();
            for (JsonElement id : f.getValue().getAsJsonArray()) set.add(id.getAsString());
            follows.put(f.getKey(), set);
        }
        for (JsonElement e : data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            for (String k : new String[]{"dateFrom", "dateTo"}) ev.addProperty(k, relDate(str(ev, k)).toString());
            ev.addProperty("createdDateTime", relDate(str(ev, "createdDateTime")).atStartOfDay(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            events.put(str(ev, "id"), ev);
        }
        for (JsonElement e : data.getAsJsonArray("bookings")) {
            JsonObject b = e.getAsJsonObject();
            for (String k : new String[]{"dateFrom", "dateTo"}) b.addProperty(k, relDate(str(b, k)).toString());
            b.addProperty("createdDateTime", relDate(str(b, "createdDateTime")).atStartOfDay(ZoneOffset.UTC).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            bookings.put(str(b, "id"), b);
        }
    }

    // ---- helpers ----

    static LocalDate relDate(String s) {
        if (s == null) return LocalDate.now();
        if (s.startsWith("+") || s.startsWith("-")) return LocalDate.now().plusDays(Long.parseLong(s));
        return LocalDate.parse(s);
    }

    static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Builds a JSON object from key/value pairs, leaving out null values. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v == null || v instanceof JsonNull) continue;
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject copy(JsonObject o, String... drop) {
        JsonObject c = o.deepCopy();
        for (String d : drop) c.remove(d);
        return c;
    }

    String newId(String prefix) {
        return prefix + "-" + (++seq);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String now() {
        return ZonedDateTime.now(ZoneOffset.UTC).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    String type(String uuid) {
        JsonObject u = users.get(uuid);
        return u == null ? "NOT_DEFINED" : str(u, "userType");
    }

    // ---- views ----

    JsonObject activity(long id, String skillLevel) {
        JsonObject a = activities.get(id);
        return a == null ? null : obj("id", id, "name", str(a, "name"), "iconImage", str(a, "iconImage"), "skillLevel", skillLevel);
    }

    /** [{id, skillLevel}] or [id] -> [SportActivity] */
    JsonArray activitiesView(JsonArray refs) {
        List<JsonElement> out = new ArrayList<>();
        if (refs != null) for (JsonElement r : refs) {
            JsonObject ref = r.isJsonObject() ? r.getAsJsonObject() : obj("id", r.getAsLong());
            JsonObject a = activity(ref.get("id").getAsLong(), str(ref, "skillLevel"));
            if (a != null) out.add(a);
        }
        return arr(out);
    }

    static JsonObject image(String key, long id) {
        if (key == null || key.isEmpty()) return null;
        String url = key.startsWith("http") ? key : IMAGES + key;
        return obj("id", id, "originalImageUrl", url,
                "transformedUrls", obj("share_2x", url, "app_androidphone_2x", url, "app_androidphone_1x", url));
    }

    JsonObject userView(String uuid, String state, String message) {
        JsonObject u = users.get(uuid);
        if (u == null) return obj("id", uuid, "userType", "NOT_DEFINED", "state", state);
        String type = str(u, "userType");
        return obj("id", uuid, "updated", str(u, "updated"), "label", str(u, "label"), "email", str(u, "email"), "phone", str(u, "phone"),
                "userType", type, "state", state, "role", type.equals("USER") ? "GUEST" : type, "message", message,
                "profileImageView", image(str(u, "profileImage"), 1));
    }

    int followers(String guideId) {
        int n = 0;
        for (Set<String> s : follows.values()) if (s.contains(guideId)) n++;
        return n;
    }

    boolean involved(JsonObject ev, String uuid) {
        if (uuid == null) return false;
        if (uuid.equals(str(ev, "initiatorId"))) return true;
        JsonObject p = ev.getAsJsonObject("participants").getAsJsonObject(uuid);
        return p != null && !"NOTINEVENT".equals(str(p, "state")) && !"UNFOLLOW".equals(str(p, "state"));
    }

    List<JsonObject> eventsOf(String uuid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ev : events.values()) {
            boolean booked = false;
            for (JsonObject b : bookings.values())
                booked |= str(ev, "id").equals(str(b, "eventId")) && uuid.equals(str(b, "guideId")) && "ACCEPTED".equals(str(b, "state"));
            if (involved(ev, uuid) || booked) out.add(ev);
        }
        out.sort((a, b) -> str(a, "dateFrom").compareTo(str(b, "dateFrom")));
        return out;
    }

    JsonObject guide(JsonObject g, boolean full) {
        String id = str(g, "id");
        JsonObject v = copy(g, "availabilityPattern", "availabilityOverrides");
        v.addProperty("totalFollowers", g.get("totalFollowers").getAsInt() + followers(id));
        v.addProperty("totalEventsParticipated", g.get("totalEventsParticipated").getAsInt() + eventsOf(id).size());
        v.add("activities", activitiesView(g.getAsJsonArray("activities")));
        if (!full) {
            for (String k : new String[]{"introText", "offerDescription", "sponsors", "imprint"}) v.remove(k);
            return v;
        }
        List<JsonElement> brandViews = new ArrayList<>(), eventViews = new ArrayList<>();
        for (JsonObject b : brands.values())
            for (JsonElement u : b.getAsJsonArray("associatedUsers")) if (u.getAsString().equals(id)) brandViews.add(userView(str(b, "id"), null, null));
        for (JsonObject ev : eventsOf(id)) if (ev.get("isPublic").getAsBoolean()) eventViews.add(event(ev, null));
        v.add("associatedBrandsView", arr(brandViews));
        v.add("eventsView", arr(eventViews));
        return v;
    }

    JsonObject user(String uuid, boolean self) {
        JsonObject u = users.get(uuid);
        int participated = 0, initiated = 0;
        for (JsonObject ev : events.values()) {
            if (uuid.equals(str(ev, "initiatorId"))) initiated++;
            else if (ev.getAsJsonObject("participants").has(uuid) && "PARTICIPANT".equals(str(ev.getAsJsonObject("participants").getAsJsonObject(uuid), "state"))) participated++;
        }
        String birthday = str(u, "birthday");
        String age = null;
        if (birthday != null && !birthday.isEmpty())
            age = String.valueOf(java.time.Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
        List<JsonElement> brandViews = new ArrayList<>();
        for (JsonObject b : brands.values())
            for (JsonElement a : b.getAsJsonArray("associatedUsers")) if (a.getAsString().equals(uuid)) brandViews.add(userView(str(b, "id"), null, null));
        String label = str(u, "label");
        return obj("id", uuid, "name", label, "label", label, "phone", self ? str(u, "phone") : null, "email", self ? str(u, "email") : null,
                "homeTown", str(u, "homeTown"), "baselineText", str(u, "baselineText"), "baselineTexts", obj("de", str(u, "baselineText")),
                "introText", str(u, "introText"), "introTexts", obj("de", str(u, "introText")),
                "promts", obj("completeProfile", u.get("completeProfile").getAsBoolean()),
                "familyName", str(u, "familyName"), "givenName", str(u, "givenName"), "age", age, "birthday", birthday,
                "totalFollowers", "GUIDE".equals(str(u, "userType")) ? followers(uuid) : 0,
                "totalEventsParticipated", participated, "totalEventsInitiated", initiated,
                "shortName17", label == null || label.length() <= 17 ? label : label.substring(0, 17),
                "titleImageView", image(str(u, "titleImage"), 1), "profileImageView", image(str(u, "profileImage"), 1),
                "activities", activitiesView(u.getAsJsonArray("activities")), "associatedBrandsView", arr(brandViews),
                "homepageLink", str(u, "homepageLink"), "userType", str(u, "userType"));
    }

    boolean commercial(JsonObject ev) {
        String t = type(str(ev, "initiatorId"));
        return t.equals("GUIDE") || t.equals("BRAND");
    }

    int participants(JsonObject ev) {
        int n = 0;
        for (Map.Entry<String, JsonElement> p : ev.getAsJsonObject("participants").entrySet())
            if ("PARTICIPANT".equals(str(p.getValue().getAsJsonObject(), "state"))) n++;
        return n;
    }

    int freeSlots(JsonObject ev) {
        return Math.max(0, ev.get("guestSlotsTotal").getAsInt() - participants(ev));
    }

    JsonObject event(JsonObject ev, String viewer) {
        String id = str(ev, "id"), initiator = str(ev, "initiatorId");
        List<JsonElement> usersView = new ArrayList<>(), bookingsView = new ArrayList<>(), images = new ArrayList<>();
        usersView.add(userView(initiator, "PARTICIPANT", null));
        int followersCount = 0;
        for (Map.Entry<String, JsonElement> p : ev.getAsJsonObject("participants").entrySet()) {
            JsonObject pv = p.getValue().getAsJsonObject();
            if ("FOLLOWER".equals(str(pv, "state"))) followersCount++;
            JsonObject uv = userView(p.getKey(), str(pv, "state"), str(pv, "message"));
            if (!initiator.equals(viewer) && !p.getKey().equals(viewer)) {
                uv.remove("email");
                uv.remove("phone");
            }
            usersView.add(uv);
        }
        for (JsonObject b : bookings.values())
            if (id.equals(str(b, "eventId")))
                bookingsView.add(obj("id", str(b, "id"), "guideId", str(b, "guideId"), "state", str(b, "state"), "dateFrom", str(b, "dateFrom"), "dateTo", str(b, "dateTo")));
        int i = 0;
        for (JsonElement img : ev.getAsJsonArray("titleImages")) images.add(image(img.getAsString(), ++i));
        String type = type(initiator);
        JsonObject legal = null;
        if (type.equals("BRAND")) {
            JsonObject b = brands.get(initiator);
            legal = obj("text", "Organised by " + str(b, "brandName"), "legalEntityName", str(b, "legalName"), "terms", obj("link", str(b, "termsLink")),
                    "imprint", obj("link", str(b, "imprintLink"), "text", str(b, "legalName"), "fallbackText", str(b, "brandName")));
        } else if (type.equals("GUIDE")) {
            JsonObject g = guides.get(initiator);
            legal = obj("text", "Organised by " + str(g, "name"), "legalEntityName", str(g, "name"), "imprint", g.get("imprint"));
        }
        return obj("id", id, "hashtags", str(ev, "hashtags"), "name", str(ev, "name"), "description", str(ev, "description"),
                "isPublic", ev.get("isPublic"), "proposal", ev.get("proposal"), "skillLevel", str(ev, "skillLevel"),
                "dateFrom", str(ev, "dateFrom"), "dateTo", str(ev, "dateTo"), "location", str(ev, "location"), "position", ev.get("position"),
                "activities", activitiesView(ev.getAsJsonArray("activities")), "admins", arr(java.util.Collections.singletonList(obj("id", initiator))),
                "initiatorId", initiator, "usersView", arr(usersView), "userCounters", obj("PARTICIPANT", participants(ev) + 1),
                "bookingsView", arr(bookingsView), "websites", ev.get("websites"), "guestSlotsTotal", ev.get("guestSlotsTotal"),
                "guestSlotsFree", freeSlots(ev), "createdDateTime", str(ev, "createdDateTime"), "titleImagesView", arr(images),
                "numFollowers", followersCount, "shareData", obj("text", str(ev, "name"), "url", "https://api.trailbook.example/events/" + id),
                "legalInfoView", legal, "initiatorTypeLabel", type.equals("GUIDE") ? "Guide" : type.equals("BRAND") ? "Brand" : "Private",
                "type", commercial(ev) ? "commercial" : "noncommercial");
    }

    JsonObject brand(JsonObject b) {
        List<JsonElement> eventViews = new ArrayList<>(), usersView = new ArrayList<>();
        for (JsonObject ev : eventsOf(str(b, "id"))) if (ev.get("isPublic").getAsBoolean()) eventViews.add(event(ev, null));
        for (JsonElement u : b.getAsJsonArray("associatedUsers")) usersView.add(userView(u.getAsString(), null, null));
        JsonObject v = copy(b, "profileImage", "titleImage", "associatedUsers");
        v.add("profileImageView", image(str(b, "profileImage"), 1));
        v.add("titleImagesView", image(str(b, "titleImage"), 1));
        v.add("activities", activitiesView(b.getAsJsonArray("activities")));
        v.add("eventsView", arr(eventViews));
        v.add("associatedUsersView", arr(usersView));
        return v;
    }

    JsonObject booking(JsonObject b) {
        JsonObject ev = str(b, "eventId") == null ? null : events.get(str(b, "eventId"));
        JsonObject g = guides.get(str(b, "guideId"));
        return obj("id", str(b, "id"), "state", str(b, "state"), "dateFrom", str(b, "dateFrom"), "dateTo", str(b, "dateTo"),
                "location", str(b, "location"), "message", str(b, "message"), "phoneNumber", str(b, "phoneNumber"), "email", str(b, "email"),
                "groupSize", b.get("groupSize"), "activities", activitiesView(b.getAsJsonArray("activities")),
                "userView", userView(str(b, "userId"), null, null), "requestedGuide", g == null ? null : guide(g, false),
                "eventView", ev == null ? null : event(ev, null), "createdDateTime", str(b, "createdDateTime"));
    }

    /** {open: [...], accepted: [...], closed: [...]} (BookingRequestResponse) */
    JsonObject bookingLists(String field, String uuid) {
        List<JsonElement> open = new ArrayList<>(), accepted = new ArrayList<>(), closed = new ArrayList<>();
        for (JsonObject b : bookings.values()) {
            if (!uuid.equals(str(b, field))) continue;
            String s = str(b, "state");
            (OPEN.contains(s) ? open : "ACCEPTED".equals(s) ? accepted : closed).add(booking(b));
        }
        return obj("open", arr(open), "accepted", arr(accepted), "closed", arr(closed));
    }

    // ---- availability ----

    static final String[] STATES = {"AVAILABLE", "UNAVAILABLE", "UNKNOWN", "BOOKED"};
    static final String[] NAMES = {"Available", "NotAvailable", "Unknown", "Booked"};

    /** The state of a guide on a day: an accepted booking, else what the guide set, else the weekly pattern. Returns {state, bookingId}. */
    String[] dayState(JsonObject g, LocalDate day) {
        for (JsonObject b : bookings.values())
            if (str(g, "id").equals(str(b, "guideId")) && "ACCEPTED".equals(str(b, "state"))
                    && !day.isBefore(LocalDate.parse(str(b, "dateFrom"))) && !day.isAfter(LocalDate.parse(str(b, "dateTo"))))
                return new String[]{"BOOKED", str(b, "id")};
        String set = str(g.getAsJsonObject("availabilityOverrides"), day.toString());
        if (set != null) return new String[]{set, null};
        char c = str(g, "availabilityPattern").charAt(day.getDayOfWeek().getValue() - 1);
        return new String[]{c == 'A' ? "AVAILABLE" : c == 'N' ? "UNAVAILABLE" : "UNKNOWN", null};
    }

    static String availabilityName(String state) {
        return NAMES[java.util.Arrays.asList(STATES).indexOf(state)];
    }

    JsonObject day(JsonObject g, LocalDate d, boolean withBooking) {
        String[] s = dayState(g, d);
        return obj("date", d.toString(), "state", s[0], "availability", availabilityName(s[0]), "bookingId", withBooking ? s[1] : null);
    }
}
