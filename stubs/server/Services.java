// Stands in for the third-party services the app uses: Janrain sign-in (as called by the Jump stand-in in stubs/com/janrain),
// MetGIS (TMS metadata, weather/snow tiles, snow-finder forecast), Google Places autocomplete/details, Cloudinary unsigned
// upload, and the image hosts (GET /images/... for the image URLs in the data and for uploaded images).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.ReplacementServer.HttpError;
import server.ReplacementServer.Req;
import server.ReplacementServer.Res;

import static server.State.arr;
import static server.State.obj;
import static server.State.str;

/**
 * Answers the third-party routes that ReplacementServer.route hands over, reading seed data from
 * State and writing accounts, tokens and uploaded files back into it. Janrain calls create users
 * and access tokens in State; a token sign-in for an unknown provider identity issues a
 * registration token, which a later register call consumes. MetGIS and Places answers are built
 * from the seed data, with tiles drawn as PNGs on demand. Uploads are parsed from multipart bodies
 * and stored in State.files. image serves those first, then pictures drawn once for each image key
 * found in the seed data at construction; any other key is 404.
 */
class Services {

    static final List<String> SNOW_PERIODS = Arrays.asList("0-24", "0-48", "0-72", "24-24", "24-48", "24-72", "48-72");
    static final List<String> WEATHER_PARAMS = Arrays.asList("tmp2m", "wind", "tcdcprs", "hr_p", "hr_sn");

    private final State s;
    private final Map<String, byte[]> generated = new HashMap<>(); // the images the seed data names, each drawn when first asked for

    Services(State s) {
        this.s = s;
        seedImages("", s.data);
    }

    // ---- Janrain ----

    Res janrain(Req r) {
        if (!r.method.equals("POST")) throw new HttpError(405, "method_not_allowed");
        JsonObject b = r.jsonObject();
        String email = str(b, "email"), password = str(b, "password");
        if (r.path.equals("/janrain/signin")) {
            JsonObject a = email == null ? null : s.accounts.get(email.toLowerCase());
            if (a == null || password == null || !password.equals(str(a, "password"))) return captureError(401, "invalid_credentials", "Wrong e-mail address or password.");
            return Res.json(signedIn(str(a, "uuid")));
        }
        if (r.path.equals("/janrain/register")) {
            String identity = s.registrationTokens.get(str(b, "registration_token")); // a social sign-in's "provider:token"
            if (email == null || email.trim().isEmpty() || (password == null || password.isEmpty()) && identity == null) return captureError(400, "missing_fields", "An e-mail address and a password are needed.");
            if (s.accounts.containsKey(email.toLowerCase())) return captureError(409, "email_exists", "This e-mail address is already in use.");
            String uuid = newUser(email, str(b, "givenName"), str(b, "familyName"), str(b, "displayName"));
            s.accounts.put(email.toLowerCase(), obj("email", email, "password", password, "uuid", uuid));
            if (identity != null) s.providerTokens.put(s.registrationTokens.remove(str(b, "registration_token")), uuid);
            return Res.json(signedIn(uuid));
        }
        if (r.path.equals("/janrain/token")) {
            String provider = str(b, "provider"), token = str(b, "token");
            if (provider == null || token == null || token.isEmpty()) return captureError(400, "missing_fields", "The provider's sign-in gave no token.");
            String key = provider + ":" + token;
            if (s.providerTokens.containsKey(key)) return Res.json(signedIn(s.providerTokens.get(key)));
            // an identity with no record: two-step registration (Capture code 310) with what the provider knows of the user
            String registrationToken = State.token();
            s.registrationTokens.put(registrationToken, key);
            JsonObject known = s.data.getAsJsonObject("providerProfiles").getAsJsonObject(key);
            return Res.json(404, obj("error", "record_not_found", "error_description", "Please complete your registration.", "code", 310,
                    "registration_token", registrationToken, "prereg_fields", known != null ? known : new JsonObject()));
        }
        if (r.path.equals("/janrain/forgot")) {
            if (email == null || !s.accounts.containsKey(email.toLowerCase())) return captureError(404, "email_not_found", "No account uses this e-mail address.");
            return Res.json(new JsonObject()); // the stand-in sends no mail
        }
        throw new HttpError(404, "not_found");
    }

