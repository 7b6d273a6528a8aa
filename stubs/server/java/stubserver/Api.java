/*
 * Part of the stand-in for the app's real backend (see BuildingServer): one routing table, path ->
 * handler, for every endpoint of callback/BuildingApi.java, over the tables of Store.
 * Conventions: every form value arrives as text; pages are numbered from 1, `display` rows a page
 * (default 10); lists answer myCount = all matching rows; an empty list answers error "1";
 * a call that sends a token gets error "2" when it matches no user; refusals answer error "3".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import static stubserver.Store.d;
import static stubserver.Store.i;
import static stubserver.Store.ids;
import static stubserver.Store.l;
import static stubserver.Store.s;

/**
 * Registers one handler per endpoint path and answers each call with a JSON envelope. Handlers
 * read form values through Req, look rows up in the server's Store, and edit the rows they get
 * back in place. Organisation codes are treated as 3-character segments: a 3-character code is the
 * top level, 6 the next, 9 or more below it, and a prefix match selects a whole subtree.
 */
final class Api {

    /**
     * One endpoint. It returns the complete envelope, or throws Fail, which handle turns into an
     * error envelope.
     */
    interface Handler {
        JsonObject handle(BuildingServer.Req r);
    }

    /** A refusal: becomes the envelope {error: code, msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        /**
         * Copied by handle into the envelope's error field, next to the exception message as msg.
         */
        final String code;

