// Part of the stand-in for the app's own server (see StubServer): the in-memory state and the
// answers to the app's endpoints (device/*, subscriptions/*, session/*, payment/*, the live-chat,
// login and group-config URLs, the chat server's queues), the S3 object store, the word-translation service and the
// dictionary pages. What the app sends is stored here; the content comes from the seed file.
package server;

import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("unchecked")
final class AppService {

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class User {
        String name, password, contactNo, countryCode, googleId, facebookId;
        String fullName = "", displayName = "", email = "", statusMessage = "";
        int role, groupId, presence, profilePicAction;
        long created = System.currentTimeMillis();
        List<Object> groups = new ArrayList<>();
        Set<String> promoCodes = new HashSet<>();
    }

    private static final class Sub {
        String user, planId;
        int catalogueId;
        List<Object> productIds;
        long start, end, completedLive, completedBot;
        boolean renewal;
    }

    private static final class S3Object {
        byte[] data;
        String type;
        Map<String, String> meta;
        long modified = System.currentTimeMillis();
    }

    private final Map<String, Object> seed;
    private final Random random = new Random();
    private String base = "http://localhost:8089/";
    private long nextId = 1000;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Set<String> payments = new HashSet<>();
    private final Map<String, String> coupons = new HashMap<>();
    private final Map<String, Integer> promoCodes = new HashMap<>();
    private final Map<Integer, String[]> carrierNumbers = new HashMap<>();
    private final List<Sub> subs = new ArrayList<>();
    private final List<Map<String, Object>> history = new ArrayList<>();
    private final List<Map<String, Object>> pendingPayments = new ArrayList<>();
    private final List<Map<String, Object>> topicStatuses = new ArrayList<>();
    private final List<Map<String, Object>> sessionReports = new ArrayList<>();
    private final Map<Long, Map<String, Object>> sessions = new LinkedHashMap<>();
    private final List<Map<String, Object>> conversations = new ArrayList<>();
    private final List<Map<String, Object>> ratings = new ArrayList<>();
    private final List<Map<String, Object>> feedbacks = new ArrayList<>();
    private final Map<String, Map<String, Object>> liveChats = new LinkedHashMap<>();
    private final Map<String, String> gcmTokens = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> chatQueues = new HashMap<>();
    private final Map<String, S3Object> s3 = new HashMap<>();

    // productId -> {catalogueId, categoryId}; topicId -> productId; productId -> topic count
    private final Map<Integer, int[]> productPlace = new LinkedHashMap<>();
    private final Map<Integer, Integer> topicProduct = new HashMap<>();
    private final Map<Integer, Integer> productTopics = new HashMap<>();