    // a Capture error answer: its name and a text for the user, which the app's error paths show
    private static Res captureError(int status, String error, String description) {
        return Res.json(status, obj("error", error, "error_description", description));
    }

    private String newUser(String email, String given, String family, String display) {
        String uuid = java.util.UUID.randomUUID().toString();
        String label = display != null && !display.isEmpty() ? display : ((given == null ? "" : given) + " " + (family == null ? "" : family)).trim();
        s.users.put(uuid, obj("id", uuid, "userType", "USER", "givenName", given, "familyName", family, "label", label, "email", email,
                "activities", new com.google.gson.JsonArray(), "completeProfile", true, "updated", State.now()));
        return uuid;
    }

    private JsonObject signedIn(String uuid) {
        String accessToken = State.token();
        s.accessTokens.put(accessToken, uuid);
        JsonObject u = s.users.get(uuid);
        return obj("uuid", uuid, "accessToken", accessToken, "record", obj("uuid", uuid, "email", str(u, "email"), "givenName", str(u, "givenName"),
                "familyName", str(u, "familyName"), "displayName", str(u, "label"), "userType", str(u, "userType")));
    }

    // ---- MetGIS ----

    Res metgis(Req r) {
        if (!r.method.equals("GET")) throw new HttpError(405, "method_not_allowed");
        JsonObject m = s.data.getAsJsonObject("metgis");
        if (r.path.equals("/metadata/" + str(m, "version") + ".json")) {
            JsonObject v = State.copy(m, "version");
            ZonedDateTime issued = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.DAYS), now = ZonedDateTime.now(ZoneOffset.UTC).withNano(0);
            ZonedDateTime done = issued.plusHours(2).isAfter(now) ? now : issued.plusHours(2);
            v.addProperty("forecastIssued", issued.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            v.addProperty("forecastCompleted", done.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
            return Res.json(v);
        }
        if (r.path.equals("/v1/snowfinder/forecast")) return Res.json(forecast());
        int steps = m.get("timeStepNumber").getAsInt();
        if (r.is("GET", "/snow/", "*/*/*/*/*")) {
            if (!r.args[0].equals("hr_sn") || !SNOW_PERIODS.contains(r.args[1])) throw new HttpError(404, "unknown_layer");
            return tile(r, SNOW_PERIODS.indexOf(r.args[1]));
        }
        if (r.is("GET", "/weather/", "*/*/*/*/*")) {
            int offset = parse(r.args[1]);
            if (!WEATHER_PARAMS.contains(r.args[0]) || offset < 1 || offset > steps) throw new HttpError(404, "unknown_layer");
            return tile(r, offset);
        }
        throw new HttpError(404, "not_found");
    }

    private static int parse(String v) {
        try {
            return Integer.parseInt(v.replace(".png", ""));
        } catch (NumberFormatException e) {
            throw new HttpError(404, "not_found");
        }
    }

    private JsonObject forecast() {
        LocalDate today = LocalDate.now();
        List<JsonElement> items = new ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("forecastRegions")) {
            JsonObject reg = e.getAsJsonObject();
            com.google.gson.JsonArray snow = reg.getAsJsonArray("snow");
            // Snow figures are the seeded ones, the same on every day, while Day1 to Day3 and
            // Model Initial Time follow the clock.
            items.add(obj("region", str(reg, "region"), "id", str(reg, "id"), "name", str(reg, "name"),
                    "fresh_snow_day1", snow.get(0).getAsFloat(), "fresh_snow_day2", snow.get(1).getAsFloat(), "fresh_snow_day3", snow.get(2).getAsFloat(),
                    "longitude", reg.get("longitude"), "latitude", reg.get("latitude"), "altitude [m]", reg.get("altitude")));
        }
        String initial = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mmZ"));
        return obj("name", "MetGIS snow finder", "Model Initial Time", initial, "Day1", today.toString(), "Day2", today.plusDays(1).toString(),
                "Day3", today.plusDays(2).toString(), "unit", "cm", "forecast_data", arr(items));
    }