        Fail(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /**
     * Gives access to the store, the reset and bind code maps, the uploaded file maps and the
     * server's base url.
     */
    private final BuildingServer server;
    /**
     * Keyed by Req.path. handle looks a path up without a null check, so callers ask has first.
     */
    private final Map<String, Handler> routes = new HashMap<>();
    /**
     * Only draws the six-digit verification codes.
     */
    private final Random random = new Random();
    /**
     * Counts uploads so that two files stored in the same millisecond still get different names.
     */
    private int uploads;

    /**
     * Reads the store through the server on every call rather than keeping its own reference.
     */
    private Store db() {
        return server.store;
    }

    /**
     * Some handlers serve several paths: articleDetail two, checkWork two, and transmitTypes
     * three, two of them with the same arguments.
     */
    Api(BuildingServer server) {
        this.server = server;
        // login / account
        routes.put("login_phone", this::login);
        routes.put("login_phone/getPhoneCode", this::sendResetCode);
        routes.put("login_phone/getPhoneCodeForBind", this::sendBindCode);
        routes.put("login_phone/bindPhone", this::bindPhone);
        routes.put("login_phone/forget_password", this::forgetPassword);
        routes.put("login_phone/update_password", this::updatePassword);
        // home: menus, articles, search, videos, menu pages
        routes.put("home_move/menus", this::menus);
        routes.put("home_move/article_list", this::articleList);
        routes.put("home_move/article_details", this::articleDetail);
        routes.put("home_move/party_building_details", this::articleDetail);
        routes.put("home_move/search_list", this::search);
        // The menu_id rows are a menu page's tabs; detail picks the one whose type equals the
        // form's type, or else the first row.
        routes.put("home_move/menu_details", r -> detail(db().where("menu_details", o -> s(o, "menu_id").equals(r.str("menu_id"))), "type", r.num("type", 0),
                "article_id", "introduction", "title", "content", "share_url", "ischeck"));
        routes.put("home_move/getVersionUpdate", this::versionUpdate);
        // Every video type is listed and paged, with no filter taken from the form and no token
        // check.
        routes.put("team_building_move/video_type_list", r -> page(db().rows("video_types"), r, "education_type_id", "type_nmae", "image"));
        routes.put("team_building_move/video_details", this::videoDetail);
        routes.put("team_building_move/person_list", r -> page(byMenu("committee_members", r), r, "headimg", "powername", "organiz_name", "realname"));
        // organisation building: ally / basic / examples / committee / duty pages
        routes.put("organiz_building_move/organiz_details", r -> detail(db().where("organiz_details", o -> s(o, "code").equals(r.str("code"))), null, 0,
                "article_id", "introduction", "title", "content", "share_url", "ischeck"));
        // Like menu_details, this picks the row matching the form's type within the menu, falling
        // back to the first row.
        routes.put("organiz_building_move/duty_details", r -> detail(byMenu("duty_details", r), "type", r.num("type", 0), "content", "share_url"));
        routes.put("organiz_building_move/organiz_type", r -> list(byMenu("ally_types", r), "organiz_type_id", "type_name", "type_image"));
        // An empty search word matches every name, so this lists every ally unit of the type,
        // unpaged.
        routes.put("organiz_building_move/join_organiz_list", r -> list(units("ally", r.str("organiz_type_id"), ""), "organiz_name", "organiz_code"));
        // Basic units of the type, filtered by the search text and paged.
        routes.put("organiz_building_move/type_organiz_list", r -> page(units("basic", r.str("organiz_type_id"), r.str("search")), r, "organiz_name", "organiz_code"));
        routes.put("organiz_building_move/social_organiz_details", this::basicDetail);
        routes.put("organiz_building_move/join_organiz_details", this::allyDetail);
        routes.put("example_move/example_list", r -> page(byMenu("examples", r), r, "organiz_name", "organiz_logo", "address"));
        // The handler reads the token only to refuse a wrong one; reading without a token is
        // allowed.
        routes.put("joint_party_move/member_list", this::committeeMembers);
        // work notices (在线投稿)
        routes.put("work_information_move/publish_receive_list", this::workList);
        routes.put("work_information_move/draft_list", this::workDrafts);
        routes.put("work_information_move/insertorupdate_work_information", this::saveWork);
        routes.put("work_information_move/work_info_details", this::workDetail);
        routes.put("work_information_move/is_check", this::checkWork);
        routes.put("work_information_move/noread_person_list", this::workUnread);
        // directives and reports (上传下达)
        routes.put("transmit_move/transmit_type_list", r -> transmitTypes(r, true));
        routes.put("transmit_move/manage_type_list", r -> transmitTypes(r, true));
        routes.put("transmit_move/draft_type", r -> transmitTypes(r, false));
        routes.put("transmit_move/draft_list", this::transmitDrafts);
        routes.put("transmit_move/manage_send_list", this::transmitList);
        routes.put("transmit_move/info_details", this::transmitDetail);
        routes.put("transmit_move/reply", this::replyTransmit);
        routes.put("transmit_move/choose_list", this::chooseMembers);
        routes.put("transmit_move/insert_transmit", this::saveTransmit);
        routes.put("transmit_move/remind", this::remind);
        routes.put("transmit_move/noread_person_list", this::transmitUnread);
        // fee verification (核销审核)
        routes.put("charge_audit_move/charge_audit_list", this::auditList);
        routes.put("charge_audit_move/charge_audit_details", this::auditDetail);
        // Only a valid token is required; the business types are the same for every user.
        routes.put("charge_audit_move/get_business_type", r -> {
            user(r);
            return list(db().rows("business_types"), "type_id", "type_name");
        });
        routes.put("charge_audit_move/is_check", this::checkAudit);
        routes.put("charge_audit_move/findAuditLog", this::auditLog);
        routes.put("charge_audit_move/insert_apply", this::insertApply);
        // The organisations one level below the caller's own code.
        routes.put("charge_audit_move/findOrglistByUnit", r -> list(childOrgs(s(user(r), "organiz_code")), "code", "organiz_name"));
        // party fees (党费)
        routes.put("party_pay_move/pay_list", this::payList);
        routes.put("party_pay_move/member_list", this::payMembers);
        routes.put("party_pay_move/no_pay_push", this::payReminder);
        // statistics forms (数据统计) and organisation management
        routes.put("data_count_move/type_set", r -> {
            // Returns the type rows whose type_set_id equals the form value, and only for a valid
            // token.
            user(r);
            return list(db().where("stats_types", o -> s(o, "type_set_id").equals(r.str("type_set_id"))), "type", "type_id");
        });
        routes.put("data_count_move/social_organiz_details", this::socialOrganiz);
        routes.put("data_count_move/insert_social_organiz", this::saveSocialOrganiz);
        routes.put("data_count_move/party_member_record", this::partyMembers);
        routes.put("data_count_move/party_member_details", this::partyMember);
        routes.put("data_count_move/insertorupdate_party_member", this::savePartyMember);
        routes.put("organiz_manage_move/organiz_info_list", r -> {
            user(r);
            // Unlike findOrglistByUnit, the parent code comes from the form, not from the caller's
            // row.
            return list(childOrgs(r.str("organiz_code")), "code", "organiz_name");
        });
        routes.put("organiz_manage_move/develop_person_list", r -> {
            user(r);
            // A prefix match, so the list covers the given organisation and everything below it.
            return list(db().where("develop_persons", o -> s(o, "organiz_code").startsWith(r.str("organiz_code"))),
                    "realname", "sex", "educate", "join_party_time");
        });
        // messages (消息)
        routes.put("message_move/message_list", this::systemMessages);
        routes.put("message_move/check_info_list", this::auditMessages);
        routes.put("message_move/info_details", this::auditMessage);
        routes.put("message_move/info_check", this::checkAuditMessage);
        routes.put("message_move/work_list", this::approvalMessages);
        routes.put("message_move/work_details", this::approvalMessage);
        // Shares checkWork with work_information_move/is_check, so the same review rules apply to
        // both paths.
        routes.put("message_move/work_check", this::checkWork);
        // mine, chat, upload
        routes.put("self_move/up_organiz", this::parentOrganiz);
        routes.put("self_move/insertSuggest", this::suggest);
        routes.put("work_exchange_move/group_member_info", this::groupMembers);
        routes.put("upload_move/file_upload", this::upload);
    }

    boolean has(String path) {
        // handle expects a path for which this is true.
        return routes.containsKey(path);
    }

    JsonObject handle(BuildingServer.Req r) {
        try {
            // A Fail becomes an error envelope below; any other exception goes out to the caller.
            return routes.get(r.path).handle(r);
        } catch (Fail f) {
            JsonObject o = envelope(f.code, f.getMessage());
            // The app parses row as an object on these paths and as an array elsewhere, so a
            // refusal sends null or [] to match.
            o.add("row", OBJECT_ROW.contains(r.path) ? JsonNull.INSTANCE : new JsonArray());
            // An error envelope always carries myCount 0, even on paths that never send a count.
            o.addProperty("myCount", 0);
            return o;
        }
    }

    /** Endpoints whose bean holds one object in `row` (a refusal sends row null there, [] elsewhere). */
    private static final List<String> OBJECT_ROW = Arrays.asList("login_phone", "home_move/article_details", "home_move/party_building_details",
            "home_move/menu_details", "home_move/getVersionUpdate", "team_building_move/video_details", "organiz_building_move/organiz_details",
            "organiz_building_move/duty_details", "organiz_building_move/social_organiz_details", "work_information_move/work_info_details",
            "transmit_move/info_details", "charge_audit_move/charge_audit_details", "data_count_move/social_organiz_details",
            "data_count_move/party_member_details", "message_move/info_details", "message_move/work_details", "self_move/up_organiz",
            "upload_move/file_upload");

    // ================================================================ login / account

    private JsonObject login(BuildingServer.Req r) {
        // The app sends the MD5 of the password; the stored text is hashed here and the two are
        // compared ignoring case.
        JsonObject u = db().find("users", "phone", r.str("phone"));
        // An unknown phone and a wrong password both give the same error "3" message.
        if (u == null || !md5(s(u, "password")).equalsIgnoreCase(r.str("password"))) throw new Fail("3", "账号或密码错误");
        // The client id sent at login is written onto the user row itself.
        u.addProperty("cid", r.str("cid"));
        JsonObject row = pick(u, "token", "realname", "phone", "duty", "organiz_code", "ischeck_person", "powerid", "readonly",
                "huanxin_user_name", "huanxin_password");
        // organiz_name is looked up from the orgs table; it is "" when the code has no row.
        row.addProperty("organiz_name", orgName(s(u, "organiz_code")));
        return ok("登录成功", row);
    }

    private JsonObject sendResetCode(BuildingServer.Req r) {
        String phone = r.str("phone");
        // Reset codes go only to registered phones.
        if (db().find("users", "phone", phone) == null) throw new Fail("3", "该手机号未注册");
        // The code is stored under the phone and printed to the server log by newCode; nothing is
        // sent to the phone.
        server.resetCodes.put(phone, newCode(phone));
        return ok("验证码已发送", null);
    }

    private JsonObject sendBindCode(BuildingServer.Req r) {
        String phone = r.str("phone");
        // Eleven digits beginning with 1; for example "13800000000" passes and "2380000000" fails.
        if (!phone.matches("1\\d{10}")) throw new Fail("3", "手机号格式不正确");
        // A bind code is refused for a phone that already belongs to any user.
        if (db().find("users", "phone", phone) != null) throw new Fail("3", "该手机号已被绑定");
        server.bindCodes.put(phone, newCode(phone));
        return ok("验证码已发送", null);
    }

    private String newCode(String phone) {
        // %06d keeps the leading zeros: a draw of 4213 becomes "004213". Codes range over 000000
        // to 999999.
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        System.out.println("[building-server] code for " + phone + ": " + code);
        return code;
    }

    private JsonObject bindPhone(BuildingServer.Req r) {
        // Needs a valid token; the phone comes from newPhone and its code from the bind map.
        JsonObject u = user(r);
        String phone = r.str("newPhone");
        // An empty newPhone is refused before the map is read.
        if (phone.isEmpty() || !r.str("phoneCode").equals(server.bindCodes.get(phone))) throw new Fail("3", "验证码错误");
        // The code is removed once it has matched, so each code binds only once.
        server.bindCodes.remove(phone);
        u.addProperty("phone", phone);
        return ok("绑定成功", null);
    }

    private JsonObject forgetPassword(BuildingServer.Req r) {
        String phone = r.str("phone");
        JsonObject u = db().find("users", "phone", phone);
        if (u == null) throw new Fail("3", "该手机号未注册");
        // The empty check refuses a missing code outright; a code that was never sent fails the
        // equals against the map's value.
        if (r.str("phoneCode").isEmpty() || !r.str("phoneCode").equals(server.resetCodes.get(phone))) throw new Fail("3", "验证码错误");
        if (r.str("password").isEmpty()) throw new Fail("3", "请输入新密码");
        // The code is dropped only after every check has passed, so a refusal for an empty
        // password leaves it usable.
        server.resetCodes.remove(phone);
        // The new password is stored as sent; login later hashes the stored text before comparing.
        u.addProperty("password", r.str("password"));
        return ok("密码重置成功，请重新登录", null);
    }

    private JsonObject updatePassword(BuildingServer.Req r) {
        JsonObject u = user(r);
        // Unlike login, the old password is compared as sent, with no hashing.
        if (!s(u, "password").equals(r.str("password"))) throw new Fail("3", "原密码错误");
        if (r.str("newpassword").isEmpty()) throw new Fail("3", "请输入新密码");
        // Checked in this order: wrong old password, empty new password, then a new password equal
        // to the old one.
        if (r.str("newpassword").equals(r.str("password"))) throw new Fail("3", "新密码和旧密码不能相同");
        u.addProperty("password", r.str("newpassword"));
        return ok("密码修改成功，请重新登录", null);
    }

    // ================================================================ home

    private JsonObject menus(BuildingServer.Req r) {
        // An empty menu_id asks for the top-level menus, whose parent_id is "0".
        JsonArray rows = menuTree(r.str("menu_id").isEmpty() ? "0" : r.str("menu_id"), 1);
        if (rows.size() == 0) throw new Fail("1", "暂无菜单");
        return ok("", rows);
    }

    /** The children of a menu, each with its own children under "child" (four levels at most). */
    private JsonArray menuTree(String parent, int level) {
        // Roots are level 1. Level 3 items also get images and title, and only levels 1 to 3 get a
        // child array. Because of the level cap the recursion stops even if parent_id links loop.
        JsonArray out = new JsonArray();
        for (JsonObject m : db().where("menus", o -> s(o, "parent_id").equals(parent))) {
            JsonObject o = pick(m, "menu_id", "menu_name", "operate", "grade", "img");
            if (level == 3) {
                o.add("images", m.has("images") ? m.get("images") : new JsonPrimitive(""));
                // A level-3 menu with no title of its own shows its menu_name.
                o.add("title", m.has("title") ? m.get("title") : new JsonPrimitive(s(m, "menu_name")));
            }
            // Level-4 items carry no child key at all.
            if (level < 4) o.add("child", menuTree(s(m, "menu_id"), level + 1));
            out.add(o);
        }
        return out;
    }

    /**
     * The fields each article has in lists, search results and related items.
     */
    private static final String[] ARTICLE_ITEM = {"article_id", "menu_id", "title", "images", "create_time", "browse_number", "source"};

    private List<JsonObject> articles() {
        // Public readers only see rows with no audit_state or with audit_state 2. Pending (1) and
        // refused (3) articles stay hidden here.
        return db().where("articles", o -> !o.has("audit_state") || i(o, "audit_state") == 2);
    }

    private JsonObject articleList(BuildingServer.Req r) {
        String menu = r.str("menu_id");
        // education_type_id 0, also the value when the form leaves it out, means any education
        // type.
        int eduType = r.num("education_type_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (s(a, "menu_id").equals(menu) && (eduType == 0 || i(a, "education_type_id") == eduType)) rows.add(a);
        }
        return page(newest(rows), r, ARTICLE_ITEM);
    }

    private JsonObject articleDetail(BuildingServer.Req r) {
        JsonObject a = visibleArticle(r.str("article_id"));
        // The count is raised before the fields are copied, so the answer already includes this
        // view. Every call counts, even repeats by the same reader.
        a.addProperty("browse_number", i(a, "browse_number") + 1);
        return ok("", pick(a, "article_id", "title", "source", "create_time", "content", "share_url", "images", "browse_number"));
    }

    private JsonObject visibleArticle(String id) {
        // Hidden and missing articles both give error "1".
        for (JsonObject a : articles()) if (s(a, "article_id").equals(id)) return a;
        throw new Fail("1", "文章不存在或已删除");
    }

    private JsonObject search(BuildingServer.Req r) {
        // Trimmed and lower-cased with the root locale; title and content are lower-cased the same
        // way, so matching ignores case.
        String word = r.str("search").trim().toLowerCase(Locale.ROOT);
        if (word.isEmpty()) throw new Fail("3", "请输入搜索内容");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (s(a, "title").toLowerCase(Locale.ROOT).contains(word) || s(a, "content").toLowerCase(Locale.ROOT).contains(word)) rows.add(a);
        }
        return page(newest(rows), r, ARTICLE_ITEM);
    }

