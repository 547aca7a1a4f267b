/*
 * Stand-in web service (see Server): login, register, form metadata, tips (server config) and
 * the app version / download. Seed: users.tsv, forms.tsv, elements.tsv, options.tsv, tips.tsv,
 * appversion.tsv.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CoreCalls {

	static void register(Server server) {
		Data data = server.data;
		// Data: "token|userName|formVersion"; pswd = Base64(MD5("P%y2K&ja" + password))
		server.add("Login", r -> {
			Map<String, String> user = data.find("users", "LoginId", r.get("user"));
			if (user == null || !hash(user).equals(r.get("pswd"))) {
				return Reply.fail("用户名或密码错误！");
			}
			return Reply.ok(Reply.escape(data.newSession(user) + "|" + user.get("UserName") + "|" + formVersion(data)));
		});
		// adds a user; pswd arrives hashed as at login
		server.add("Regist", r -> {
			String loginId = r.get("user");
			if (loginId.isEmpty() || r.get("pswd").isEmpty()) {
				return Reply.fail("用户名或密码不能为空！");
			}
			synchronized (data) {
				if (data.find("users", "LoginId", loginId) != null) {
					return Reply.fail("用户名" + loginId + "已被注册！");
				}
				Map<String, String> user = new LinkedHashMap<String, String>();
				user.put("Guid", java.util.UUID.randomUUID().toString());
				user.put("LoginId", loginId);
				user.put("Password", "");
				user.put("UserName", loginId);
				user.put("PswdHash", r.get("pswd"));
				data.table("users").add(user);
			}
			return Reply.ok("");
		});
		// Data: <Forms><Form>..</Form></Forms><Elements>..</Elements><Options>..</Options>, one child per column
		server.add("GetFormMetadatas", r -> {
			if (r.user() == null) {
				return Reply.fail("登录已失效，请重新登录");
			}
			return Reply.ok(rows(data.table("forms"), "Forms", "Form") + rows(data.table("elements"), "Elements", "Element")
					+ rows(data.table("options"), "Options", "Option"));
		});
		// Data: <TipManager><Tips><Tip><K/><M/></Tip>..</Tips></TipManager>
		server.add("GetTips", r -> {
			StringBuilder sb = new StringBuilder("<TipManager><Tips>");
			for (Map<String, String> row : data.table("tips")) {
				sb.append("<Tip>").append(Reply.tag("K", row.get("K"))).append(Reply.tag("M", row.get("M"))).append("</Tip>");
			}
			return Reply.ok(sb.append("</Tips></TipManager>").toString());
		});
		// Data: <VersionCode/><VersionName/>
		server.add("GetAppVersion", r -> {
			Map<String, String> v = data.table("appversion").get(0);
			return Reply.ok(Reply.tag("VersionCode", v.get("VersionCode")) + Reply.tag("VersionName", v.get("VersionName")));
		});
		// the package of the current version (a small stand-in file)
		server.add("DownloadApk", r -> Reply.bytes("application/vnd.android.package-archive",
				("stand-in apk " + data.table("appversion").get(0).get("VersionName")).getBytes(StandardCharsets.UTF_8)));
	}

	/** Base64(MD5("P%y2K&ja" + password)) of a seeded user, or the hash a registered user sent */
	static String hash(Map<String, String> user) throws Exception {
		String sent = user.get("PswdHash");
		if (sent != null && !sent.isEmpty()) {
			return sent;
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("P%y2K&ja" + user.get("Password")).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(md5);
	}

	/** The form metadata version: the highest form Ver */
	static String formVersion(Data data) {
		int v = 0;
		for (Map<String, String> f : data.table("forms")) {
			v = Math.max(v, Integer.parseInt(f.get("Ver")));
		}
		return String.valueOf(v);
	}

	/** <list><item><Column>value</Column>..</item>..</list> */
	public static String rows(List<Map<String, String>> rows, String list, String item) {
		StringBuilder sb = new StringBuilder("<" + list + ">");
		for (Map<String, String> row : rows) {
			sb.append("<").append(item).append(">");
			for (Map.Entry<String, String> c : row.entrySet()) {
				sb.append(Reply.tag(c.getKey(), c.getValue()));
			}
			sb.append("</").append(item).append(">");
		}
		return sb.append("</").append(list).append(">").toString();
	}
}
