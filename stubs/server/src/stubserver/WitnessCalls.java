/*
 * Stand-in web service (see Server): calls of the witness area. Projects come from projects.tsv
 * (Guid, Name, Type, ProjectType, BaiduPoint "lng,lat[;lng,lat]", Parent (a child project's parent
 * Guid), Roles "userGuid:role,..." = who may see the project and in which role). The samples are
 * samples.tsv rows (SampleCalls); a sample waits for its witness while Witness is not "1".
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WitnessCalls {

	static void register(Server server) {
		server.add("LeakGetProjectInfo", r -> {
			Map<String, String> user = r.user();
			if (user == null) {
				return Reply.fail("登录已失效");
			}
			StringBuilder xml = new StringBuilder();
			for (Map<String, String> p : projects(server.data, user)) {
				if (!p.get("Parent").isEmpty()) {
					continue;
				}
				StringBuilder children = new StringBuilder();
				int n = 0;
				for (Map<String, String> c : server.data.where("projects", "Parent", p.get("Guid"))) {
					String role = role(c, user);
					if (role != null) {
						n++;
						children.append("<ChildBidProject>").append(Reply.tag("ChildCode", c.get("Guid")))
								.append(Reply.tag("ChildName", c.get("Name"))).append(Reply.tag("ChildType", c.get("Type")))
								.append(Reply.tag("ChildRoles", role)).append(Reply.tag("ChildPoints", c.get("BaiduPoint")))
								.append(Reply.tag("ChildProjectType", c.get("ProjectType")))
								.append(Reply.tag("ChildCounts", waiting(server.data, c.get("Guid")))).append("</ChildBidProject>");
					}
				}
				xml.append("<BidProject>").append(Reply.tag("Code", p.get("Guid"))).append(Reply.tag("Name", p.get("Name")))
						.append(Reply.tag("Type", p.get("Type"))).append(Reply.tag("Roles", role(p, user)))
						.append(Reply.tag("BaiduPoint", p.get("BaiduPoint"))).append(Reply.tag("ProjectType", p.get("ProjectType")))
						.append(Reply.tag("Counts", waiting(server.data, p.get("Guid")))).append(Reply.tag("ChildCount", n))
						.append("<BidProjects>").append(children).append("</BidProjects></BidProject>");
			}
			return Reply.ok(xml.toString());
		});
		// Empty reply = witnessed; any text is the reason it was not.
		server.add("AuditSampleInfo", r -> {
			Map<String, String> user = r.user();
			if (user == null) {
				return Reply.string("登录已失效");
			}
			Map<String, String> s = server.data.find("samples", "SampleId", r.get("sampleId"));
			if (s == null || role(server.data.find("projects", "Guid", s.get("ProjectId")), user) == null) {
				return Reply.string("样品不存在");
			}
			if ("1".equals(s.get("Witness"))) {
				return Reply.string("样品已见证");
			}
			s.put("Witness", "1");
			s.put("State", "4");
			s.put("WitnessOper", user.get("UserName"));
			s.put("WitnessDate", r.get("witnessDate"));
			s.put("WarnPosition", r.get("warnPosition"));
			s.put("Latitude", r.get("latitude"));
			s.put("Longitude", r.get("longitude"));
			s.put("Distance", r.get("distance"));
			s.put("Hours", r.get("hours"));
			return Reply.string("");
		});
	}

	/** The user's role in the project, or null when the user may not see it (or there is no such project). */
	static String role(Map<String, String> project, Map<String, String> user) {
		if (project == null) {
			return null;
		}
		for (String ur : project.get("Roles").split(",")) {
			String[] kv = ur.split(":", 2);
			if (kv[0].trim().equals(user.get("Guid"))) {
				return kv.length > 1 ? kv[1].trim() : "";
			}
		}
		return null;
	}

	/** Every project (parents and children) the user may see. */
	static List<Map<String, String>> projects(Data data, Map<String, String> user) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : data.table("projects")) {
			if (role(p, user) != null) {
				list.add(p);
			}
		}
		return list;
	}

	/** Samples of the project still waiting for their witness. */
	static int waiting(Data data, String projectId) {
		int n = 0;
		for (Map<String, String> s : data.where("samples", "ProjectId", projectId)) {
			if (!"1".equals(s.get("Witness"))) {
				n++;
			}
		}
		return n;
	}
}