    private JsonObject videoDetail(BuildingServer.Req r) {
        JsonObject v = visibleArticle(r.str("article_id"));
        v.addProperty("browse_number", i(v, "browse_number") + 1);
        JsonObject o = ok("", pick(v, "article_id", "title", "video", "source", "file_url", "file_name", "share_url", "browse_number", "create_time"));
        JsonArray relate = new JsonArray();
        // Walks every visible article newest first, but stops adding once four are kept. The
        // article itself and other menus are skipped.
        for (JsonObject a : newest(articles())) {
            if (relate.size() < 4 && s(a, "menu_id").equals(s(v, "menu_id")) && !s(a, "article_id").equals(s(v, "article_id"))) {
                relate.add(pick(a, ARTICLE_ITEM));
            }
        }
        o.add("relate", relate);
        return o;
    }

    private JsonObject versionUpdate(BuildingServer.Req r) {
        // Rows are tried in table order and the first newer row for the os wins, which is not
        // necessarily the highest version.
        for (JsonObject v : db().rows("app_version")) {
            if (s(v, "os").equals(r.str("os")) && compareVersions(s(v, "j_version"), r.str("version")) > 0) {
                return ok("发现新版本", pick(v, "j_version", "update_url", "update_log", "force_update"));
            }
        }
        throw new Fail("1", "已是最新版本");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        // Missing parts count as 0, so "2" equals "2.0". Parts compare as numbers, so "1.10" is
        // newer than "1.9" because 10 > 9.
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int p = k < x.length ? parse(x[k]) : 0, q = k < y.length ? parse(y[k]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String t) {
        try {
            // Non-digits are dropped first: "3b" gives 3, and "" or a number too large for int
            // gives 0.
            return Integer.parseInt(t.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private List<JsonObject> byMenu(String table, BuildingServer.Req r) {
        // Compares menu_id as text with the form's value.
        return db().where(table, o -> s(o, "menu_id").equals(r.str("menu_id")));
    }

    // ================================================================ organisation building

    private List<JsonObject> units(String kind, String typeId, String word) {
        // kind separates ally units from basic units. The word is trimmed, and an empty one
        // matches every name.
        return db().where("units", o -> s(o, "kind").equals(kind) && s(o, "organiz_type_id").equals(typeId)
                && s(o, "organiz_name").contains(word.trim()));
    }

    private JsonObject basicDetail(BuildingServer.Req r) {
        JsonObject unit = db().find("units", "organiz_code", r.str("code"));
        if (unit == null) throw new Fail("1", "组织不存在");
        // up_name is the name of the unit whose code equals this unit's up_code, or "" if there is
        // none.
        JsonObject row = pick(unit, "organiz_name", "introduction", "share_url");
        JsonObject up = db().find("units", "organiz_code", s(unit, "up_code"));
        row.addProperty("up_name", up == null ? "" : s(up, "organiz_name"));
        return ok("", row);
    }

    private JsonObject allyDetail(BuildingServer.Req r) {
        optionalUser(r);
        JsonObject unit = db().find("units", "organiz_code", r.str("code"));
        if (unit == null) throw new Fail("1", "组织不存在");
        // Unlike most endpoints, row holds the child units (those whose up_code is this code);
        // introduction and share_url sit beside it in the envelope.
        JsonObject o = ok("", pickAll(db().where("units", x -> s(x, "up_code").equals(s(unit, "organiz_code"))), "organiz_name", "organiz_code"));
        o.addProperty("introduction", s(unit, "introduction"));
        o.addProperty("share_url", s(unit, "share_url"));
        return o;
    }

    private JsonObject committeeMembers(BuildingServer.Req r) {
        optionalUser(r);
        String code = r.str("organiz_code");
        // A prefix match on the organisation code, so an empty code lists the whole menu.
        return page(db().where("committee_members", o -> s(o, "menu_id").equals(r.str("menu_id")) && s(o, "organiz_code").startsWith(code)),
                r, "headimg", "powername", "organiz_name", "realname");
    }

    // ================================================================ work notices

    private static final String[] WORK_ITEM = {"work_information_id", "title", "content", "images", "create_time", "ischeck", "state", "browse_number"};

    /** A published post as one user sees it: isread / noread filled in. */
    private JsonObject workItem(JsonObject w, JsonObject me) {
        // WORK_ITEM plus two computed fields.
        JsonObject o = pick(w, WORK_ITEM);
        List<String> readers = ids(w, "readers");
        o.addProperty("isread", readers.contains(s(me, "user_id")) ? 1 : 0);
        // Readers can include people who are not reviewers, so the difference is clamped: 3
        // reviewers and 4 readers give 0, not -1.
        o.addProperty("noread", Math.max(0, reviewersAbove(w).size() - readers.size()));
        return o;
    }

    private String publisherCode(JsonObject w) {
        // The author's organisation code, taken from the users table through the post's user_id.
        return s(db().find("users", "user_id", s(w, "user_id")), "organiz_code");
    }

    /** Whether a post from below has reached the reviewing level of this user. */
    private boolean awaitsMe(JsonObject w, JsonObject me) {
        int len = s(me, "organiz_code").length();
        // A post with ischeck 1 waits at the 6-character level and one with ischeck 2 at the
        // 3-character level. For example, a post by "001002003" first reaches reviewer "001002",
        // and after it is reported up it reaches reviewer "001".
        return i(me, "ischeck_person") == 2 && receivedBy(w, me)
                && ((i(w, "ischeck") == 1 && len == 6) || (i(w, "ischeck") == 2 && len == 3));
    }

    private boolean receivedBy(JsonObject w, JsonObject me) {
        String mine = s(me, "organiz_code"), theirs = publisherCode(w);
        // Only published posts (ispublish 2) by someone strictly below me. Me "001" with author
        // "001002" is true, while authors "001" and "002003" are false.
        return i(w, "ispublish") == 2 && theirs.startsWith(mine) && theirs.length() > mine.length();
    }

    private List<JsonObject> reviewersAbove(JsonObject w) {
        String code = publisherCode(w);
        // A plain string prefix shorter than the author's code, not checked against segment
        // boundaries, and only users with ischeck_person 2.
        return db().where("users", u -> code.startsWith(s(u, "organiz_code")) && s(u, "organiz_code").length() < code.length()
                && i(u, "ischeck_person") == 2);
    }

    private JsonObject workList(BuildingServer.Req r) {
        JsonObject me = user(r);
        // type_id 1, the default, lists my own published posts; any other value lists posts
        // received from below.
        boolean published = r.num("type_id", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject w : newest(db().rows("work_notices"))) {
            boolean mine = s(w, "user_id").equals(s(me, "user_id")) && i(w, "ispublish") == 2;
            if (published ? mine : receivedBy(w, me)) rows.add(workItem(w, me));
        }
        return page(rows, r);
    }

    private JsonObject workDrafts(BuildingServer.Req r) {
        JsonObject me = user(r);
        // My unpublished posts, with the stored fields only and no isread or noread.
        return page(newest(db().where("work_notices", w -> s(w, "user_id").equals(s(me, "user_id")) && i(w, "ispublish") == 1)), r, WORK_ITEM);
    }

    private JsonObject saveWork(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (r.str("title").trim().isEmpty() || r.str("content").trim().isEmpty()) throw new Fail("3", "请输入标题和内容");
        // Only ispublish 2 publishes; anything else, including a missing value, saves a draft.
        int ispublish = r.num("ispublish", 1) == 2 ? 2 : 1;
        int id = r.num("work_information_id", 0);
        JsonObject w;
        if (id == 0) {
            w = new JsonObject();
            // A new row is inserted at once and its remaining fields are added below on the same
            // object.
            w.addProperty("work_information_id", db().nextId("work_notices", "work_information_id"));
            w.addProperty("user_id", i(me, "user_id"));
            w.addProperty("browse_number", 0);
            w.add("readers", new JsonArray());
            db().insert("work_notices", w);
        } else {
            w = db().find("work_notices", "work_information_id", id);
            // Only my own draft can be edited; a published post gives the same refusal as a
            // missing one.
            if (w == null || !s(w, "user_id").equals(s(me, "user_id")) || i(w, "ispublish") != 1) throw new Fail("3", "草稿不存在");
        }
        w.addProperty("title", r.str("title"));
        w.addProperty("content", r.str("content"));
        // Without explicit images, the first uploaded image in the HTML content becomes the
        // thumbnail.
        w.addProperty("images", r.str("images").isEmpty() ? firstImage(r.str("content")) : r.str("images"));
        // The time is reset on every save, so an edited draft moves to the top of newest-first
        // lists.
        w.addProperty("create_time", System.currentTimeMillis());
        w.addProperty("ispublish", ispublish);
        int len = s(me, "organiz_code").length();
        // The level is set by the author's code length: 9 or more characters gives 1, waiting for
        // a 6-character reviewer; 6 gives 2, waiting for a 3-character reviewer; shorter codes
        // give 3, published straight away. Drafts get 0. For example, an author "001002"
        // publishing gets ischeck 2.
        w.addProperty("ischeck", ispublish == 1 ? 0 : len >= 9 ? 1 : len == 6 ? 2 : 3);
        w.addProperty("state", ispublish == 1 ? "草稿" : len >= 9 ? "待审核" : len == 6 ? "待上级审核" : "已发布");
        return ok(ispublish == 2 ? "发布成功" : "已保存到草稿箱", null);
    }

    /** The file name of the first uploaded image in an HTML text ("" if none), as the list thumbnail. */
    private static String firstImage(String html) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("src=\"[^\"]*/upload/([^\"/]+)\"").matcher(html);
        return m.find() ? m.group(1) : "";
    }

    private JsonObject workOf(BuildingServer.Req r, JsonObject me) {
        JsonObject w = db().find("work_notices", "work_information_id", r.str("work_information_id"));
        // Only the author or a receiver may open it; anyone else gets the same error "1" as for a
        // missing post.
        if (w == null || !(s(w, "user_id").equals(s(me, "user_id")) || receivedBy(w, me))) throw new Fail("1", "信息不存在");
        return w;
    }

    private JsonObject workDetail(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject w = workOf(r, me);
        // The author's own views are not counted. A receiver's first view adds them to readers and
        // raises browse_number, and later views change nothing.
        if (!s(w, "user_id").equals(s(me, "user_id")) && !ids(w, "readers").contains(s(me, "user_id"))) {
            Store.addId(w, "readers", s(me, "user_id"));
            w.addProperty("browse_number", i(w, "browse_number") + 1);
        }
        return ok("", workItem(w, me));
    }

    /** work_information_move/is_check and message_move/work_check: type 1 pass, 2 send back, 3 report to the level above. */
    private JsonObject checkWork(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject w = workOf(r, me);
        // Only a reviewer the post is currently waiting for may act.
        if (!awaitsMe(w, me)) throw new Fail("3", "该信息无需您审核");
        int type = r.num("type", 0);
        String msg;
        if (type == 1) {
            // ischeck 3 marks a passed post, the same value a top-level author's post gets on
            // publishing.
            w.addProperty("ischeck", 3);
            w.addProperty("state", "已通过");
            msg = "审核通过";
        } else if (type == 2) {
            w.addProperty("ischeck", 4);
            w.addProperty("state", "已退回");
            msg = "已退回";
        } else if (type == 3 && s(me, "organiz_code").length() == 6) {
            w.addProperty("ischeck", 2);
            w.addProperty("state", "待上级审核");
            msg = "已上报";
        } else {
            throw new Fail("3", "审核类型不正确");
        }
        // The author is sent a message carrying the new state text.
        message(s(w, "user_id"), "投稿审核结果", "您的投稿《" + s(w, "title") + "》：" + s(w, "state"));
        return ok(msg, null);
    }

    private JsonObject workUnread(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject w = workOf(r, me);
        List<String> readers = ids(w, "readers");
        List<JsonObject> rows = new ArrayList<>();
        // Only reviewers above the author who have not opened it; other readers are left out.
        for (JsonObject u : reviewersAbove(w)) if (!readers.contains(s(u, "user_id"))) rows.add(person(u));
        return page(rows, r);
    }

    private JsonObject person(JsonObject u) {
        // Contact fields plus the organisation's name.
        JsonObject o = pick(u, "user_id", "realname", "phone", "headimg", "powername");
        o.addProperty("organiz_name", orgName(s(u, "organiz_code")));
        return o;
    }

    // ================================================================ directives (56) and reports (57)

    private JsonObject transmitTypes(BuildingServer.Req r, boolean byMenu) {
        user(r);
        // draft_type lists every type; the other two paths filter by the form's menu_id.
        return list(byMenu ? db().where("transmit_types", o -> s(o, "menu_id").equals(r.str("menu_id"))) : db().rows("transmit_types"),
                "type_name", "information_type_id", "type");
    }

    private JsonObject transmitDrafts(BuildingServer.Req r) {
        JsonObject me = user(r);
        int type = r.num("information_type_id", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : newest(db().rows("transmits"))) {
            // is_publish is stored as a boolean in these rows. information_type_id 0 means any
            // type.
            if (s(t, "user_id").equals(s(me, "user_id")) && !t.get("is_publish").getAsBoolean()
                    && (type == 0 || i(t, "information_type_id") == type)) {
                JsonObject o = pick(t, "send_information_id", "information_type_id", "create_time", "content", "title", "is_publish");
                o.addProperty("type_name", typeName(t));
                rows.add(o);
            }
        }
        return page(rows, r);
    }

    private String typeName(JsonObject t) {
        JsonObject type = db().find("transmit_types", "information_type_id", s(t, "information_type_id"));
        return type == null ? "" : s(type, "type_name");
    }

    private JsonObject transmitList(BuildingServer.Req r) {
        JsonObject me = user(r);
        String uid = s(me, "user_id");
        boolean published = r.num("type_id", 1) == 1;
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : newest(db().rows("transmits"))) {
            // menu_id 56 holds directives and 57 reports; unpublished drafts never appear here.
            if (!t.get("is_publish").getAsBoolean() || !s(t, "menu_id").equals(r.str("menu_id"))) continue;
            if (published ? !s(t, "user_id").equals(uid) : !ids(t, "receive_person").contains(uid)) continue;
            JsonObject o = pick(t, "send_information_id", "title", "create_time", "isreply");
            List<String> readers = ids(t, "readers");
            int read = 0;
            // Only readers who are also receivers are counted. Receivers [4, 5, 6] with readers
            // [5] give hread 1 and noread 2.
            for (String id : ids(t, "receive_person")) if (readers.contains(id)) read++;
            // ManagerAdapter shows isread 1 as "未查看": 1 = not yet read by me.
            o.addProperty("isread", readers.contains(uid) ? 0 : 1);
            o.addProperty("hread", read);
            o.addProperty("noread", ids(t, "receive_person").size() - read);
            rows.add(o);
        }
        return page(rows, r);
    }

    private JsonObject transmitOf(BuildingServer.Req r, JsonObject me) {
        JsonObject t = db().find("transmits", "send_information_id", r.str("send_information_id"));
        String uid = s(me, "user_id");
        // The author and the receivers may open it; anyone else gets error "1", as for a missing
        // row.
        if (t == null || !(s(t, "user_id").equals(uid) || ids(t, "receive_person").contains(uid))) throw new Fail("1", "信息不存在");
        return t;
    }

    private JsonObject transmitDetail(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject t = transmitOf(r, me);
        // Only a receiver's view marks the item read; the author's does not.
        if (ids(t, "receive_person").contains(s(me, "user_id"))) Store.addId(t, "readers", s(me, "user_id"));
        return ok("", pick(t, "send_information_id", "title", "content", "file_name", "file_url", "reason", "create_time", "isreply"));
    }

    private JsonObject replyTransmit(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject t = transmitOf(r, me);
        // Only a receiver who is a reviewer may reply.
        if (!ids(t, "receive_person").contains(s(me, "user_id")) || i(me, "ischeck_person") != 2) throw new Fail("3", "没有审核权限");
        // isreply 1 means waiting; once it is 2 (approved) or 3 (refused) it cannot change.
        if (i(t, "isreply") != 1) throw new Fail("3", "该汇报已批复");
        int type = r.num("type", 0);
        // The reason is checked before the type, but it only matters for a refusal (type 3).
        if (type == 3 && r.str("reason").trim().isEmpty()) throw new Fail("3", "请输入拒绝原因");
        if (type != 2 && type != 3) throw new Fail("3", "批复类型不正确");
        t.addProperty("isreply", type);
        t.addProperty("reason", type == 3 ? r.str("reason") : "");
        message(s(t, "user_id"), "汇报批复", "您的汇报《" + s(t, "title") + "》" + (type == 2 ? "已通过" : "未通过：" + r.str("reason")));
        return ok(type == 2 ? "已通过" : "已拒绝", null);
    }

    private JsonObject chooseMembers(BuildingServer.Req r) {
        JsonObject me = user(r);
        String word = r.str("search").trim();
        // sort_type 1 groups by organisation name; any other value groups by powername.
        boolean byUnit = r.num("sort_type", 0) == 1;
        Map<String, JsonObject> groups = new LinkedHashMap<>();
        for (JsonObject u : db().rows("users")) {
            String org = orgName(s(u, "organiz_code"));
            // Users in my own subtree, my own code included, except me.
            if (s(u, "user_id").equals(s(me, "user_id")) || !s(u, "organiz_code").startsWith(s(me, "organiz_code"))) continue;
            if (!word.isEmpty() && !s(u, "realname").contains(word) && !org.contains(word)) continue;
            // LinkedHashMap keeps groups in the order their first user appears in the users table.
            String key = byUnit ? org : s(u, "powername");
            JsonObject g = groups.get(key);
            if (g == null) {
                g = new JsonObject();
                // The group's organiz_name and powername come from its first user.
                g.addProperty("isAll", false);
                g.addProperty("organiz_name", org);
                g.addProperty("powername", s(u, "powername"));
                g.add("user", new JsonArray());
                groups.put(key, g);
            }
            JsonObject o = pick(u, "user_id", "realname", "powername");
            o.addProperty("organiz_name", org);
            g.getAsJsonArray("user").add(o);
        }
        return list(new ArrayList<>(groups.values()));
    }

    private JsonObject saveTransmit(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (r.str("title").trim().isEmpty() || r.str("content").trim().isEmpty()) throw new Fail("3", "请输入标题和内容");
        JsonArray receivers = new JsonArray();
        // Accepts "[1, 2]" or "1,2": brackets and spaces are removed and empty pieces skipped.
        for (String id : r.str("receive_person").replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (id.isEmpty()) continue;
            // Every receiver is checked before any row is created or changed, so an unknown id
            // leaves the store untouched.
            if (db().find("users", "user_id", id) == null) throw new Fail("3", "收件人不存在：" + id);
            receivers.add(Integer.parseInt(id));
        }
        int id = r.num("transmit_id", 0);
        JsonObject t;
        if (id == 0) {
            t = new JsonObject();
            t.addProperty("send_information_id", db().nextId("transmits", "send_information_id"));
            t.addProperty("user_id", i(me, "user_id"));
            // A new row always gets information_type_id 1 and empty file fields.
            t.addProperty("information_type_id", 1);
            t.addProperty("file_name", "");
            t.addProperty("file_url", "");
            db().insert("transmits", t);
        } else {
            t = db().find("transmits", "send_information_id", id);
            // Only my own unpublished draft can be edited.
            if (t == null || !s(t, "user_id").equals(s(me, "user_id")) || t.get("is_publish").getAsBoolean()) throw new Fail("3", "草稿不存在");
        }
        // Without a menu_id the item is a directive (56).
        int menu = r.num("menu_id", 56);
        t.addProperty("menu_id", menu);
        t.addProperty("title", r.str("title"));
        t.addProperty("content", r.str("content"));
        t.add("receive_person", receivers);
        // Every save clears the readers list.
        t.add("readers", new JsonArray());
        // Having receivers is what sends the item; with none it is kept as a draft.
        t.addProperty("is_publish", receivers.size() > 0);
        // Only a sent report (57) waits for a reply: menu 57 with receivers [3] gives isreply 1,
        // and a directive always gets 0.
        t.addProperty("isreply", menu == 57 && receivers.size() > 0 ? 1 : 0);
        t.addProperty("reason", "");
        t.addProperty("create_time", System.currentTimeMillis());
        return ok(receivers.size() > 0 ? "发送成功" : "已保存到草稿箱", null);
    }

    private JsonObject remind(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject t = transmitOf(r, me);
        // Only the author may send reminders.
        if (!s(t, "user_id").equals(s(me, "user_id"))) throw new Fail("3", "只有发布人可以提醒");
        int n = 0;
        // user_id uses the same list format as receive_person.
        for (String id : r.str("user_id").replaceAll("[\\[\\]\\s]", "").split(",")) {
            // Only receivers who have not read it are reminded; other ids are skipped without
            // error.
            if (ids(t, "receive_person").contains(id) && !ids(t, "readers").contains(id)) {
                message(id, "查看提醒", "请及时查看《" + s(t, "title") + "》");
                n++;
            }
        }
        // Refused when nobody on the list needed a reminder.
        if (n == 0) throw new Fail("3", "没有需要提醒的人员");
        return ok("提醒成功", null);
    }

    private JsonObject transmitUnread(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject t = transmitOf(r, me);
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids(t, "receive_person")) {
            // Unread receivers, listed in receive_person order.
            if (!ids(t, "readers").contains(id)) rows.add(person(db().find("users", "user_id", id)));
        }
        return page(rows, r);
    }

    // ================================================================ fee verification

    /** Operation code (= the state it leads to) -> the states it may start from. */
    private static final Map<Integer, List<Integer>> AUDIT_FROM = new HashMap<>();

    static {
        // The key is the operation, which is also the state it leads to; the list holds the states
        // it may start from. For example, op 4 is allowed only from state 3, and ops 7 and 8 from
        // state 6 or 10.
        AUDIT_FROM.put(2, Arrays.asList(1));
        AUDIT_FROM.put(3, Arrays.asList(1));
        AUDIT_FROM.put(4, Arrays.asList(3));
        AUDIT_FROM.put(5, Arrays.asList(4));
        AUDIT_FROM.put(6, Arrays.asList(4));
        AUDIT_FROM.put(7, Arrays.asList(6, 10));
        AUDIT_FROM.put(8, Arrays.asList(6, 10));
        AUDIT_FROM.put(11, Arrays.asList(9));
        AUDIT_FROM.put(12, Arrays.asList(7));
        AUDIT_FROM.put(13, Arrays.asList(8));
    }

    /**
     * The applicant details required for op 6; a new application starts with each set to "".
     */
    private static final String[] AUDIT_INFO = {"apply_name", "political_outlook", "proposed_duty", "archives", "party_organiz_relation",
            "belong_party_organiz", "party_term_office", "admin_zoning", "npc_term_office", "member_circles", "member_term_office",
            "party_duty_organiz", "party_duty_name", "organiz_name", "credit_code", "address", "union_party_name", "represent_person"};

    private String stateName(int state) {
        // The display name of a state, or "" when charge_states has no row for it.
        JsonObject o = db().find("charge_states", "state", state);
        return o == null ? "" : s(o, "state_name");
    }

    private List<JsonObject> visibleAudits(JsonObject me) {
        // Applications whose org_code lies in my subtree.
        return db().where("charge_audits", a -> s(a, "org_code").startsWith(s(me, "organiz_code")));
    }

    private JsonObject auditOf(BuildingServer.Req r, JsonObject me) {
        // Matches the id as text; an application outside my subtree gives error "1", as for a
        // missing one.
        for (JsonObject a : visibleAudits(me)) if (s(a, "charge_audit_id").equals(r.str("charge_audit_id"))) return a;
        throw new Fail("1", "申请不存在");
    }

    private JsonObject auditList(BuildingServer.Req r) {
        JsonObject me = user(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject a : newest(visibleAudits(me))) {
            JsonObject o = pick(a, "charge_audit_id", "title", "content", "file_url", "file_name", "create_time", "state", "final_notice",
                    "frist_notice", "apply_regsiter", "comprehensive_pretrial_notice", "pretrial_refuse_reason");
            o.addProperty("organiz_name", orgName(s(a, "org_code")));
            o.addProperty("state_name", stateName(i(a, "state")));
            rows.add(o);
        }
        return page(rows, r);
    }

    private JsonObject auditDetail(BuildingServer.Req r) {
        JsonObject a = auditOf(r, user(r));
        JsonObject o = pick(a, AUDIT_INFO);
        // These keys are copied only when present, so older rows may lack some of them.
        for (String k : new String[]{"charge_audit_id", "charge_check_id", "title", "create_time", "apply_person", "commit_time", "material_type",
                "material_number", "material_name", "remark", "state", "business_type", "org_code", "audit_id"}) {
            if (a.has(k)) o.add(k, a.get(k));
        }
        o.addProperty("org_name", orgName(s(a, "org_code")));
        JsonObject type = db().find("business_types", "type_id", s(a, "business_type"));
        o.addProperty("type_name", type == null ? "" : s(type, "type_name"));
        // Always 0 here.
        o.addProperty("isdelete", 0);
        return ok("", o);
    }

    private JsonObject checkAudit(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject a = auditOf(r, me);
        // The form's state is the operation code, which is also the state the application moves
        // to.
        int op = r.num("state", 0), from = i(a, "state");
        List<Integer> allowed = AUDIT_FROM.get(op);
        if (allowed == null || !allowed.contains(from)) throw new Fail("3", "当前状态不能进行此操作");
        // Ops started from 6 or 10 belong to the upper level and need a 3-character code; all
        // others need a 6-character code. Either way readonly must be 0.
        boolean upper = from == 6 || from == 10;
        if (s(me, "organiz_code").length() != (upper ? 3 : 6) || i(me, "readonly") != 0) throw new Fail("3", "没有权限");
        if (op == 6) {
            for (String k : AUDIT_INFO) {
                // Each field is stored as soon as it passes, so a refusal partway leaves the
                // earlier fields written.
                if (r.str(k).trim().isEmpty()) throw new Fail("3", "请填写完整信息");
                a.addProperty(k, r.str(k));
            }
            if (r.str("business_type").isEmpty()) throw new Fail("3", "请选择业务种类");
            a.addProperty("business_type", r.num("business_type", 0));
            a.addProperty("remark", r.str("remark"));
            a.addProperty("charge_check_id", r.num("charge_check_id", 0));
        }
        // Ops 2, 5 and 7 store a refusal reason from the form.
        if (op == 2 || op == 5 || op == 7) a.addProperty("pretrial_refuse_reason", r.str("pretrial_refuse_reason"));
        // Ops 3 and 8 store fixed notice file names.
        if (op == 3) a.addProperty("frist_notice", "notice_pretrial.png");
        if (op == 8) a.addProperty("final_notice", "notice_final.png");
        a.addProperty("state", op);
        JsonObject log = new JsonObject();
        log.addProperty("state_desc", stateName(op));
        log.addProperty("org_name", orgName(s(me, "organiz_code")));
        // Server clock and default time zone, for example "2020-01-02 09:05".
        log.addProperty("log_time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        // Older rows may not have a logs array yet.
        if (!a.has("logs")) a.add("logs", new JsonArray());
        a.getAsJsonArray("logs").add(log);
        return ok("操作成功", null);
    }

    private JsonObject auditLog(BuildingServer.Req r) {
        JsonObject a = auditOf(r, user(r));
        List<JsonObject> logs = new ArrayList<>();
        // Logs are listed in the order they were appended.
        if (a.has("logs")) for (JsonElement e : a.getAsJsonArray("logs")) logs.add(e.getAsJsonObject());
        return list(logs, "state_desc", "org_name", "log_time");
    }

    private JsonObject insertApply(BuildingServer.Req r) {
        JsonObject me = user(r);
        // Only a 6-character organisation that is not readonly may apply.
        if (s(me, "organiz_code").length() != 6 || i(me, "readonly") != 0) throw new Fail("3", "没有权限");
        for (String k : new String[]{"title", "apply_person", "material_name"}) {
            if (r.str(k).trim().isEmpty()) throw new Fail("3", "请填写完整信息");
        }
        int old = r.num("old_id", 0);
        JsonObject a;
        if (old == 0) {
            a = new JsonObject();
            a.addProperty("charge_audit_id", db().nextId("charge_audits", "charge_audit_id"));
            // Without an org_code from the form, the application belongs to the applicant's own
            // organisation.
            a.addProperty("org_code", r.str("org_code").isEmpty() ? s(me, "organiz_code") : r.str("org_code"));
            a.addProperty("apply_regsiter", s(me, "realname"));
            for (String k : AUDIT_INFO) a.addProperty(k, "");
            for (String k : new String[]{"frist_notice", "final_notice", "comprehensive_pretrial_notice", "pretrial_refuse_reason", "remark"}) a.addProperty(k, "");
            a.addProperty("business_type", 0);
            a.addProperty("charge_check_id", 0);
            a.add("logs", new JsonArray());
            db().insert("charge_audits", a);
        } else {
            a = auditOfId(me, old);
            // Resubmission is allowed only from states 2, 5 and 12.
            if (i(a, "state") != 2 && i(a, "state") != 5 && i(a, "state") != 12) throw new Fail("3", "该申请不能修改");
        }
        for (String k : new String[]{"title", "commit_time", "apply_person", "material_name", "material_type", "material_number", "content",
                "file_url", "file_name"}) {
            a.addProperty(k, r.str(k));
        }
        a.addProperty("create_time", System.currentTimeMillis());
        // Every submit, new or resubmitted, restarts at state 1 with a new create_time.
        a.addProperty("state", 1);
        return ok("提交成功", null);
    }

    private JsonObject auditOfId(JsonObject me, int id) {
        // Like auditOf, but matches the number instead of the text.
        for (JsonObject a : visibleAudits(me)) if (i(a, "charge_audit_id") == id) return a;
        throw new Fail("1", "申请不存在");
    }

    // ================================================================ party fees

    private List<JsonObject> childOrgs(String code) {
        // Direct children only: for "001", "001002" qualifies but "001002003" does not. An empty
        // code gives the 3-character top level.
        return db().where("orgs", o -> s(o, "code").length() == code.length() + 3 && s(o, "code").startsWith(code));
    }

    private List<JsonObject> fees(String code, boolean paid) {
        // A fee row is paid when payment_time is above 0; the code is a prefix, so the whole
        // subtree counts.
        return db().where("party_fees", f -> s(f, "organiz_code").startsWith(code) && (l(f, "payment_time") > 0) == paid);
    }

    /**
     * menu_id 109 = paid, 110 = unpaid; one row per organisation directly under `code`, or, for an
     * organisation with none below it (a branch), its own row.
     */
    private JsonObject payList(BuildingServer.Req r) {
        user(r);
        // menu_id 110 lists unpaid fees; any other value, including none, lists paid ones.
        boolean paid = r.num("menu_id", 109) != 110;
        List<JsonObject> rows = new ArrayList<>();
        List<JsonObject> orgs = childOrgs(r.str("code"));
        // With no children, the organisation's own row is used.
        if (orgs.isEmpty()) orgs = db().where("orgs", o -> s(o, "code").equals(r.str("code")));
        for (JsonObject org : orgs) {
            String code = s(org, "code");
            double money = 0;
            List<JsonObject> fees = fees(code, paid);
            for (JsonObject f : fees) money += d(f, "party_money");
            JsonObject o = pick(org, "code", "organiz_name");
            int units = 0;
            // The prefix includes the organisation itself, so social_count is summed over it and
            // everything below it.
            for (JsonObject x : db().where("orgs", x -> s(x, "code").startsWith(code))) units += i(x, "social_count");
            o.addProperty("organiz_number", units);
            // This counts fee rows, not distinct members.
            o.addProperty("party_member", fees.size());
            // Rounded to two decimals: 12.345 gives 1234.5, which rounds to 1235 and becomes
            // 12.35.
            o.addProperty("party_money", Math.round(money * 100) / 100.0);
            rows.add(o);
        }
        return list(rows);
    }

    private JsonObject payMembers(BuildingServer.Req r) {
        user(r);
        List<JsonObject> rows = new ArrayList<>();
        // The paid fee rows of the code's whole subtree, unpaged.
        for (JsonObject f : fees(r.str("code"), true)) rows.add(pick(f, "real_name", "vocation", "salary", "party_money", "payment_time"));
        return list(rows);
    }

    private JsonObject payReminder(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (i(me, "readonly") != 0) throw new Fail("3", "没有权限");
        List<JsonObject> unpaid = fees(r.str("code"), false);
        // An empty code, which would match every organisation, is refused, as is a subtree with
        // nothing unpaid.
        if (r.str("code").isEmpty() || unpaid.isEmpty()) throw new Fail("3", "该组织没有未缴党费的党员");
        // One message per unpaid fee row, so a member with two unpaid rows gets two messages.
        for (JsonObject f : unpaid) {
            message(s(f, "user_id"), "党费缴纳提醒", "您本月应缴党费" + s(f, "party_money") + "元，请及时缴纳。");
        }
        return ok("已提醒" + unpaid.size() + "名党员缴纳党费", null);
    }

    // ================================================================ statistics forms

    private static final String[] SOCIAL_INT = {"social_organiz_type", "employee_count", "employee_party_number", "employee_female_number",
            "employee_young_member", "employee_old_member", "employee_democratic_number", "employee_minority", "organiz_type"};
    /**
     * Each text field is required on save and stored as sent; the integer fields in SOCIAL_INT
     * pass through num with default 0.
     */
    private static final String[] SOCIAL_TEXT = {"social_organiz_name", "social_organiz_code", "isbuild_organiz", "party_instructor",
            "party_instructor_phone", "party_instructor_email", "up_organiz_name", "party_organiz_name", "party_organiz_secretary",
            "party_organiz_linkman", "party_linkman_phone"};

    private JsonObject socialOrganiz(BuildingServer.Req r) {
        user(r);
        JsonObject o = db().find("social_organiz", "code", r.str("code"));
        if (o == null) throw new Fail("1", "暂无填报信息");
        // A copy is returned, so the response does not share objects with the stored row.
        return ok("", o.deepCopy());
    }

    private JsonObject saveSocialOrganiz(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (i(me, "readonly") != 0) throw new Fail("3", "没有权限");
        for (String k : SOCIAL_TEXT) if (r.str(k).trim().isEmpty()) throw new Fail("3", "请填写完整信息");
        // Id 0 means my own organisation's form, found by code; otherwise the row is found by its
        // id.
        JsonObject o = r.num("social_organiz_id", 0) == 0 ? db().find("social_organiz", "code", s(me, "organiz_code"))
                : db().find("social_organiz", "social_organiz_id", r.str("social_organiz_id"));
        if (o == null) {
            o = new JsonObject();
            o.addProperty("social_organiz_id", db().nextId("social_organiz", "social_organiz_id"));
            o.addProperty("code", s(me, "organiz_code"));
            o.addProperty("user_id", i(me, "user_id"));
            o.addProperty("isdelete", 0);
            db().insert("social_organiz", o);
        } else if (!s(o, "code").equals(s(me, "organiz_code"))) {
            throw new Fail("3", "没有权限");
        }
        for (String k : SOCIAL_TEXT) o.addProperty(k, r.str(k));
        for (String k : SOCIAL_INT) o.addProperty(k, r.num(k, 0));
        o.addProperty("create_time", System.currentTimeMillis());
        return ok("保存成功", null);
    }

    private static final String[] MEMBER_INT = {"sex", "nation", "education", "person_category", "post", "party_state", "islost_member",
            "isoutgoing_member", "party_duty", "admin_duty", "isinput_member"};
    /**
     * Text fields of a member, stored as sent; the integer fields in MEMBER_INT pass through num
     * with default 0.
     */
    private static final String[] MEMBER_TEXT = {"real_name", "party_branch", "identity_card_number", "brithday", "join_party_date",
            "become_formal_date", "phone", "telephone", "address", "lost_date", "outgoing_flow", "flow_date", "standby_contacts", "standby_phone",
            "input_date", "social_organiz", "native_place", "stratum", "title"};

    private List<JsonObject> myMembers(JsonObject me) {
        // Members in my whole subtree.
        return db().where("party_members", m -> s(m, "organiz_code").startsWith(s(me, "organiz_code")));
    }

    private JsonObject partyMembers(BuildingServer.Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : myMembers(user(r))) {
            JsonObject o = pick(m, "real_name", "letter", "party_branch", "phone");
            // The member id goes out as info_id.
            o.addProperty("info_id", i(m, "party_member_id"));
            rows.add(o);
        }
        // List.sort is stable, so members with the same letter keep their store order.
        rows.sort(Comparator.comparing(o -> s(o, "letter")));
        return list(rows);
    }

    private JsonObject partyMember(BuildingServer.Req r) {
        for (JsonObject m : myMembers(user(r))) {
            // The whole row is returned as a copy, and only within my subtree.
            if (s(m, "party_member_id").equals(r.str("party_member_id"))) return ok("", m.deepCopy());
        }
        throw new Fail("1", "党员信息不存在");
    }

    private JsonObject savePartyMember(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (i(me, "readonly") != 0) throw new Fail("3", "没有权限");
        if (r.str("real_name").trim().isEmpty()) throw new Fail("3", "请输入姓名");
        int id = r.num("party_member_id", 0);
        JsonObject m = null;
        // A nonzero id must belong to my subtree; id 0 always creates a new member in my own
        // organisation.
        for (JsonObject x : myMembers(me)) if (i(x, "party_member_id") == id && id != 0) m = x;
        if (m == null && id != 0) throw new Fail("1", "党员信息不存在");
        if (m == null) {
            m = new JsonObject();
            m.addProperty("party_member_id", db().nextId("party_members", "party_member_id"));
            m.addProperty("organiz_code", s(me, "organiz_code"));
            db().insert("party_members", m);
        }
        for (String k : MEMBER_TEXT) m.addProperty(k, r.str(k));
        for (String k : MEMBER_INT) m.addProperty(k, r.num(k, 0));
        // A new member gets letter "#"; an existing letter is kept and not derived from the name.
        if (!m.has("letter")) m.addProperty("letter", "#");
        return ok("保存成功", null);
    }

    // ================================================================ messages

    private JsonObject systemMessages(BuildingServer.Req r) {
        JsonObject me = user(r);
        // user_id 0 marks a message for everyone.
        return page(newest(db().where("messages", m -> i(m, "user_id") == 0 || s(m, "user_id").equals(s(me, "user_id")))), r,
                "message_id", "title", "content", "create_time");
    }

    private void message(String userId, String title, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("message_id", db().nextId("messages", "message_id"));
        // The id travels as text and is stored as a number, so it must parse as an int.
        m.addProperty("user_id", Integer.parseInt(userId));
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("create_time", System.currentTimeMillis());
        db().insert("messages", m);
    }

    /** Articles sent up for review (audit_state 1) from the reviewer's own subtree. */
    private List<JsonObject> pendingArticles(JsonObject me) {
        // Pending articles (audit_state 1) whose organisation lies in my subtree.
        return db().where("articles", a -> i(a, "audit_state") == 1 && s(a, "organiz_code").startsWith(s(me, "organiz_code")));
    }

    private JsonObject auditMessages(BuildingServer.Req r) {
        return page(newest(pendingArticles(user(r))), r, "article_id", "title", "create_time", "source");
    }

    private JsonObject pendingArticle(BuildingServer.Req r, JsonObject me) {
        // Any article with an audit_state, so details still open after it has been reviewed.
        for (JsonObject a : db().where("articles", x -> x.has("audit_state") && s(x, "organiz_code").startsWith(s(me, "organiz_code")))) {
            if (s(a, "article_id").equals(r.str("article_id"))) return a;
        }
        throw new Fail("1", "信息不存在");
    }

    private JsonObject auditMessage(BuildingServer.Req r) {
        return ok("", pick(pendingArticle(r, user(r)), "article_id", "title", "content", "create_time", "source"));
    }

    private JsonObject checkAuditMessage(BuildingServer.Req r) {
        JsonObject me = user(r);
        JsonObject a = pendingArticle(r, me);
        // Only a reviewer who is not readonly; an article already reviewed is refused next.
        if (i(me, "ischeck_person") != 2 || i(me, "readonly") != 0) throw new Fail("3", "没有审核权限");
        if (i(a, "audit_state") != 1) throw new Fail("3", "该信息已审核");
        int type = r.num("type", 0);
        if (type != 2 && type != 3) throw new Fail("3", "审核类型不正确");
        a.addProperty("audit_state", type);
        // A pass also resets create_time, so the article shows as newest once articles() starts
        // showing it.
        if (type == 2) a.addProperty("create_time", System.currentTimeMillis());
        return ok(type == 2 ? "审核通过，已发布" : "已拒绝", null);
    }

    private JsonObject approvalMessages(BuildingServer.Req r) {
        JsonObject me = user(r);
        // Work notices currently waiting for my review, newest first.
        return page(newest(db().where("work_notices", w -> awaitsMe(w, me))), r, "work_information_id", "ischeck", "title", "create_time", "state");
    }

    private JsonObject approvalMessage(BuildingServer.Req r) {
        JsonObject me = user(r);
        // Uses workOf, so a receiver can open it even when it no longer waits for them.
        return ok("", pick(workOf(r, me), "work_information_id", "title", "content", "create_time", "ischeck", "state"));
    }

    // ================================================================ mine, chat, upload

    private JsonObject parentOrganiz(BuildingServer.Req r) {
        String code = s(user(r), "organiz_code");
        // A 3-character code is the top level and has no parent.
        if (code.length() <= 3) throw new Fail("1", "暂无上级组织");
        JsonObject row = new JsonObject();
        // Drops the last segment: "001002" gives "001".
        row.addProperty("organiz_name", orgName(code.substring(0, code.length() - 3)));
        return ok("", row);
    }

    private JsonObject suggest(BuildingServer.Req r) {
        JsonObject me = user(r);
        if (r.str("suggest_info").trim().isEmpty()) throw new Fail("3", "请输入反馈内容");
        JsonObject o = new JsonObject();
        o.addProperty("suggest_id", db().nextId("suggestions", "suggest_id"));
        o.addProperty("user_id", i(me, "user_id"));
        o.addProperty("suggest_info", r.str("suggest_info"));
        o.addProperty("create_time", System.currentTimeMillis());
        db().insert("suggestions", o);
        // The sender also receives a confirmation message.
        message(s(me, "user_id"), "意见反馈", "您的意见已收到，感谢您的反馈！");
        return ok("提交成功", null);
    }

    /**
     * `phone` holds the phones of a group's members, as a list's toString ("[a, b]") or "a,b": the app
     * sends their IM ids without the 4-character prefix ("user" + phone).
     */
    private JsonObject groupMembers(BuildingServer.Req r) {
        user(r);
        // "[a, b]" and "a,b" both become [a, b]; users are matched on phone.
        List<String> wanted = Arrays.asList(r.str("phone").replaceAll("[\\[\\]\\s]", "").split(","));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : db().rows("users")) {
            if (wanted.contains(s(u, "phone"))) {
                JsonObject o = pick(u, "huanxin_user_name", "realname");
                // name is taken from the user's nick field.
                o.addProperty("name", s(u, "nick"));
                rows.add(o);
            }
        }
        return list(rows);
    }

