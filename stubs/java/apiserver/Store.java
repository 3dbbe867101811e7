// A small stand-in for the app's server, which can't be had, written from the app's calls.
// This file holds the state (in memory only) and what each call does with
// it; every answer is computed from what earlier calls stored. Callers hold the Store's lock.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Store {
    /** How long a like period lasts; like_count starts again from 0 after it ("10 fresh likes every 3 hours"). */
    static final Duration LIKE_PERIOD = Duration.ofHours(3);
    /** A non-premium user gets one unlock of a hidden "Someone liked you" activity per unlock period. */
    static final Duration UNLOCK_PERIOD = Duration.ofHours(24);
    /** Likes per period for a non-premium user before any bonus task. */
    static final int BASE_LIKE_LIMIT = 10;
    /** Extra likes per period for has_rated ("+5 Likes"). */
    static final int RATING_BONUS = 5;
    /** Extra likes per period for each of has_tweeted and has_fb_posted ("10 fresh likes every 3 hours"). */
    static final int POST_BONUS = 10;
    /** One month of premium bought with upgrade_premium. */
    static final Duration PREMIUM_MONTH = Duration.ofDays(30);
    static final int MIN_AGE = 18;
    static final int MAX_AGE = 99;
    static final double DEFAULT_SEEK_RANGE = 100; // miles
    static final double EARTH_RADIUS_MILES = 3958.8;
    static final List<String> TASKS = List.of("has_pressed_button", "has_rated", "has_followed_twitter",
            "has_tweeted", "has_fb_posted", "has_liked_fb");
    /** Notification codes a new user has switched on: "1" who, "3" new likes, "4" messages, "5" new match. */
    static final List<String> DEFAULT_NOTIFICATIONS = List.of("1", "3", "4", "5");

    /** The out_of_likes discount served by /configurations (the app's prompt promises 10%). */
    static final int DISCOUNT_PERCENTAGE = 10;
    static final Duration DISCOUNT_ACTIVE_DURATION = Duration.ofHours(24);
    static final int DISCOUNT_MEANINGFUL_ACTIONS_THRESHOLD = 3;

    /** SwipeStatus codes. */
    static final int NORMAL = 0, MATCHED = 1, ALREADY_MATCHED = 2, ALREADY_LIKED = 3, ALREADY_SKIPPED = 4,
            OVER_LIMIT = 5, UNKNOWN = 6;
    /** Activity notification_type values: 0 is a hidden "Someone liked you". */
    static final int TYPE_LIKE = 0, TYPE_MESSAGE = 4, TYPE_MATCH = 5;

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss").withZone(ZoneOffset.UTC);

    /** A refused call: the HTTP status and the text sent back as {"error": text}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class User {
        int id;
        String firstName = "", email, passwordHash, salt, fbId, fbToken, accessToken, androidToken;
        Integer age;
        String about = "", quote = "", location = "", locationPreference = "random";
        List<String> seekingGender = List.of(), seekingRace = List.of(), traits = List.of();
        List<String> notificationSettings = new ArrayList<>(DEFAULT_NOTIFICATIONS);
        List<String> roleProperties = new ArrayList<>();
        int seekingAgeMin = MIN_AGE, seekingAgeMax = MAX_AGE;
        double maxSeekRange = DEFAULT_SEEK_RANGE, seekingLat, seekingLong, lat, lon;
        boolean verified;
        Instant premiumUntil, periodEnd, nextUnlock;
        int likeCount;
        final List<Photo> photos = new ArrayList<>();
    }

    static final class Photo {
        int id, owner;
        byte[] bytes;
    }

    static final class Swipe {
        int id, from, to;
        boolean like, listed, read;
        Instant at;
    }

    static final class Match {
        int id, a, b;
        Instant at;
    }

    static final class Message {
        int id, from, to;
        String body;
        boolean read;
        Instant at;
    }

    static final class Activity {
        int id, userId, partnerId, type;
        String body;
        boolean unlocked, read;
        Instant at;
    }

    static final class Report {
        int from, to;
        String reason;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Photo> photos = new LinkedHashMap<>();
    private final List<Swipe> swipes = new ArrayList<>();
    private final List<Match> matches = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();
    private int nextUser = 1, nextPhoto = 1, nextSwipe = 1, nextMatch = 1, nextMessage = 1, nextActivity = 1;
    private final SecureRandom random = new SecureRandom();
    private final String base; // http://127.0.0.1:PORT, for photo URLs

    Store(String base) {
        this.base = base;
    }

    // ---- sign-up, sign-in, profile ------------------------------------------------------------

    JsonObject signUp(Params p) {
        User u;
        String fbId = p.get("fb_id");
        if (fbId != null && !fbId.isBlank()) {
            String token = p.require("fb_token");
            for (User known : users.values()) {
                if (fbId.equals(known.fbId)) { // a second sign-up with the same fb_id signs in
                    known.fbToken = token;
                    return signedIn(known);
                }
            }
            u = new User();
            u.fbId = fbId;
            u.fbToken = token;
        } else {
            String firstName = p.require("first_name").trim();
            String email = p.require("email").trim();
            String password = p.require("password");
            Integer age = p.integer("age");
            if (age == null) {
                throw new Refusal(400, "Missing field: age");
            }
            if (age < MIN_AGE) {
                throw new Refusal(400, "You must be at least " + MIN_AGE + " to sign up.");
            }
            if (!email.contains("@")) {
                throw new Refusal(400, "That email address doesn't look right.");
            }
            if (byEmail(email) != null) {
                throw new Refusal(409, "That email is already registered.");
            }
            u = new User();
            u.firstName = firstName;
            u.email = email;
            u.age = age;
            u.salt = HexFormat.of().formatHex(randomBytes(8));
            u.passwordHash = hash("SHA-256", u.salt + password);
        }
        u.id = nextUser++;
        u.accessToken = HexFormat.of().formatHex(randomBytes(16));
        u.seekingGender = p.all("seeking_gender");
        u.seekingRace = p.all("seeking_race");
        u.traits = p.all("traits");
        applyAgeRange(u, p);
        users.put(u.id, u);
        return signedIn(u);
    }

    JsonObject login(Params p) {
        User u = byEmail(p.require("email").trim());
        String password = p.require("password");
        if (u == null || u.passwordHash == null || !u.passwordHash.equals(hash("SHA-256", u.salt + password))) {
            throw new Refusal(401, "Wrong email or password.");
        }
        return signedIn(u);
    }

    private JsonObject signedIn(User u) {
        return obj("id", u.id, "name", u.firstName, "first_name", u.firstName, "email", u.email, "age", u.age,
                "about", u.about, "quote", u.quote, "access_token", u.accessToken,
                "seeking_age_min", u.seekingAgeMin, "seeking_age_max", u.seekingAgeMax,
                "max_seek_range", u.maxSeekRange, "verified", u.verified, "photos", photosJson(u));
    }

    JsonObject profile(User u) {
        rollLikePeriod(u);
        Instant now = Instant.now();
        boolean unlockWaiting = u.nextUnlock != null && now.isBefore(u.nextUnlock);
        return obj("id", u.id, "name", u.firstName, "first_name", u.firstName, "age", u.age, "about", u.about,
                "quote", u.quote, "like_limit", likeLimit(u), "like_count", u.likeCount,
                "reset_time", u.periodEnd == null ? "" : TIME.format(u.periodEnd),
                "unlock_reset_time", unlockWaiting ? TIME.format(u.nextUnlock) : "",
                "email", u.email, "location_preference", u.locationPreference,
                "seeking_age_min", u.seekingAgeMin, "seeking_age_max", u.seekingAgeMax,
                "max_seek_range", u.maxSeekRange, "location", u.location, "verified", u.verified,
                "seeking_lat", u.seekingLat, "seeking_long", u.seekingLong, "lat", u.lat, "long", u.lon,
                "role", isPremium(u) ? "premium" : "member", "role_properties", u.roleProperties,
                "notification_settings", u.notificationSettings, "photos", photosJson(u));
    }

    JsonObject update(User u, Params p) {
        if (p.has("about")) u.about = p.get("about");
        if (p.has("quote")) u.quote = p.get("quote");
        if (p.has("android_token")) u.androidToken = p.get("android_token");
        if (p.has("location_preference")) u.locationPreference = p.get("location_preference");
        if (p.has("location")) u.location = "null".equals(p.get("location")) ? "" : p.get("location");
        // loopj sends nothing for an empty or null list, so a missing list keeps what is stored.
        if (p.has("seeking_gender")) u.seekingGender = p.all("seeking_gender");
        if (p.has("seeking_race")) u.seekingRace = p.all("seeking_race");
        if (p.has("traits")) u.traits = p.all("traits");
        if (p.has("notification_settings")) u.notificationSettings = p.all("notification_settings");
        applyAgeRange(u, p);
        Double d;
        if ((d = p.decimal("max_seek_range")) != null) u.maxSeekRange = d;
        if ((d = p.decimal("seeking_lat")) != null) u.seekingLat = d;
        if ((d = p.decimal("seeking_long")) != null) u.seekingLong = d;
        if ((d = p.decimal("lat")) != null) u.lat = d;
        if ((d = p.decimal("long")) != null) u.lon = d;
        return profile(u);
    }

    private static void applyAgeRange(User u, Params p) {
        Integer min = p.integer("seeking_age_min"), max = p.integer("seeking_age_max");
        if (min != null) u.seekingAgeMin = Math.max(MIN_AGE, min);
        if (max != null) u.seekingAgeMax = Math.min(MAX_AGE, max);
    }

    JsonObject verify(User u, Params p) {
        String token = p.get("fb_token");
        if (token == null || token.isBlank()) {
            throw new Refusal(400, "A Facebook token is needed to verify your account.");
        }
        u.fbToken = token;
        u.verified = true;
        return obj("verified", true);
    }

    JsonObject registerTask(User u, Params p) {
        String task = p.require("task");
        if (!TASKS.contains(task)) {
            throw new Refusal(400, "Unknown task: " + task);
        }
        if (!u.roleProperties.contains(task)) {
            u.roleProperties.add(task);
        }
        return obj("role_properties", u.roleProperties, "like_limit", likeLimit(u));
    }

    JsonObject upgradePremium(User u, Params p) {
        Integer months = p.integer("upgrade_months");
        if (months == null || months < 1) {
            throw new Refusal(400, "Missing field: upgrade_months");
        }
        String key = p.require("key");
        if (u.email == null || !key.equalsIgnoreCase(hash("SHA-1", u.email))) {
            throw new Refusal(403, "The upgrade key doesn't match this account.");
        }
        Instant now = Instant.now();
        Instant from = isPremium(u) ? u.premiumUntil : now;
        u.premiumUntil = from.plus(PREMIUM_MONTH.multipliedBy(months));
        return obj("role", "premium", "premium_until", TIME.format(u.premiumUntil));
    }

    JsonObject destroy(User u) {
        int id = u.id;
        users.remove(id);
        for (Photo ph : u.photos) photos.remove(ph.id);
        swipes.removeIf(s -> s.from == id || s.to == id);
        matches.removeIf(m -> m.a == id || m.b == id);
        messages.removeIf(m -> m.from == id || m.to == id);
        activities.removeIf(a -> a.userId == id || a.partnerId == id);
        reports.removeIf(r -> r.from == id || r.to == id);
        return obj("destroyed", id);
    }

    // ---- photos -------------------------------------------------------------------------------

    JsonObject uploadPhoto(User u, Params p) {
        byte[] bytes = p.file("file");
        if (bytes == null || bytes.length == 0) {
            throw new Refusal(400, "Missing field: file");
        }
        Photo ph = new Photo();
        ph.id = nextPhoto++;
        ph.owner = u.id;
        ph.bytes = bytes;
        photos.put(ph.id, ph);
        Integer order = p.integer("order"); // loopj drops the app's int "order", so it rarely arrives
        u.photos.add(order == null ? u.photos.size() : Math.max(0, Math.min(order, u.photos.size())), ph);
        return photoJson(ph);
    }

    JsonObject deletePhoto(User u, Params p) {
        Integer id = p.integer("photo_id");
        Photo ph = id == null ? null : photos.get(id);
        if (ph == null || ph.owner != u.id) {
            throw new Refusal(404, "No such photo.");
        }
        photos.remove(ph.id);
        u.photos.remove(ph);
        return obj("deleted", ph.id);
    }

    byte[] photoBytes(int id) {
        Photo ph = photos.get(id);
        return ph == null ? null : ph.bytes;
    }

    // ---- cards and swipes ---------------------------------------------------------------------

    JsonArray initialCards(Params p) {
        List<String> genders = p.all("seeking_gender"), races = p.all("seeking_race");
        JsonArray out = new JsonArray();
        for (User other : users.values()) {
            if (fits(other, genders, races)) {
                out.add(cardJson(other, 0));
            }
        }
        return out;
    }

    JsonArray cards(User u) {
        boolean custom = "custom".equals(u.locationPreference);
        boolean ranged = custom || "nearby".equals(u.locationPreference);
        double originLat = custom ? u.seekingLat : u.lat, originLon = custom ? u.seekingLong : u.lon;
        List<Object[]> found = new ArrayList<>();
        for (User other : users.values()) {
            if (other == u || swipeOf(u, other) != null || reported(u, other)
                    || !fits(other, u.seekingGender, u.seekingRace)
                    || (other.age != null && (other.age < u.seekingAgeMin || other.age > u.seekingAgeMax))) {
                continue;
            }
            double miles = miles(originLat, originLon, other.lat, other.lon);
            if (ranged && miles > u.maxSeekRange) {
                continue;
            }
            found.add(new Object[]{other, miles});
        }
        found.sort(Comparator.comparingDouble(o -> (Double) o[1]));
        JsonArray out = new JsonArray();
        for (Object[] f : found) {
            out.add(cardJson((User) f[0], (Double) f[1]));
        }
        return out;
    }

    /** Empty seeking lists mean "any"; otherwise one of the user's traits must be among them. */
    private static boolean fits(User other, List<String> genders, List<String> races) {
        return (genders.isEmpty() || genders.stream().anyMatch(other.traits::contains))
                && (races.isEmpty() || races.stream().anyMatch(other.traits::contains));
    }

    private JsonObject cardJson(User other, double miles) {
        return obj("id", other.id, "first_name", other.firstName, "age", other.age, "about", other.about,
                "quote", other.quote, "distance", miles, "verified", other.verified,
                "should_show_badge", isPremium(other), "photos", photosJson(other));
    }

    JsonObject swipe(User u, Params p) {
        String type = p.require("type");
        if (!type.equals("like") && !type.equals("skip")) {
            throw new Refusal(400, "type must be like or skip");
        }
        User other = userOrNull(p.get("swiped_user"));
        if (other == null || other == u) return obj("status", UNKNOWN);
        if (matchOf(u, other) != null) return obj("status", ALREADY_MATCHED);
        Swipe mine = swipeOf(u, other);
        if (mine != null && mine.like) return obj("status", ALREADY_LIKED);
        if (type.equals("skip")) {
            if (mine != null) return obj("status", ALREADY_SKIPPED);
            addSwipe(u, other, false, false);
            return obj("status", NORMAL);
        }
        rollLikePeriod(u);
        if (!isPremium(u) && u.likeCount >= likeLimit(u)) return obj("status", OVER_LIMIT);
        if (u.periodEnd == null) u.periodEnd = Instant.now().plus(LIKE_PERIOD);
        u.likeCount++;
        swipes.remove(mine); // a like replaces an earlier skip of the same user
        Swipe theirs = swipeOf(other, u);
        if (theirs != null && theirs.like) {
            addSwipe(u, other, true, false);
            Match m = new Match();
            m.id = nextMatch++;
            m.a = other.id;
            m.b = u.id;
            m.at = Instant.now();
            matches.add(m);
            addActivity(u, other, "You matched with " + nameOf(other) + "!", TYPE_MATCH, true);
            addActivity(other, u, "You matched with " + nameOf(u) + "!", TYPE_MATCH, true);
            return obj("status", MATCHED);
        }
        addSwipe(u, other, true, true);
        addActivity(other, u, "Someone liked you", TYPE_LIKE, false);
        return obj("status", NORMAL);
    }

    private void addSwipe(User from, User to, boolean like, boolean listed) {
        Swipe s = new Swipe();
        s.id = nextSwipe++;
        s.from = from.id;
        s.to = to.id;
        s.like = like;
        s.listed = listed;
        s.at = Instant.now();
        swipes.add(s);
    }

    JsonObject report(User u, Params p) {
        User other = userOrNull(p.get("reported_user"));
        if (other == null) {
            throw new Refusal(404, "No such user.");
        }
        Report r = new Report();
        r.from = u.id;
        r.to = other.id;
        r.reason = p.get("reason");
        reports.add(r);
        return obj("reported", other.id);
    }

    // ---- matches and likes --------------------------------------------------------------------

    JsonArray matches(User u) {
        JsonArray out = new JsonArray();
        for (Match m : newestFirst(matches, x -> x.id)) {
            if (m.a != u.id && m.b != u.id) continue;
            User partner = users.get(m.a == u.id ? m.b : m.a);
            out.add(obj("id", m.id, "created_at", TIME.format(m.at), "partner_id", partner.id,
                    "partner", obj("partner_id", partner.id, "first_name", partner.firstName, "age", partner.age,
                            "about", partner.about, "quote", partner.quote, "photo", mainPhotoJson(partner))));
        }
        return out;
    }

    JsonObject unmatch(User u, Params p) {
        User other = userOrNull(p.get("partner_id"));
        if (other == null) {
            throw new Refusal(404, "No such user.");
        }
        boolean removed = matches.remove(matchOf(u, other));
        messages.removeIf(m -> between(m, u, other));
        return obj("unmatched", removed);
    }

    JsonArray likeList(User u) {
        JsonArray out = new JsonArray();
        for (Swipe s : newestFirst(swipes, x -> x.id)) {
            if (!s.like || !s.listed || s.to != u.id) continue;
            User liker = users.get(s.from);
            out.add(obj("id", s.id, "user_id", u.id, "partner_id", liker.id, "body", nameOf(liker) + " liked you",
                    "created_at", TIME.format(s.at), "has_read", s.read, "partner", obj("photo", mainPhotoJson(liker))));
        }
        return out;
    }

    JsonObject likesCounter(User u) {
        return obj("likes", swipes.stream().filter(s -> s.like && s.to == u.id).count());
    }

    // ---- messages -----------------------------------------------------------------------------

    JsonArray conversations(User u) {
        Map<Integer, Message> newest = new LinkedHashMap<>();
        Map<Integer, Message> newestFromPartner = new LinkedHashMap<>();
        for (Message m : newestFirst(messages, x -> x.id)) {
            if (m.from != u.id && m.to != u.id) continue;
            int partner = m.from == u.id ? m.to : m.from;
            newest.putIfAbsent(partner, m);
            if (m.from == partner) newestFromPartner.putIfAbsent(partner, m);
        }
        JsonArray out = new JsonArray();
        newest.forEach((partnerId, m) -> {
            User partner = users.get(partnerId);
            Message theirs = newestFromPartner.get(partnerId);
            out.add(obj("id", m.id, "body", m.body, "created_at", TIME.format(m.at),
                    "user", obj("id", partner.id, "first_name", partner.firstName, "photo", mainPhotoJson(partner)),
                    "replied", m.from == u.id, "opened", theirs == null || theirs.read));
        });
        return out;
    }

    JsonArray conversation(User u, Params p) {
        User other = requirePartner(u, p);
        for (Message m : messages) {
            if (m.from == other.id && m.to == u.id) m.read = true;
        }
        return messagesJson(u, other);
    }

    JsonArray message(User u, Params p) {
        User other = requirePartner(u, p);
        Message m = new Message();
        m.id = nextMessage++;
        m.from = u.id;
        m.to = other.id;
        m.body = p.require("message");
        m.at = Instant.now();
        messages.add(m);
        addActivity(other, u, nameOf(u) + " sent you a message!", TYPE_MESSAGE, true);
        return messagesJson(u, other);
    }

    JsonObject hasUnreadMessages(User u) {
        return obj("has_unread_messages", messages.stream().anyMatch(m -> m.to == u.id && !m.read));
    }

    private JsonArray messagesJson(User u, User other) {
        JsonArray out = new JsonArray();
        for (Message m : newestFirst(messages, x -> x.id)) {
            if (between(m, u, other)) {
                out.add(obj("id", m.id, "body", m.body, "created_at", TIME.format(m.at), "updated_at", TIME.format(m.at),
                        "sent_messageable_id", m.from, "received_messageable_id", m.to));
            }
        }
        return out;
    }

    private User requirePartner(User u, Params p) {
        User other = userOrNull(p.get("partner_id"));
        if (other == null || other == u) {
            throw new Refusal(404, "No such user.");
        }
        return other;
    }

    // ---- activities ---------------------------------------------------------------------------

    private void addActivity(User to, User about, String body, int type, boolean unlocked) {
        Activity a = new Activity();
        a.id = nextActivity++;
        a.userId = to.id;
        a.partnerId = about.id;
        a.body = body;
        a.type = type;
        a.unlocked = unlocked;
        a.at = Instant.now();
        activities.add(a);
    }

    JsonArray activity(User u) {
        JsonArray out = new JsonArray();
        for (Activity a : newestFirst(activities, x -> x.id)) {
            if (a.userId == u.id) out.add(activityJson(u, a));
        }
        return out;
    }

    private JsonObject activityJson(User u, Activity a) {
        User partner = users.get(a.partnerId);
        String gender = partner.traits.contains("0") ? "male" : partner.traits.contains("1") ? "female" : "";
        return obj("id", a.id, "user_id", a.userId, "partner_id", a.partnerId, "has_read", a.read, "body", a.body,
                "created_at", TIME.format(a.at), "unlocked", a.unlocked, "notification_type", a.type,
                "partner", obj("distance", miles(u.lat, u.lon, partner.lat, partner.lon), "age", partner.age,
                        "gender", gender, "photo", mainPhotoJson(partner)));
    }

    JsonObject unlockActivity(User u, String activityId) {
        Activity a = activities.stream().filter(x -> x.userId == u.id && String.valueOf(x.id).equals(activityId))
                .findFirst().orElse(null);
        if (a == null) {
            return obj("status", "No such activity.");
        }
        Instant now = Instant.now();
        if (!a.unlocked && !isPremium(u)) {
            if (u.nextUnlock != null && now.isBefore(u.nextUnlock)) {
                return obj("status", "Your next unlock is at " + TIME.format(u.nextUnlock) + " UTC.");
            }
            u.nextUnlock = now.plus(UNLOCK_PERIOD);
        }
        a.unlocked = true;
        return activityJson(u, a);
    }

    JsonObject readNotifications(User u) {
        int count = 0;
        for (Activity a : activities) {
            if (a.userId == u.id && !a.read) {
                a.read = true;
                count++;
            }
        }
        for (Swipe s : swipes) {
            if (s.to == u.id && s.like) s.read = true;
        }
        return obj("read", count);
    }

    // ---- configuration ------------------------------------------------------------------------

    JsonObject configurations() {
        JsonArray discounts = new JsonArray();
        discounts.add(obj("id", 1, "discount_type", "out_of_likes", "enabled", true, "percentage", DISCOUNT_PERCENTAGE,
                "active_seconds", DISCOUNT_ACTIVE_DURATION.toSeconds(),
                "meaningful_actions", DISCOUNT_MEANINGFUL_ACTIONS_THRESHOLD));
        return obj("discounts", discounts);
    }

    // ---- helpers ------------------------------------------------------------------------------

    User user(String id) {
        User u = userOrNull(id);
        if (u == null) {
            throw new Refusal(404, "No such user.");
        }
        return u;
    }

    private User userOrNull(String id) {
        try {
            return id == null ? null : users.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
        }
        return null;
    }

    private Swipe swipeOf(User from, User to) {
        for (Swipe s : swipes) {
            if (s.from == from.id && s.to == to.id) return s;
        }
        return null;
    }

    private Match matchOf(User a, User b) {
        for (Match m : matches) {
            if ((m.a == a.id && m.b == b.id) || (m.a == b.id && m.b == a.id)) return m;
        }
        return null;
    }

    private boolean reported(User by, User other) {
        return reports.stream().anyMatch(r -> r.from == by.id && r.to == other.id);
    }

    private static boolean between(Message m, User a, User b) {
        return (m.from == a.id && m.to == b.id) || (m.from == b.id && m.to == a.id);
    }

    private static boolean isPremium(User u) {
        return u.premiumUntil != null && Instant.now().isBefore(u.premiumUntil);
    }

    private static int likeLimit(User u) {
        int limit = BASE_LIKE_LIMIT;
        if (u.roleProperties.contains("has_rated")) limit += RATING_BONUS;
        if (u.roleProperties.contains("has_tweeted")) limit += POST_BONUS;
        if (u.roleProperties.contains("has_fb_posted")) limit += POST_BONUS;
        return limit;
    }

    /** Ends the like period once reset_time has passed: likes start again from 0. */
    private static void rollLikePeriod(User u) {
        if (u.periodEnd != null && !Instant.now().isBefore(u.periodEnd)) {
            u.periodEnd = null;
            u.likeCount = 0;
        }
    }

    private static String nameOf(User u) {
        return u.firstName.isBlank() ? "Someone" : u.firstName;
    }

    /** Great-circle miles; 0 when either side has no location yet (0, 0). */
    static double miles(double lat1, double lon1, double lat2, double lon2) {
        if ((lat1 == 0 && lon1 == 0) || (lat2 == 0 && lon2 == 0)) return 0;
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(h)) * 10) / 10.0;
    }

    private static <T> List<T> newestFirst(List<T> list, java.util.function.ToIntFunction<T> id) {
        List<T> copy = new ArrayList<>(list);
        copy.sort(Comparator.comparingInt(id).reversed());
        return copy;
    }

    private JsonArray photosJson(User u) {
        JsonArray out = new JsonArray();
        u.photos.forEach(ph -> out.add(photoJson(ph)));
        return out;
    }

    private JsonObject photoJson(Photo ph) {
        String url = base + "/photos/" + ph.id;
        return obj("id", String.valueOf(ph.id), "url", url, "small", url + "/small", "medium", url + "/medium",
                "large", url + "/large");
    }

    /** The first photo, or one with empty URLs, so callers that read photo.small always find it. */
    private JsonObject mainPhotoJson(User u) {
        return u.photos.isEmpty() ? obj("id", "", "url", "", "small", "", "medium", "", "large", "")
                : photoJson(u.photos.get(0));
    }

    /** A JSON object from name, value pairs; a null value leaves the name out (never JSON null). */
    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) o.add((String) pairs[i], json(pairs[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v instanceof JsonElement e) return e;
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        if (v instanceof Collection<?> c) {
            JsonArray a = new JsonArray();
            c.forEach(x -> a.add(json(x)));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    static String hash(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().formatHex(d);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