    AppService(File seedFile) throws IOException {
        seed = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8));
        File dir = seedFile.getAbsoluteFile().getParentFile();
        String bucket = str(seed, "bucket");
        for (Map.Entry<String, Object> e : map(seed, "media").entrySet()) {
            putObject(bucket + "/" + e.getKey(), Files.readAllBytes(new File(dir, (String) e.getValue()).toPath()),
                    e.getKey().endsWith(".png") ? "image/png" : "audio/wav", new HashMap<>());
        }
        Map<String, Object> bots = map(seed, "bots");
        for (String name : bots.keySet()) {
            putObject(bucket + "/bots/scripts/" + name + ".json", Json.write(bots.get(name)).getBytes(StandardCharsets.UTF_8),
                    "application/json", new HashMap<>());
        }
        for (String name : bots.keySet()) {
            putObject(bucket + "/bots/zips/" + name + ".zip", botBundle(name, bucket), "application/zip", new HashMap<>());
        }
        // a script's translation into a language (bots/scripts/<script>_<code>.json): its bubbles that the seed translates
        for (Map.Entry<String, Object> lang : map(seed, "bubbleTranslations").entrySet()) {
            for (String name : bots.keySet()) {
                List<Object> translated = new ArrayList<>();
                for (Object b : list(map(bots, name), "Bubbles")) {
                    String text = str((Map<String, Object>) b, "text");
                    Object translation = text == null ? null : ((Map<String, Object>) lang.getValue()).get(text.trim());
                    if (translation != null) {
                        translated.add(obj("id", ((Map<String, Object>) b).get("id"), "text", text, "translatedText", translation));
                    }
                }
                if (!translated.isEmpty()) {
                    putObject(bucket + "/bots/scripts/" + name + "_" + lang.getKey() + ".json", Json.write(obj("BotId", map(bots, name).get("BotId"),
                            "Bubbles", translated)).getBytes(StandardCharsets.UTF_8), "application/json", new HashMap<>());
                }
            }
        }
        for (Map.Entry<String, Object> collection : map(seed, "tutorCollections").entrySet()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zip.putNextEntry(new ZipEntry(collection.getKey() + "/"));
                for (Map.Entry<String, Object> file : ((Map<String, Object>) collection.getValue()).entrySet()) {
                    zip.putNextEntry(new ZipEntry(collection.getKey() + "/" + file.getKey()));
                    zip.write(Files.readAllBytes(new File(dir, (String) file.getValue()).toPath()));
                }
            }
            putObject(bucket + "/tutorCollections/" + collection.getKey() + ".zip", bytes.toByteArray(), "application/zip", new HashMap<>());
        }
        for (Object c : list(seed, "catalogues")) {
            Map<String, Object> catalogue = (Map<String, Object>) c;
            for (Object g : list(catalogue, "categories")) {
                for (Object p : list((Map<String, Object>) g, "products")) {
                    int productId = toInt(str((Map<String, Object>) p, "productId"));
                    productPlace.put(productId, new int[]{toInt(str(catalogue, "catalogueId")), toInt(str((Map<String, Object>) g, "categoryId"))});
                    int count = 0;
                    for (Object chapter : chapters(productId)) {
                        for (Object t : list((Map<String, Object>) chapter, "trends")) {
                            if (num((Map<String, Object>) t, "isSeparator") != 1) {
                                topicProduct.put(toInt(str((Map<String, Object>) t, "trendId")), productId);
                                count++;
                            }
                        }
                    }
                    productTopics.put(productId, count);
                }
            }
        }
        for (Object t : list(seed, "tutors")) {
            Map<String, Object> tutor = (Map<String, Object>) t;
            User u = newUser("t", str(tutor, "contactNo"));
            u.contactNo = str(tutor, "contactNo");
            u.countryCode = str(tutor, "countryCode");
            u.fullName = str(tutor, "fullName");
            u.displayName = str(tutor, "displayName");
            u.role = 1;
            u.groups = list(tutor, "groups");
            u.groupId = u.groups.isEmpty() ? 0 : ((Number) u.groups.get(0)).intValue();
        }
    }

    // ---- test and admin calls ----

    synchronized void registerPayment(String userName, String planId) {
        payments.add(userName + "|" + planId);
    }

    synchronized void registerCoupon(String code, String planId) {
        coupons.put(code, planId);
    }

    synchronized void registerPromoCode(String code, int groupId) {
        promoCodes.put(code, groupId);
    }

    synchronized void expireSubscription(String userName, String planId) {
        Sub s = sub(userName, planId);
        if (s != null) {
            s.end = now() - 1;
        }
    }

    synchronized void setCarrierNumber(int partnerId, String msisdn, int subsType) {
        carrierNumbers.put(partnerId, new String[]{msisdn, String.valueOf(subsType)});
    }

    synchronized String sentOtp(String contactNo) {
        return otps.get(contactNo);
    }

    // ---- the app's endpoints ----

    /** Null when the path is none of the app's: the caller then treats it as an S3 object. */
    synchronized Reply api(String method, String[] p, Map<String, String> query, String text, String base) {
        this.base = base;
        Map<String, Object> in = body(text);
        String path = String.join("/", p);
        switch (p[0]) {
            case "device":
                return device(p, in);
            case "subscriptions":
                if (p.length == 4 && p[2].equals("plans")) {
                    return plans(p[1], toInt(p[3]));
                }
                break;
            case "session":
                if (path.equals("session/livesessioncount")) {
                    Sub s = sub(str(in, "userName"), str(in, "planId"));
                    if (s == null) {
                        return json(404, obj("errorMessage", "No subscription"));
                    }
                    s.completedLive = num(in, "liveSessionCount");
                    return json(200, obj());
                }
                break;
            case "payment":
                return payment(p, in);
            case "chat":
                return chat(p.length == 2 ? p[1] : "", in);
            case "livechat":
                if (path.equals("livechat/createchat")) {
                    return createLiveChat(in);
                }
                break;
            case "language":
                if (path.equals("language/translate/v2")) {
                    return translateWord(query.get("target"), query.get("q"));
                }
                break;
            case "wiki":
                return dictionaryPage(p.length > 1 ? p[1] : "");
            case "partner":
                if (p.length == 3) {
                    return carrierLookup(toInt(p[1]));
                }
                break;
            case "tos":
            case "tutorguide":
            case "facebook":
                return new Reply(200, "text/html; charset=utf-8", str(map(seed, "pages"), p[0]).getBytes(StandardCharsets.UTF_8));
            case "vi": {
                S3Object o = s3.get(str(seed, "bucket") + "/" + str(seed, "thumbnail"));
                return new Reply(200, o.type, o.data);
            }
            default:
                return null;
        }
        return json(404, obj("errorMessage", "Not found: " + path));
    }

    private Reply device(String[] p, Map<String, Object> in) {
        if (p.length == 4 && p[2].equals("producttopicreport")) {
            return json(200, productReport(p[1], toInt(p[3])));
        }
        if (p.length == 4 && p[2].equals("cataloguetopicreport")) {
            return catalogueReport(p[1], toInt(p[3]));
        }
        if (p.length == 3 && p[1].equals("cataloguetopics")) {
            return catalogueTopics(toInt(p[2]));
        }
        if (p.length == 3 && p[1].equals("session") && p[2].equals("acknowledgement")) {
            Map<String, Object> session = sessions.get(num(in, "sessionId"));
            if (session == null) {
                return json(404, obj("errorMessage", "No session"));
            }
            session.put("sessionAckStatus", in.get("sessionAckStatus"));
            return json(200, obj());
        }
        User user = users.get(str(in, "userName"));
        switch (p.length == 2 ? p[1] : "") {
            case "ip":
                return json(200, obj("country", seed.get("ipCountry")));
            case "getserverconfigurations":
                return json(200, obj("chatServerConfiguration", obj(), "slingCountryConfiguration", countryConfig(str(in, "countryISOCode"))));
            case "getChatRequestConfiguration":
                return json(200, seed.get("chatRequestConfig"));
            case "requestotp":
                return requestOtp(in);
            case "loginotp":
                return loginOtp(in);
            case "logindirect":
                return loginDirect(in);
            case "getapimappingforcountry":
                return json(200, obj("countryAPIMappingList", list(map(seed, "partnerApis"), str(in, "countryCode")), "isSelfSMS", 0));
            case "profile":
                return user == null ? json(401, obj("errorMessage", "User not found")) : json(200, profile(user));
            case "updateUserProfile":
                return editProfile(in);
            case "updateUserProfilePic":
                if (user == null) {
                    return json(401, obj("errorMessage", "User not found"));
                }
                user.profilePicAction = (int) num(in, "profilePicAction");
                return json(200, obj());
            case "verifypromocode":
                return promoCodes.containsKey(str(in, "promoCode")) ? json(200, obj()) : json(400, obj("errorMessage", "Invalid code"));
            case "subscribetopromocode":
                return applyPromoCode(user, str(in, "promoCode"));
            case "getgroupsfortutor": {
                if (user == null) {
                    return json(400, obj("errorMessage", "User not found"));
                }
                List<Object> groups = new ArrayList<>();
                for (Object g : user.groups) {
                    groups.add(obj("groupId", g));
                }
                return json(200, obj("groups", groups));
            }
            case "gettranslationconfig":
                return user == null ? json(400, obj("errorMessage", "User not found")) : json(200, seed.get("translationConfig"));
            case "registergcm":
                gcmTokens.put(str(in, "userName"), str(in, "gcmToken"));
                return json(200, obj("responseCode", 200, "result", obj("gcmToken", str(in, "gcmToken"))));
            case "getgroupconfig": {
                if (user == null) {
                    return json(200, obj("responseCode", 401, "result", obj()));
                }
                Map<String, Object> group = group(user.groupId);
                return json(200, obj("responseCode", 200, "result", obj("isExpertChatEnabled", group.get("isExpertChatEnabled"),
                        "isProfileMandatory", group.get("isProfileMandatory"))));
            }
            case "getcatalogues":
            case "getcataloguesforusername":
                return catalogues(str(in, "userName"));
            case "getchaptertopics": {
                int productId = toInt(str(in, "productId"));
                if (!productPlace.containsKey(productId)) {
                    return json(404, obj("errorMessage", "No product " + productId));
                }
                return json(200, obj("productId", productId, "chapters", chapters(productId)));
            }
            case "getusercourseprogress":
                return json(200, obj("userCourseProgressList", progress(str(in, "userName"))));
            case "savetopicstatus":
            case "savesessionreport":
                if (str(in, "userName") == null) {
                    return json(400, obj("errorMessage", "No user"));
                }
                (p[1].equals("savetopicstatus") ? topicStatuses : sessionReports).add(in);
                return json(200, obj());
            case "paymentConfig":
                return json(200, seed.get("paymentConfig"));
            case "inAppPurchase":
                return json(200, purchase(in));
            case "initiatePayment": {
                Map<String, Object> pending = new LinkedHashMap<>(in);
                pending.put("paymentStatus", 0);
                pendingPayments.add(pending);
                return json(200, pending);
            }
            case "unlockCourse":
            case "subscribecatalogue":
                return redeemCoupon(user, in, p[1].equals("subscribecatalogue"));
            case "getpaymenthistory": {
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> h : history) {
                    if (h.get("userName").equals(str(in, "userName"))) {
                        items.add(h);
                    }
                }
                return json(200, obj("paymentHistoryList", items));
            }
            case "gettranslation": {
                String translated = str(map(map(seed, "bubbleTranslations"), str(in, "translationCode")), String.valueOf(str(in, "sourceString")).trim());
                if (translated == null) {
                    return json(422, obj("bubbleId", in.get("bubbleId")));
                }
                return json(200, obj("bubbleId", in.get("bubbleId"), "translatedText", translated, "translationDescription", "", "fontType", ""));
            }
            case "conversation":
                conversations.add(in);
                return json(200, obj());
            case "session":
                return requestTutor(in);
            case "livetutorcount":
                return json(200, obj("count", availableTutors(new ArrayList<>()).size()));
            case "updatePresenceStatus":
                if (user == null) {
                    return json(401, obj("errorMessage", "User not found"));
                }
                user.presence = (int) num(in, "presenceStatus");
                return json(200, obj("userName", user.name, "presenceStatus", user.presence));
            case "checkSessionValidity": {
                Map<String, Object> session = sessions.get(num(in, "sessionId"));
                if (session == null) {
                    return json(404, obj("errorMessage", "No session"));
                }
                boolean valid = now() < (long) session.get("startTimeStamp") + num(session, "sessionDuration") * 60000L;
                return json(200, obj("sessionId", session.get("sessionId"), "validity", valid, "sessionStatus", valid ? 1 : 0));
            }
            case "extendSession": {
                Map<String, Object> session = sessions.get(num(in, "sessionId"));
                if (session == null) {
                    return json(404, obj("errorMessage", "No session"));
                }
                session.put("sessionDuration", num(session, "sessionDuration") + num(in, "sessionExtendDuration"));
                return json(200, obj("sessionId", session.get("sessionId"), "sessionDuration", session.get("sessionDuration")));
            }
            case "rating":
                ratings.add(in);
                return json(200, obj());
            case "savefeedback":
                feedbacks.add(in);
                return json(200, obj());
            case "getfeedback":
                return tutorFeedback(str(in, "studentName"), (int) num(in, "feedbackCnt"));
        }
        return json(404, obj("errorMessage", "Not found: " + String.join("/", p)));
    }

    // ---- login ----

    private Reply requestOtp(Map<String, Object> in) {
        String contactNo = str(in, "contactNo");
        if (contactNo == null || contactNo.isEmpty()) {
            return json(200, obj("responseCode", 400, "result", obj()));
        }
        // Unlike a real OTP service, no message goes to the phone: the six-digit code is printed
        // to standard output and kept in otps, where a test reads it through sentOtp.
        String code = String.format("%06d", random.nextInt(1000000));
        otps.put(contactNo, code);
        System.out.println("OTP for +" + contactNo + ": " + code);
        return json(200, obj("responseCode", 200, "result", obj("contactNo", contactNo)));
    }

    private Reply loginOtp(Map<String, Object> in) {
        String contactNo = str(in, "contactNo");
        String expected = otps.get(contactNo);
        if (expected == null || !expected.equals(str(in, "otp"))) {
            return json(200, obj("responseCode", 200, "result", obj("isValidOTP", 0)));
        }
        otps.remove(contactNo);
        User user = find("contactNo", contactNo);
        boolean created = user == null;
        if (created) {
            user = newUser("u", contactNo);
            user.contactNo = contactNo;
            user.countryCode = str(in, "countryCode");
        }
        Map<String, Object> result = loginResult(user, created);
        result.put("isValidOTP", 1);
        return json(200, obj("responseCode", created ? 201 : 200, "result", result));
    }

    /**
     * A contact number is taken only when a carrier look-up reported it; Google and Facebook ids
     * are taken as given.
     */
    private Reply loginDirect(Map<String, Object> in) {
        String contactNo = str(in, "contactNo");
        String field = contactNo != null ? "contactNo" : str(in, "googleId") != null ? "googleId" : str(in, "facebookId") != null ? "facebookId" : null;
        if (field == null) {
            return json(200, obj("responseCode", 400, "result", obj()));
        }
        String id = str(in, field);
        if (field.equals("contactNo")) {
            boolean verified = false;
            for (String[] carrier : carrierNumbers.values()) {
                verified |= !id.isEmpty() && carrier[0].endsWith(id);
            }
            if (!verified) {
                return json(200, obj("responseCode", 401, "result", obj("userName", null)));
            }
        }
        User user = find(field, id);
        boolean created = user == null;
        if (created) {
            user = newUser(field.substring(0, 1), id);
            user.contactNo = contactNo;
            user.googleId = str(in, "googleId");
            user.facebookId = str(in, "facebookId");
            user.countryCode = str(in, "countryCode");
            user.fullName = str(in, "fullName") == null ? "" : str(in, "fullName");
            user.email = str(in, "emailId") == null ? "" : str(in, "emailId");
        }
        Map<String, Object> result = loginResult(user, created);
        result.put("facebookId", user.facebookId);
        result.put("googleId", user.googleId);
        result.put("emailId", user.email);
        result.put("signupMethod", in.get("signupMethod"));
        return json(200, obj("responseCode", created ? 201 : 200, "result", result));
    }

    private User find(String field, String value) {
        for (User u : users.values()) {
            String v = field.equals("contactNo") ? u.contactNo : field.equals("googleId") ? u.googleId : u.facebookId;
            if (value != null && value.equals(v)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String prefix, String id) {
        User u = new User();
        u.name = prefix + String.valueOf(id).replaceAll("[^A-Za-z0-9]", "");
        while (users.containsKey(u.name)) {
            u.name += random.nextInt(10);
        }
        u.password = Long.toHexString(random.nextLong());
        u.groupId = (int) num(seed, "defaultGroupId");
        u.groups.add((long) u.groupId);
        users.put(u.name, u);
        return u;
    }

    private Map<String, Object> loginResult(User u, boolean created) {
        return obj("userName", u.name, "password", u.password, "isFirstLogin", created ? 1 : 0, "role", u.role,
                "isUserOld", created ? 0 : 1, "isProfileMandatory", group(u.groupId).get("isProfileMandatory"),
                "groupId", u.groupId, "creationDate", u.created,
                "isOtherCountry", !map(seed, "countryConfigs").containsKey(String.valueOf(u.countryCode)));
    }

    private Map<String, Object> countryConfig(String iso) {
        Object config = map(seed, "countryConfigs").get(iso);
        return (Map<String, Object>) (config != null ? config : map(seed, "countryConfigs").get("default"));
    }

    private Map<String, Object> group(int groupId) {
        Object g = map(seed, "groups").get(String.valueOf(groupId));
        return g != null ? (Map<String, Object>) g : obj("name", "", "isExpertChatEnabled", 0, "isProfileMandatory", 0);
    }

    private Map<String, Object> profile(User u) {
        float rating = 0;
        int count = 0;
        for (Map<String, Object> r : ratings) {
            if (u.name.equals(r.get("tutorName"))) {
                rating += ((Number) r.get("ratingFromStudent")).floatValue();
                count++;
            }
        }
        List<Object> groups = new ArrayList<>();
        for (Object g : u.groups) {
            groups.add(String.valueOf(g));
        }
        return obj("userName", u.name, "userFullName", u.fullName, "email", u.email, "role", String.valueOf(u.role),
                "statusMessage", u.statusMessage, "contactNo", u.contactNo, "rating", count == 0 ? 0 : rating / count,
                "institute", group(u.groupId).get("name"), "countryCode", u.countryCode, "displayName", u.displayName, "groups", groups);
    }

    private Reply editProfile(Map<String, Object> in) {
        String name = str(in, "userName");
        if (name == null) {
            return json(400, obj("errorMessage", "No user"));
        }
        User user = users.get(name);
        if (user == null) {
            return json(401, obj("errorMessage", "User not found"));
        }
        String contactNo = str(in, "contactNo");
        String displayName = str(in, "displayName");
        for (User other : users.values()) {
            if (other != user && contactNo != null && contactNo.equals(other.contactNo)) {
                return json(409, obj("errorMessage", "Contact number in use"));
            }
            if (other != user && displayName != null && !displayName.isEmpty() && displayName.equalsIgnoreCase(other.displayName)) {
                return json(422, obj("errorMessage", "Display name in use"));
            }
        }
        user.contactNo = contactNo != null ? contactNo : user.contactNo;
        user.countryCode = str(in, "countryCode") != null ? str(in, "countryCode") : user.countryCode;
        user.fullName = str(in, "userFullName") != null ? str(in, "userFullName") : user.fullName;
        user.displayName = displayName != null ? displayName : user.displayName;
        user.email = str(in, "email") != null ? str(in, "email") : user.email;
        return json(200, obj());
    }

    private Reply applyPromoCode(User user, String code) {
        if (user == null) {
            return json(401, obj("errorMessage", "User not found"));
        }
        Integer groupId = promoCodes.get(code);
        if (groupId == null) {
            return json(400, obj("errorMessage", "Invalid code"));
        }
        if (!user.promoCodes.add(code)) {
            return json(403, obj("errorMessage", "Code already applied"));
        }
        user.groupId = groupId;
        // An institution's group may come with a plan for its members.
        if (group(groupId).get("planId") != null) {
            grant(user.name, str(group(groupId), "planId"), false);
        }
        if (!user.groups.contains((long) groupId)) {
            user.groups.add((long) groupId);
        }
        return json(200, obj("groupId", groupId));
    }

    /** A carrier reports the number attached to its line, if a test attached one. */
    private Reply carrierLookup(int partnerId) {
        String[] number = carrierNumbers.get(partnerId);
        if (partnerId == 1) {
            String text = number == null ? "status:unidentified\n" : "msisdn:Value:" + number[0] + "\nstatus:identified\n";
            return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
        return json(200, number == null ? obj("contactNumber", "", "subsType", -1) : obj("contactNumber", number[0], "subsType", toInt(number[1])));
    }

    // ---- catalogue, topics and progress ----

    private Reply catalogues(String userName) {
        List<Object> catalogues = (List<Object>) Json.copy(seed.get("catalogues"));
        for (Object c : catalogues) {
            Map<String, Object> catalogue = (Map<String, Object>) c;
            catalogue.put("isCatalogueSubscription", hasActive(userName, toInt(str(catalogue, "catalogueId"))) ? 1 : 0);
        }
        User user = users.get(userName);
        Map<String, Object> settings = map(seed, "catalogueSettings");
        return json(200, obj("catalogues", catalogues, "timeStamp", settings.get("timeStamp"),
                "isExpertChatEnabled", group(user != null ? user.groupId : (int) num(seed, "defaultGroupId")).get("isExpertChatEnabled"),
                "isUtterLiveChatEnabled", settings.get("isUtterLiveChatEnabled"),
                "isUtterNotificationsEnabled", settings.get("isUtterNotificationsEnabled"),
                "isShareDialogEnabled", settings.get("isShareDialogEnabled")));
    }

    private Map<String, Object> catalogue(int catalogueId) {
        for (Object c : list(seed, "catalogues")) {
            if (toInt(str((Map<String, Object>) c, "catalogueId")) == catalogueId) {
                return (Map<String, Object>) c;
            }
        }
        return null;
    }

    private List<Object> chapters(int productId) {
        return list(map(seed, "chapters"), String.valueOf(productId));
    }

    private Reply catalogueTopics(int catalogueId) {
        Map<String, Object> catalogue = catalogue(catalogueId);
        if (catalogue == null) {
            return json(404, obj("errorMessage", "No catalogue " + catalogueId));
        }
        List<Object> productChapters = new ArrayList<>();
        for (Object g : list(catalogue, "categories")) {
            for (Object p : list((Map<String, Object>) g, "products")) {
                int productId = toInt(str((Map<String, Object>) p, "productId"));
                productChapters.add(obj("productId", productId, "chapters", chapters(productId)));
            }
        }
        return json(200, obj("catalogueId", catalogueId, "productChapterList", productChapters));
    }

    private int productOf(Map<String, Object> m) {
        Integer productId = topicProduct.get(toInt(str(m, "topicId")));
        return productId != null ? productId : (int) num(m, "productId");
    }

    private List<Object> progress(String userName) {
        List<Object> result = new ArrayList<>();
        for (Map.Entry<Integer, int[]> e : productPlace.entrySet()) {
            Set<Object> completed = new HashSet<>();
            boolean started = false;
            for (Map<String, Object> status : topicStatuses) {
                if (status.get("userName").equals(userName) && productOf(status) == e.getKey()) {
                    started = true;
                    if (num(status, "status") == 3) {
                        completed.add(str(status, "topicId"));
                    }
                }
            }
            if (started) {
                int total = productTopics.get(e.getKey());
                result.add(obj("productId", e.getKey(), "categoryId", e.getValue()[1], "catalogueId", e.getValue()[0],
                        "completionPercentage", total == 0 ? 0 : Math.min(100, completed.size() * 100 / total)));
            }
        }
        return result;
    }

    private Map<String, Object> topic(Map<Integer, Map<String, Object>> topics, Map<String, Object> m) {
        int topicId = toInt(str(m, "topicId"));
        return topics.computeIfAbsent(topicId, id -> obj("topicId", id, "status", 0, "topicCount", 0, "sessionId", 0, "topicReport", new ArrayList<>()));
    }

    private Map<String, Object> productReport(String userName, int productId) {
        Map<Integer, Map<String, Object>> topics = new LinkedHashMap<>();
        for (Map<String, Object> status : topicStatuses) {
            if (status.get("userName").equals(userName) && productOf(status) == productId) {
                Map<String, Object> t = topic(topics, status);
                t.put("status", status.get("status"));
                t.put("sessionId", status.get("sessionId"));
                if (num(status, "status") == 3) {
                    t.put("topicCount", num(t, "topicCount") + 1);
                }
            }
        }
        for (Map<String, Object> report : sessionReports) {
            if (report.get("userName").equals(userName) && productOf(report) == productId) {
                Map<String, Object> summary = body(str(report, "report"));
                list(topic(topics, report), "topicReport").add(obj("timeStamp", report.get("timeStamp"),
                        "rightCountNormalized", summary.get("rightAnswersCountNormalised"), "sessionType", report.get("sessionType"),
                        "sessionId", report.get("sessionId"), "wrongCount", summary.get("wrongAnswersCount"),
                        "rightCount", summary.get("rightAnswersCount")));
            }
        }
        int[] place = productPlace.getOrDefault(productId, new int[2]);
        return obj("catalogueId", place[0], "categoryId", place[1], "productId", productId, "topics", new ArrayList<>(topics.values()));
    }

    private Reply catalogueReport(String userName, int catalogueId) {
        Map<String, Object> catalogue = catalogue(catalogueId);
        if (catalogue == null) {
            return json(404, obj("errorMessage", "No catalogue " + catalogueId));
        }
        List<Object> categories = new ArrayList<>();
        for (Object g : list(catalogue, "categories")) {
            List<Object> products = new ArrayList<>();
            for (Object p : list((Map<String, Object>) g, "products")) {
                Map<String, Object> report = productReport(userName, toInt(str((Map<String, Object>) p, "productId")));
                if (!list(report, "topics").isEmpty()) {
                    products.add(report);
                }
            }
            categories.add(obj("categoryId", ((Map<String, Object>) g).get("categoryId"), "productTopicReportList", products));
        }
        return json(200, obj("catalogueId", catalogueId, "categoryTopicReportList", categories));
    }

    // ---- plans, payments, coupons ----

    /** {plan, catalogueId} for a plan id of any catalogue, or null. */
    private Object[] findPlan(String planId) {
        for (Map.Entry<String, Object> e : map(seed, "plans").entrySet()) {
            for (Object plan : list((Map<String, Object>) e.getValue(), "planList")) {
                if (String.valueOf(planId).equals(str((Map<String, Object>) plan, "planId"))) {
                    return new Object[]{plan, toInt(e.getKey())};
                }
            }
        }
        return null;
    }

    private Sub sub(String userName, String planId) {
        for (Sub s : subs) {
            if (s.user.equals(userName) && s.planId.equals(planId)) {
                return s;
            }
        }
        return null;
    }

    private boolean hasActive(String userName, int catalogueId) {
        for (Sub s : subs) {
            if (s.user.equals(userName) && s.catalogueId == catalogueId && s.end > now()) {
                return true;
            }
        }
        return false;
    }

    private void grant(String userName, String planId, boolean renewal) {
        Object[] found = findPlan(planId);
        Map<String, Object> plan = (Map<String, Object>) found[0];
        Sub s = sub(userName, planId);
        if (s == null) {
            s = new Sub();
            s.user = userName;
            s.planId = planId;
            subs.add(s);
        }
        long validity = num(plan, "planValidity") * 86400000L;
        if (s.end > now()) {
            s.end += validity;
        } else {
            s.start = now();
            s.end = s.start + validity;
            s.completedLive = 0;
            s.completedBot = 0;
        }
        s.catalogueId = (int) found[1];
        s.productIds = list(plan, "availbleForProducts");
        s.renewal = renewal;
    }

    private Reply plans(String userName, int catalogueId) {
        Object plans = map(seed, "plans").get(String.valueOf(catalogueId));
        if (plans == null) {
            return json(404, obj("errorMessage", "No plans for catalogue " + catalogueId));
        }
        Map<String, Object> result = (Map<String, Object>) Json.copy(plans);
        for (Object p : list(result, "planList")) {
            Map<String, Object> plan = (Map<String, Object>) p;
            List<Object> subscribed = new ArrayList<>();
            Sub s = sub(userName, str(plan, "planId"));
            if (s != null) {
                subscribed.add(obj("planId", s.planId, "productIds", s.productIds, "subscriptionStartTS", s.start,
                        "subscriptionEndTS", s.end, "completedLiveSessionCount", s.completedLive,
                        "completedBotSessionCount", s.completedBot, "subscriptionStatus", s.end > now() ? 0 : 2, "isRenewal", s.renewal));
            }
            plan.put("catalogueId", catalogueId);
            plan.put("subscribedProducts", subscribed);
        }
        boolean everPaid = false;
        for (Map<String, Object> h : history) {
            everPaid |= h.get("userName").equals(userName);
        }
        result.put("catalogueId", catalogueId);
        result.put("isCatalogueSubscription", hasActive(userName, catalogueId));
        result.put("isEverPaid", everPaid);
        return json(200, result);
    }

    /** Takes a payment registered by a test for this user and plan; otherwise the payment failed. */
    private boolean takePayment(String userName, String planId) {
        return users.containsKey(userName) && findPlan(planId) != null && payments.remove(userName + "|" + planId);
    }

    private void record(String userName, Map<String, Object> request, String mode, int methodId) {
        long ts;
        try {
            ts = Long.parseLong(str(request, "paymentTS"));
        } catch (NumberFormatException e) {
            ts = now();
        }
        history.add(obj("userName", userName, "planId", toInt(str(request, "planId")), "paymentMethodId", methodId,
                "transactionId", str(request, "transactionId"), "amount", request.get("amount"), "currencyCode", request.get("currencyCode"),
                "orderId", str(request, "orderId"), "paymentMode", mode, "paymentTS", ts, "paymentStatus", "SUCCESS",
                "paymentStatusCode", request.get("paymentStatusCode"), "slingTxnId", "SL" + (nextId++),
                "catalogueId", request.get("catalogueId"), "categoryId", request.get("categoryId"), "productId", request.get("productId")));
    }

    private Map<String, Object> purchase(Map<String, Object> in) {
        Map<String, Object> out = new LinkedHashMap<>(in);
        String userName = str(in, "userName");
        if (takePayment(userName, str(in, "planId"))) {
            grant(userName, str(in, "planId"), true);
            record(userName, in, str(in, "paymentMode"), (int) num(in, "inAppPaymentGatewayType"));
            out.put("paymentStatus", 1);
        } else {
            out.put("paymentStatus", num(in, "paymentStatus") == 0 ? 0 : 2);
        }
        return out;
    }

    private Reply payment(String[] p, Map<String, Object> in) {
        String path = String.join("/", p);
        if (path.equals("payment/unsubscribe")) {
            Sub s = sub(str(in, "userName"), str(in, "planId"));
            if (s == null) {
                return json(400, obj("errorMessage", "No subscription"));
            }
            s.renewal = false;
            return json(200, obj());
        }
        if (path.equals("payment/gateway/initiatePayment") || path.equals("payment/oredookuwaitconsentpage")) {
            Map<String, Object> request = map(in, "inAppPurchaseRequest");
            String userName = str(request, "userName");
            String planId = str(request, "planId");
            Object[] plan = findPlan(planId);
            // The carrier's gateway numbers the order and charges the plan's price.
            request.putIfAbsent("orderId", "CB" + (nextId++));
            if (request.get("amount") == null && plan != null) {
                Map<String, Object> priced = (Map<String, Object>) plan[0];
                request.put("amount", num(priced, "promotionalPlanAmount") > 0 ? priced.get("promotionalPlanAmount") : priced.get("amount"));
            }
            boolean consent = path.endsWith("consentpage");
            int status = 2;
            if (!consent && takePayment(userName, planId)) {
                grant(userName, planId, true);
                record(userName, request, str(request, "paymentMode"), (int) num(request, "inAppPaymentGatewayType"));
                status = 1;
            } else if (consent) {
                status = 0;
            }
            User user = users.get(userName);
            return json(200, obj("paymentStatus", status, "userName", userName, "planId", toInt(planId),
                    "orderId", str(request, "orderId"), "planName", plan == null ? null : ((Map<String, Object>) plan[0]).get("planTitle"),
                    "contactNo", user == null ? null : user.contactNo, "amount", request.get("amount"),
                    "transactionTimeStamp", String.valueOf(now()), "paymentMethodId", request.get("inAppPaymentGatewayType"),
                    "consentUrl", consent ? "{base}payment/consent/" + str(request, "orderId") : null,
                    "errorMessage", status == 2 ? "Payment not completed" : null));
        }
        if (p.length == 3 && p[1].equals("consent")) {
            String html = "<html><body><h3>Confirm payment</h3><p>Order " + p[2] + " waits for the carrier's confirmation.</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return json(404, obj("errorMessage", "Not found: " + path));
    }

    /** A coupon is good once, for the plan a test registered it for. */
    private Reply redeemCoupon(User user, Map<String, Object> in, boolean forPlan) {
        if (user == null) {
            return json(401, obj("errorMessage", "User not found"));
        }
        String code = str(in, "couponCode");
        if (code == null || code.isEmpty()) {
            return json(400, obj("errorMessage", "No coupon code"));
        }
        String planId = coupons.get(code);
        if (planId == null || findPlan(planId) == null || (forPlan && !planId.equals(str(in, "planId")))) {
            return json(403, obj("errorMessage", "Invalid or expired coupon"));
        }
        coupons.remove(code);
        grant(user.name, planId, false);
        Map<String, Object> plan = (Map<String, Object>) findPlan(planId)[0];
        String transactionId = "CPN" + (nextId++);
        Map<String, Object> request = obj("planId", planId, "transactionId", transactionId, "amount", 0, "orderId", code,
                "paymentTS", String.valueOf(now()), "catalogueId", in.get("catalogueId"), "categoryId", in.get("categoryId"),
                "productId", in.get("productId"));
        record(user.name, request, "coupons", 1);
        List<Object> productIds = list(plan, "availbleForProducts");
        Object productId = productIds.contains((long) toInt(str(in, "productId"))) || productIds.isEmpty() ? (Object) toInt(str(in, "productId")) : productIds.get(0);
        Map<String, Object> couponPlan = obj("planId", toInt(planId), "planName", plan.get("planTitle"), "planDescription", plan.get("planDescription"),
                "planValidity", plan.get("planValidity"), "planAmount", (int) ((Number) plan.get("amount")).doubleValue(),
                "planTypeId", plan.get("planType"), "noOfLiveSessions", plan.get("maxLiveSessions"), "skuId", plan.get("skuId"),
                "creationTs", now(), "noOfBotSessions", plan.get("maxBotSessions"), "promotionalPlanAmount", plan.get("promotionalPlanAmount"),
                "isActive", 1);
        Map<String, Object> response = obj("rechargeTS", now(), "transactionId", transactionId, "orderId", code,
                "groupName", group(user.groupId).get("name"), "planId", toInt(planId),
                "productPlans", List.of(obj("productId", productId, "subscribedPlans", List.of(couponPlan))));
        return json(200, forPlan ? response : obj("couponResponse", response));
    }

    // ---- live tutors, sessions and feedback ----

    private List<User> availableTutors(List<Object> rejected) {
        List<User> tutors = new ArrayList<>();
        for (User u : users.values()) {
            if (u.role == 1 && u.presence == 1 && !rejected.contains(u.name)) {
                tutors.add(u);
            }
        }
        return tutors;
    }

    /** A learner with live sessions left on an active plan is matched with an available tutor. */
    private Reply requestTutor(Map<String, Object> in) {
        String learner = str(in, "sessionRequestor");
        if (!users.containsKey(learner)) {
            return json(401, obj("errorMessage", "User not found"));
        }
        boolean entitled = false;
        for (Sub s : subs) {
            if (s.user.equals(learner) && s.end > now()) {
                entitled |= s.completedLive < num((Map<String, Object>) findPlan(s.planId)[0], "maxLiveSessions");
            }
        }
        if (!entitled) {
            return json(403, obj("errorMessage", "No live sessions left"));
        }
        List<User> tutors = availableTutors(list(in, "sessionRejectorList"));
        if (tutors.isEmpty()) {
            return json(200, obj("sessionId", 0, "sessionAcceptorId", "", "startTimeStamp", 0));
        }
        long id = nextId++;
        Map<String, Object> session = obj("sessionId", id, "sessionAcceptorId", tutors.get(0).name, "startTimeStamp", now());
        sessions.put(id, session);
        session.put("sessionRequestor", learner);
        session.put("sessionDuration", num(in, "sessionDuration"));
        session.put("request", in);
        return json(200, obj("sessionId", id, "sessionAcceptorId", tutors.get(0).name, "startTimeStamp", session.get("startTimeStamp")));
    }

    private Reply tutorFeedback(String student, int count) {
        List<Object> items = new ArrayList<>();
        for (int i = feedbacks.size() - 1; i >= 0 && items.size() < count; i--) {
            if (Objects.equals(feedbacks.get(i).get("studentName"), student)) {
                items.add(feedbacks.get(i));
            }
        }
        int completed = 0;
        for (Map<String, Object> s : sessions.values()) {
            completed += s.get("sessionRequestor").equals(student) && now() >= (long) s.get("startTimeStamp") + num(s, "sessionDuration") * 60000L ? 1 : 0;
        }
        User user = users.get(student);
        return json(200, obj("completedSessionCount", completed, "groupName", user == null ? "" : group(user.groupId).get("name"),
                "feedbackResponse", items));
    }

    /**
     * The chat server: what a signed-in user sends waits in the recipient's queue until the
     * recipient's next receive, which also queues a delivery receipt for the sender.
     */
    private Reply chat(String what, Map<String, Object> in) {
        User user = users.get(str(in, "userName"));
        if (user == null || !user.password.equals(str(in, "password"))) {
            return json(401, obj("errorMessage", "Not signed in"));
        }
        if (what.equals("send")) {
            Map<String, Object> message = obj("from", user.name, "timestamp", in.get("timestamp"), "code", in.get("code"), "body", in.get("body"));
            chatQueues.computeIfAbsent(str(in, "to"), k -> new ArrayList<>()).add(message);
            return json(200, message);
        }
        if (what.equals("receive")) {
            List<Map<String, Object>> messages = chatQueues.getOrDefault(user.name, new ArrayList<>());
            chatQueues.remove(user.name);
            for (Map<String, Object> m : messages) {
                if (m.get("delivered") == null) {
                    Map<String, Object> receipt = new LinkedHashMap<>(m);
                    receipt.put("from", user.name);
                    receipt.put("delivered", true);
                    chatQueues.computeIfAbsent((String) m.get("from"), k -> new ArrayList<>()).add(receipt);
                }
            }
            return json(200, obj("messages", messages));
        }
        return json(404, obj("errorMessage", "Not found: chat/" + what));
    }

    private Reply createLiveChat(Map<String, Object> in) {
        String learner = str(in, "learnerId");
        if (!users.containsKey(learner)) {
            return json(401, obj("errorMessage", "User not found"));
        }
        String id = "chat" + (nextId++);
        Map<String, Object> first = map(in, "initialMessage");
        Map<String, Object> chat = obj("id", id, "cf", in.get("cf"), "cts", now(), "learners", obj(learner, true), "lmf", 1,
                "lmt", first.get("text"), "lmfu", learner, "lmts", now(), "premium", Boolean.TRUE.equals(in.get("premium")),
                "sk", now(), "status", 1, "title", in.get("title"), "typingTutors", obj(), "tutors", obj());
        liveChats.put(id, chat);
        if (StubServer.liveChatListener != null) {
            Map<String, Object> created = new LinkedHashMap<>(chat);
            created.put("learnerId", learner);
            created.put("initialMessage", first);
            StubServer.liveChatListener.accept(created);
        }
        return json(200, chat);
    }

    // ---- translation and dictionary ----

    private Reply translateWord(String target, String word) {
        String translated = word == null ? null : str(map(map(seed, "wordTranslations"), target), word.trim().toLowerCase(Locale.ROOT));
        if (translated == null) {
            return json(400, obj("error", obj("code", 400, "message", "No translation of '" + word + "' into " + target)));
        }
        return json(200, obj("data", obj("translations", List.of(obj("translatedText", translated)))));
    }

    /** The entry as a page laid out as the dictionary site's mobile pages are. */
    private Reply dictionaryPage(String word) {
        Map<String, Object> entry = (Map<String, Object>) map(seed, "dictionary").get(word.toLowerCase(Locale.ROOT));
        if (entry == null) {
            return new Reply(404, "text/html; charset=utf-8", ("<html><body><p>No entry for " + word + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html>\n<html><head><title>").append(word).append(" - Wiktionary</title></head><body>\n")
                .append("<div class=\"header-container\"><a class=\"branding-box\">Wiktionary</a></div>\n")
                .append("<div id=\"bodyContent\">\n<h1 id=\"section_0\">").append(word).append("</h1>\n")
                .append("<h2><span class=\"mw-headline\" id=\"English\">English</span></h2>\n")
                .append("<h3><span class=\"mw-headline\" id=\"Pronunciation\">Pronunciation</span></h3>\n<ul><li>IPA: ")
                .append(entry.get("ipa")).append("</li></ul>\n")
                .append("<h3><span class=\"mw-headline\" id=\"").append(entry.get("partOfSpeech")).append("\">")
                .append(entry.get("partOfSpeech")).append("</span></h3>\n<p><b>").append(word).append("</b></p>\n<ol>");
        for (Object definition : list(entry, "definitions")) {
            b.append("<li>").append(definition).append("</li>");
        }
        b.append("</ol>\n</div>\n<div id=\"footer\">Wiktionary</div>\n</body></html>");
        return new Reply(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- S3: path-style objects /<bucket>/<key> ----

    private void putObject(String key, byte[] data, String type, Map<String, String> meta) {
        S3Object o = new S3Object();
        o.data = data;
        o.type = type != null ? type : "application/octet-stream";
        o.meta = meta;
        s3.put(key, o);
    }

    /**
     * Unlike Amazon S3, which rejects a request whose signature does not match with a 403, no
     * Authorization header or signature is checked here. A PUT is also not checked against a
     * Content-MD5 header, where S3 would answer BadDigest on a mismatch. Any method on any key is
     * served as long as the key is present in the map.
     */
    synchronized Reply s3(String method, String key, Headers headers, byte[] body) {
        S3Object o = s3.get(key);
        switch (method) {
            case "PUT": {
                String sha = headers.getFirst("x-amz-content-sha256");
                String encoding = headers.getFirst("Content-Encoding");
                // S3 verifies the signature on each chunk of a streaming upload. Here the chunk
                // framing is only stripped, and the signatures are never checked.
                if ((sha != null && sha.startsWith("STREAMING-")) || (encoding != null && encoding.contains("aws-chunked"))) {
                    body = dechunk(body);
                }
                Map<String, String> meta = new HashMap<>();
                for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                    if (h.getKey().toLowerCase(Locale.ROOT).startsWith("x-amz-meta-")) {
                        meta.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                    }
                }
                putObject(key, body, headers.getFirst("Content-Type"), meta);
                Reply r = new Reply(200, null, new byte[0]);
                r.headers.put("ETag", etag(body));
                return r;
            }
            case "GET":
            case "HEAD": {
                if (o == null) {
                    String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code>"
                            + "<Message>The specified key does not exist.</Message><Key>" + key + "</Key></Error>";
                    return new Reply(404, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
                }
                byte[] data = o.data;
                int status = 200;
                String range = headers.getFirst("Range");
                Reply r;
                // S3 answers 416 InvalidRange when the start of a range lies past the end of the
                // object. Here the start is clamped to the object's length instead. For example,
                // with a 10-byte object and "bytes=20-", from becomes 10 and to becomes 9. The
                // copy is then empty, and the reply is a 206 with an empty body and a
                // Content-Range of "bytes 10-9/10".
                if (range != null && range.startsWith("bytes=")) {
                    String[] ends = range.substring(6).split("-", -1);
                    int from = (int) Math.min(Long.parseLong(ends[0]), data.length);
                    int to = (int) (ends[1].isEmpty() ? data.length - 1 : Math.min(Long.parseLong(ends[1]), data.length - 1));
                    data = Arrays.copyOfRange(o.data, from, Math.max(from, to + 1));
                    status = 206;
                    r = new Reply(status, o.type, data);
                    r.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + o.data.length);
                } else {
                    r = new Reply(status, o.type, data);
                }
                SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                http.setTimeZone(TimeZone.getTimeZone("GMT"));
                r.headers.put("ETag", etag(o.data));
                r.headers.put("Last-Modified", http.format(new Date(o.modified)));
                r.headers.put("Accept-Ranges", "bytes");
                r.headers.putAll(o.meta);
                return r;
            }
            case "DELETE":
                s3.remove(key);
                return new Reply(204, null, new byte[0]);
            // Multipart uploads, which S3 starts with a POST, and every other method not listed
            // above are not offered here; they all get a 405 with an empty body.
            default:
                return new Reply(405, null, new byte[0]);
        }
    }

    /** Strips the signed-chunk framing of a streaming upload: "<hex size>;chunk-signature=..\r\n<data>\r\n". */
    private static byte[] dechunk(byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < b.length) {
            int eol = i;
            while (eol + 1 < b.length && !(b[eol] == '\r' && b[eol + 1] == '\n')) {
                eol++;
            }
            int size = Integer.parseInt(new String(b, i, eol - i, StandardCharsets.US_ASCII).split(";")[0].trim(), 16);
            i = eol + 2;
            if (size == 0) {
                break;
            }
            out.write(b, i, size);
            i += size + 2;
        }
        return out.toByteArray();
    }

    private static String etag(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder("\"");
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.append('"').toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The bundle of a bot as the app unpacks it: scripts/<name> for the script and every script it
     * leads to, images/, audio/ and videos/ for the media its bubbles show.
     */
    private byte[] botBundle(String name, String bucket) throws IOException {
        Map<String, Object> bots = map(seed, "bots");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Set<String> added = new HashSet<>();
        Deque<String> todo = new ArrayDeque<>();
        todo.add(name);
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            while (!todo.isEmpty()) {
                String script = todo.poll();
                if (!bots.containsKey(script) || !added.add("scripts/" + script)) {
                    continue;
                }
                if (added.add("scripts/")) {
                    zip.putNextEntry(new ZipEntry("scripts/"));
                }
                zip.putNextEntry(new ZipEntry("scripts/" + script));
                zip.write(Json.write(bots.get(script)).getBytes(StandardCharsets.UTF_8));
                for (Object b : list((Map<String, Object>) bots.get(script), "Bubbles")) {
                    Map<String, Object> bubble = (Map<String, Object>) b;
                    List<Object> steps = new ArrayList<>(list(bubble, "answers"));
                    steps.add(bubble);
                    for (Object step : steps) {
                        if (str((Map<String, Object>) step, "filename") != null) {
                            todo.add(str((Map<String, Object>) step, "filename"));
                        }
                    }
                    String type = str(bubble, "responseType");
                    String folder = "2".equals(type) || "7".equals(type) ? "images" : "3".equals(type) ? "audio" : "8".equals(type) ? "videos" : null;
                    S3Object media = folder == null ? null : s3.get(bucket + "/bots/" + folder + "/" + str(bubble, "mediaUrl"));
                    if (media != null && added.add(folder + "/" + str(bubble, "mediaUrl"))) {
                        if (added.add(folder + "/")) {
                            zip.putNextEntry(new ZipEntry(folder + "/"));
                        }
                        zip.putNextEntry(new ZipEntry(folder + "/" + str(bubble, "mediaUrl")));
                        zip.write(media.data);
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    // ---- helpers ----

    private static long now() {
        return System.currentTimeMillis();
    }

    private Reply json(int status, Object value) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(value).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** A JSON object, or a map written out with toString(): {key=value, key=value}. */
    static Map<String, Object> body(String text) {
        if (text != null && !text.trim().isEmpty()) {
            try {
                Object o = Json.parse(text);
                if (o instanceof Map) {
                    return (Map<String, Object>) o;
                }
            } catch (RuntimeException e) {
                String t = text.trim();
                Map<String, Object> m = new LinkedHashMap<>();
                if (t.startsWith("{") && t.endsWith("}")) {
                    for (String pair : t.substring(1, t.length() - 1).split(", ")) {
                        int eq = pair.indexOf('=');
                        if (eq > 0) {
                            m.put(pair.substring(0, eq).trim(), pair.substring(eq + 1));
                        }
                    }
                }
                return m;
            }
        }
        return new LinkedHashMap<>();
    }

    static Map<String, Object> map(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof Map ? (Map<String, Object>) v : new LinkedHashMap<>();
    }

    static List<Object> list(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v instanceof List ? (List<Object>) v : new ArrayList<>();
    }

    /** The value as text; whole numbers without a fraction. */
    static String str(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return v == null ? null : v.toString();
    }

    static long num(Map<String, Object> m, String key) {
        try {
            return Long.parseLong(String.valueOf(str(m, key)).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    static int toInt(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