    private JsonObject upload(BuildingServer.Req r) {
        user(r);
        // Takes the part named myfiles if present, else the first file in the map's iteration
        // order.
        BuildingServer.Upload file = r.files.containsKey("myfiles") ? r.files.get("myfiles")
                : r.files.isEmpty() ? null : r.files.values().iterator().next();
        if (file == null || file.body.length == 0) throw new Fail("3", "请选择文件");
        // Keeps the last dot onward, minus anything but letters and digits: "pic.J-PG" gives
        // ".JPG", and no dot gives "".
        String ext = file.name.contains(".") ? file.name.substring(file.name.lastIndexOf('.')).replaceAll("[^.A-Za-z0-9]", "") : "";
        // For example "up1700000000000_3.png"; the counter keeps names distinct within one
        // millisecond.
        String name = "up" + System.currentTimeMillis() + "_" + (++uploads) + ext;
        server.files.put(name, file.body);
        server.fileTypes.put(name, file.type);
        JsonObject row = new JsonObject();
        row.addProperty("sever_file_name", name);
        // The url follows the /upload/NAME form that firstImage reads back out of content.
        row.addProperty("file_url", server.url() + "upload/" + name);
        return ok("上传成功", row);
    }

    // ================================================================ helpers

    private JsonObject user(BuildingServer.Req r) {
        // An empty token is refused without a lookup; otherwise it must equal some user's token.
        JsonObject u = r.str("token").isEmpty() ? null : db().find("users", "token", r.str("token"));
        if (u == null) throw new Fail("2", "登录已失效，请重新登录");
        return u;
    }

