/*
 * Part of the stand-in for the app's real backend (see BuildingServer): the web pages the app shows in
 * its WebView, at html/NAME.html?Token=..., made from the tables of Store. unlogin is public; the others
 * are for the token's organisation and those below it, and answer the app's token alert when the token
 * matches no user. dataSearch1/2 carry a search box whose form sends `search` back to the same page,
 * which keeps the rows whose name holds it.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.s;

final class Pages {
    private final BuildingServer server;

    Pages(BuildingServer server) {
        this.server = server;
    }

    /** The page html/NAME.html for these query values, or null when there is no such page. */
    String render(String name, Map<String, String> query) {
        Store db = server.store;
        if (name.equals("unlogin")) {
            return page("党建数据", "<p>党组织：" + db.rows("orgs").size() + "个</p><p>党员：" + db.rows("party_members").size() + "名</p>");
        }
        boolean members = name.equals("dataCheck1") || name.equals("dataSearch2");
        if (!members && !name.equals("dataCheck2") && !name.equals("dataSearch1")) return null;
        String token = query.getOrDefault("Token", "");
        JsonObject me = token.isEmpty() ? null : db.find("users", "token", token);
        if (me == null) return "<html><body><script>alert(\"token异常，请重新登陆\")</script></body></html>";
        String code = s(me, "organiz_code");
        String search = query.getOrDefault("search", "").trim();
        List<List<String>> rows = new ArrayList<>();
        if (members) {
            for (JsonObject m : db.where("party_members", m -> s(m, "organiz_code").startsWith(code))) {
                if (!s(m, "real_name").contains(search)) continue;
                rows.add(Arrays.asList(s(m, "real_name"), i(m, "sex") == 2 ? "女" : "男", s(m, "party_branch"), s(m, "join_party_date"), s(m, "phone")));
            }
        } else {
            for (JsonObject org : db.where("orgs", o -> s(o, "code").startsWith(code))) {
                String orgCode = s(org, "code");
                JsonObject social = db.find("social_organiz", "code", orgCode);
                if (!s(org, "organiz_name").contains(search) && !s(social, "social_organiz_name").contains(search)) continue;
                int partyMembers = db.where("party_members", m -> s(m, "organiz_code").equals(orgCode)).size();
                rows.add(Arrays.asList(s(org, "organiz_name"), s(social, "social_organiz_name"), s(social, "employee_count"), String.valueOf(partyMembers)));
            }
        }
        String title = members ? "党员基本信息汇总表" : "党组织和所在社会组织基本信息总汇表";
        StringBuilder body = new StringBuilder();
        if (name.startsWith("dataSearch")) {
            body.append("<form method=\"get\"><input type=\"hidden\" name=\"Token\" value=\"").append(escape(token))
                    .append("\"><input name=\"search\" value=\"").append(escape(search)).append("\"><button>搜索</button></form>");
        }
        body.append("<table border=\"1\"><tr><th>").append(String.join("</th><th>", members
                ? Arrays.asList("姓名", "性别", "所在党支部", "入党时间", "联系电话") : Arrays.asList("党组织", "所在社会组织", "从业人员", "党员"))).append("</th></tr>");
        for (List<String> row : rows) {
            body.append("<tr>");
            for (String cell : row) body.append("<td>").append(escape(cell)).append("</td>");
            body.append("</tr>");
        }
        return page(title, body.append("</table>").toString());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
