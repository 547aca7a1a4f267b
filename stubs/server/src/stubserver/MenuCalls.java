/*
 * Stand-in web service (see Server): the main menu's calls (permission codes, pre-checks) and the
 * supervision codes (validate, bind to a sample). Seed: rights.tsv, precheck.tsv, supervisecodes.tsv.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuCalls {

	static final String LOGIN_LOST = "登录已失效，请重新登录";

	static void register(Server server) {
		Data data = server.data;
		// Data: the user's permission codes, comma separated (PermissList)
		server.add("GetRights", r -> {
			Map<String, String> user = r.user();
			if (user == null) {
				return Reply.fail(LOGIN_LOST);
			}
			List<String> codes = new ArrayList<String>();
			for (Map<String, String> row : data.where("rights", "UserId", user.get("Guid"))) {
				codes.add(row.get("Code"));
			}
			return Reply.ok(Reply.escape(String.join(",", codes)));
		});
		server.add("CheckEnterprise", r -> precheck(r, "CheckEnterprise"));
		server.add("CheckForbidPersonInfo", r -> precheck(r, "CheckForbidPersonInfo"));
		// Result OK: the code is valid and free for the project; otherwise Remark says why
		server.add("ValidSuperviseCode", r -> {
			if (r.user() == null) {
				return Reply.fail(LOGIN_LOST);
			}
			String why = refusal(data, r.get("code"), r.get("projectGuid"));
			return why == null ? Reply.ok("") : Reply.fail(why);
		});
		// binds codes "c1|c2" to the sample, stores the sample data (and the columns listed from it);
		// the sample moves to 拍照 (State 3)
		server.add("BindSuperviseCode", r -> {
			if (r.user() == null) {
				return Reply.fail(LOGIN_LOST);
			}
			Map<String, String> sample = data.find("samples", "SampleId", r.get("sampleId"));
			if (sample == null) {
				return Reply.fail("样品不存在");
			}
			String[] codes = r.get("codes").split("\\|");
			synchronized (data) {
				for (String code : codes) {
					String why = refusal(data, code, sample.get("ProjectId"));
					if (why != null) {
						return Reply.fail(code + why);
					}
				}
				for (String code : codes) {
					data.find("supervisecodes", "Code", code).put("SampleId", sample.get("SampleId"));
				}
				SampleCalls.store(sample, r.get("sampleData", SampleCalls.GB2312));
				sample.put("State", "3");
			}
			return Reply.ok("");
		});
	}

	/** ErrorCode is the outcome (0 go on, >0 warn and go on, <0 refuse), Remark its message. */
	static Reply precheck(Request r, String call) {
		Map<String, String> user = r.user();
		if (user == null) {
			return Reply.fail(LOGIN_LOST);
		}
		for (Map<String, String> row : r.server.data.where("precheck", "UserId", user.get("Guid"))) {
			if (call.equals(row.get("Call"))) {
				return Reply.message("OK", Integer.parseInt(row.get("What")), row.get("Msg"), "");
			}
		}
		return Reply.ok("");
	}

	/** Why the code cannot be bound to a sample of the project, or null. */
	static String refusal(Data data, String code, String projectGuid) {
		Map<String, String> row = data.find("supervisecodes", "Code", code);
		if (row == null) {
			return "监管码无效";
		}
		if (!row.get("ProjectId").equals(projectGuid)) {
			return "监管码不属于本工程";
		}
		if (!row.get("SampleId").isEmpty()) {
			return "监管码已绑定其他样品";
		}
		return null;
	}
}