    /** Public content that may also be read while logged in: no token is fine, a wrong one is not. */
    private void optionalUser(BuildingServer.Req r) {
        // Without a token nothing is checked; a token that matches no user still gives error "2".
        if (!r.str("token").isEmpty()) user(r);
    }

    private String orgName(String code) {
        JsonObject o = db().find("orgs", "code", code);
        // "" when the code has no orgs row.
        return o == null ? "" : s(o, "organiz_name");
    }

    private static JsonObject envelope(String error, String msg) {
        JsonObject o = new JsonObject();
        // error "0" means success; the refusal codes come from Fail.
        o.addProperty("error", error);
        o.addProperty("msg", msg);
        return o;
    }

    private static JsonObject ok(String msg, JsonElement row) {
        JsonObject o = envelope("0", msg);
        // A null row is sent as JSON null; row may be an object or an array.
        o.add("row", row == null ? JsonNull.INSTANCE : row);
        return o;
    }

    /** One page of rows (page from 1), each reduced to `fields` (all fields if none given). */
    private static JsonObject page(List<JsonObject> all, BuildingServer.Req r, String... fields) {
        // An empty list is refused with error "1" before any paging.
        if (all.isEmpty()) throw new Fail("1", "暂无数据");
        int display = Math.max(1, r.num("display", 10));
        int page = Math.max(1, r.num("page", 1));
        // display and page are at least 1. With 23 rows and display 10, page 3 covers rows 20–22
        // and total is 3; page 5 starts at 23 and gives an empty row array with error "0".
        int from = Math.min(all.size(), (page - 1) * display);
        JsonObject o = ok("", pickAll(all.subList(from, Math.min(all.size(), from + display)), fields));
        o.addProperty("myCount", all.size());
        o.addProperty("total", (all.size() + display - 1) / display);
        o.addProperty("page", page);
        return o;
    }