    /** A 256x256 PNG for Google-Maps XYZ tile x/y/z: coloured cells inside the MetGIS bbox, transparent outside. */
    private Res tile(Req r, int time) {
        int z = parse(r.args[2]), x = parse(r.args[3]), y = parse(r.args[4]);
        if (!r.args[4].endsWith(".png") || z < 0 || z > 22 || x < 0 || y < 0 || x >= (1 << z) || y >= (1 << z)) throw new HttpError(404, "no_such_tile");
        String[] bb = str(s.data.getAsJsonObject("metgis"), "bbox").split(",");
        double latMin = Double.parseDouble(bb[0]), latMax = Double.parseDouble(bb[1]), lonMin = Double.parseDouble(bb[2]), lonMax = Double.parseDouble(bb[3]);
        Color[] pal = palette(r.args[0]);
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        double n = 1 << z;
        for (int by = 0; by < 16; by++)
            for (int bx = 0; bx < 16; bx++) {
                double lon = (x + (bx + 0.5) / 16) / n * 360 - 180;
                double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y + (by + 0.5) / 16) / n))));
                if (lat < latMin || lat > latMax || lon < lonMin || lon > lonMax) continue;
                // The cell colour comes from a sine pattern of position, time step and parameter
                // name, not from any forecast data as on the real tile service.
                double v = 0.5 + 0.5 * Math.sin(lat * 1.3 + time * 0.7 + r.args[0].length()) * Math.cos(lon * 0.9 - time * 0.4);
                g.setColor(mix(pal[0], pal[1], v));
                g.fillRect(bx * 16, by * 16, 16, 16);
            }
        g.dispose();
        return new Res(200, "image/png", png(img));
    }

    private static Color[] palette(String param) {
        switch (param) {
            case "hr_sn": return new Color[]{new Color(255, 255, 255, 90), new Color(40, 80, 220, 200)};
            case "tmp2m": return new Color[]{new Color(40, 90, 255, 160), new Color(230, 40, 30, 160)};
            case "wind": return new Color[]{new Color(120, 220, 120, 140), new Color(240, 200, 20, 180)};
            case "tcdcprs": return new Color[]{new Color(220, 220, 220, 40), new Color(90, 90, 90, 200)};
            default: return new Color[]{new Color(180, 220, 255, 60), new Color(10, 40, 160, 200)};
        }
    }

    private static Color mix(Color a, Color b, double t) {
        return new Color((int) (a.getRed() + (b.getRed() - a.getRed()) * t), (int) (a.getGreen() + (b.getGreen() - a.getGreen()) * t),
                (int) (a.getBlue() + (b.getBlue() - a.getBlue()) * t), (int) (a.getAlpha() + (b.getAlpha() - a.getAlpha()) * t));
    }

    static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Google Places ----

    Res places(Req r) {
        // The key parameter, which Google Places requires and without which it answers
        // REQUEST_DENIED, is ignored here; matching is a plain accent- and case-folded substring
        // test of every input word against the seeded descriptions, capped at five hits.
        if (r.is("GET", "/maps/api/place/", "autocomplete/json")) {
            String input = fold(r.query.get("input") == null ? "" : r.query.get("input"));
            List<JsonElement> hits = new ArrayList<>();
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                boolean all = !input.trim().isEmpty();
                for (String word : input.split("[\\s,]+")) all &= fold(str(p, "description")).contains(word);
                if (all && hits.size() < 5)
                    hits.add(obj("description", str(p, "description"), "place_id", str(p, "place_id"), "id", str(p, "place_id"), "reference", str(p, "place_id"),
                            "types", Arrays.asList("locality", "political", "geocode")));
            }
            return Res.json(obj("predictions", arr(hits), "status", input.trim().isEmpty() ? "INVALID_REQUEST" : hits.isEmpty() ? "ZERO_RESULTS" : "OK"));
        }
        // Answers only place_id, name, formatted_address and geometry.location, far fewer fields
        // than Google's details result, and takes the place id from either placeid or place_id.
        if (r.is("GET", "/maps/api/place/", "details/json")) {
            String id = r.query.containsKey("placeid") ? r.query.get("placeid") : r.query.get("place_id");
            for (JsonElement e : s.data.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                if (str(p, "place_id").equals(id))
                    return Res.json(obj("status", "OK", "result", obj("place_id", id, "name", str(p, "description").split(",")[0],
                            "formatted_address", str(p, "description"), "geometry", obj("location", obj("lat", p.get("lat"), "lng", p.get("lng"))))));
            }
            return Res.json(obj("status", "NOT_FOUND"));
        }
        throw new HttpError(404, "not_found");
    }

    private static String fold(String v) {
        return Normalizer.normalize(v, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    // ---- Cloudinary ----

    Res upload(Req r) {
        JsonObject c = s.data.getAsJsonObject("cloudinary");
        if (!r.method.equals("POST")) return cloudinaryError(405, "Method not allowed");
        if (!r.path.split("/")[2].equals(str(c, "cloudName"))) return cloudinaryError(404, "cloud_name is disabled or does not exist");
        Map<String, byte[]> parts = multipart(r);
        String preset = parts.containsKey("upload_preset") ? new String(parts.get("upload_preset"), StandardCharsets.UTF_8) : null;
        if (!str(c, "uploadPreset").equals(preset)) return cloudinaryError(400, "Upload preset not found");
        byte[] file = parts.get("file");
        if (file == null || file.length == 0) return cloudinaryError(400, "Missing required parameter - file");
        String pid = parts.containsKey("public_id") ? new String(parts.get("public_id"), StandardCharsets.UTF_8) : State.token().substring(0, 20);
        // Any bytes are stored. Width and height stay 0 when ImageIO cannot read the file, and the
        // format is bin for unknown bytes, whereas Cloudinary rejects a file that is not an image
        // for an image upload.
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (IOException ignored) {
        }
        s.files.put(pid, file);
        String format = type(file).replace("image/", "").replace("jpeg", "jpg").replace("application/octet-stream", "bin");
        String url = State.IMAGES + pid;
        // The signature is a random token, not one computed from the upload's parameters as
        // Cloudinary's is.
        return Res.json(obj("public_id", pid, "version", System.currentTimeMillis() / 1000, "signature", State.token(), "width", w, "height", h,
                "format", format, "resource_type", "image", "created_at", State.now(), "bytes", file.length, "type", "upload",
                "url", url.replace("https://", "http://"), "secure_url", url));
    }

    private static Res cloudinaryError(int status, String message) {
        return Res.json(status, obj("error", obj("message", message)));
    }

    /** multipart/form-data fields by name (byte-exact). */
    private static Map<String, byte[]> multipart(Req r) {
        String ct = r.header("Content-Type");
        Map<String, byte[]> out = new LinkedHashMap<>();
        if (ct == null || !ct.contains("boundary=")) throw new HttpError(400, "multipart_expected");
        String boundary = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!m.find()) continue;
            String value = part.substring(split + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            out.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out;
    }

    // ---- images ----

    Res image(Req r) {
        if (!r.method.equals("GET")) throw new HttpError(405, "method_not_allowed");
        String key = ReplacementServer.decode(r.path.substring("/images/".length()));
        byte[] file = s.files.get(key);
        if (file != null) return new Res(200, type(file), file);
        if (!generated.containsKey(key)) throw new HttpError(404, "image_not_found");
        return new Res(200, "image/png", generated.computeIfAbsent(key, Services::picture));
    }

    /** The seed data names an image in each value of a field called *image* (an URL under State.IMAGES or a bare key). */
    private void seedImages(String field, JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) seedImages(f.getKey(), f.getValue());
        else if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray()) seedImages(field, i);
        else if (e.isJsonPrimitive() && field.toLowerCase().contains("image")) generated.put(e.getAsString().replace(State.IMAGES, ""), null);
    }

    static String type(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
        return "application/octet-stream";
    }

    /** A 256x256 picture drawn from the key: a gradient and a circle in colours taken from its hash. */
    private static byte[] picture(String key) {
        int h = key.hashCode();
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(h & 0xffffff), 256, 256, new Color((h >>> 8) ^ 0x5a5a5a)));
        g.fillRect(0, 0, 256, 256);
        g.setColor(new Color(255, 255, 255, 160));
        g.fillOval(64, 64, 128, 128);
        g.dispose();
        return png(img);
    }
}