    private static JsonObject list(List<JsonObject> all, String... fields) {
        // Unpaged; myCount is the full size.
        if (all.isEmpty()) throw new Fail("1", "暂无数据");
        JsonObject o = ok("", pickAll(all, fields));
        o.addProperty("myCount", all.size());
        return o;
    }

    /** The one row of a detail, chosen by `key` = value when several match (e.g. a menu page's tabs). */
    private static JsonObject detail(List<JsonObject> rows, String key, int value, String... fields) {
        JsonObject found = null;
        for (JsonObject o : rows) {
            // The first row is the fallback; a row whose key equals value replaces it and ends the
            // loop. Types [1, 2] with value 2 give the second row, value 5 the first. A null key
            // always gives the first row.
            if (found == null || (key != null && i(o, key) == value)) found = o;
            if (key != null && i(o, key) == value) break;
        }
        if (found == null) throw new Fail("1", "暂无内容");
        return ok("", pick(found, fields));
    }

    private static JsonArray pickAll(Collection<JsonObject> rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonObject o : rows) out.add(pick(o, fields));
        return out;
    }

    private static JsonObject pick(JsonObject o, String... fields) {
        // With no fields the whole row is copied. Otherwise listed fields the row lacks are
        // skipped, and values are deep copies so the response shares nothing with the store.
        if (fields.length == 0) return o.deepCopy();
        JsonObject out = new JsonObject();
        for (String f : fields) if (o.has(f)) out.add(f, o.get(f).deepCopy());
        return out;
    }

    private static List<JsonObject> newest(List<JsonObject> rows) {
        // Sorts a copy, so the caller's list keeps its order; the sort is stable, so rows with the
        // same create_time keep their input order.
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort((a, b) -> Long.compare(l(b, "create_time"), l(a, "create_time")));
        return out;
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            // Two lower-case hex digits per byte of the UTF-8 text; login compares ignoring case.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform provides MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
