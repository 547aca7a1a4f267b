/*
 * Stand-in web service (see Server): leak sealing (渗透封闭, 漏点管理). Seed: leaknodes.tsv
 * (categories: ParentGuid ""; nodes: ParentGuid = category), leakdata.tsv (records; Step 0 草稿,
 * 1 待审核, 2 审核通过, 3 待整改), leakopers.tsv (operation history). The user's role on a
 * project is projects.tsv Roles: 质量员 adds/edits/submits, 监理 audits. Photos are those uploaded
 * to PictureCalls with the record's Guid as dataGuid.
 */
package stubserver;

import static stubserver.FoundCalls.err;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class LeakCalls {

	static final String[] STEPS = { "草稿", "待审核", "审核通过", "待整改" };
	static final String[] FIELDS = { "ProjectGuid", "CategoryGuid", "NodeGuid", "WorkDate", "BuildingNo", "Floor",
			"Axis", "Description" };

	static void register(Server server) {
		Data d = server.data;
		server.add("GetLeakNodes", r -> {
			if (r.user() == null) return err("登录已失效");
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> c : d.where("leaknodes", "ParentGuid", "")) {
				sb.append("<LeakNodeInfo>").append(node(c)).append("<Nodes>");
				for (Map<String, String> n : d.where("leaknodes", "ParentGuid", c.get("Guid")))
					sb.append("<LeakNodeInfo>").append(node(n)).append("</LeakNodeInfo>");
				sb.append("</Nodes></LeakNodeInfo>");
			}
			return Reply.ok(sb.toString());
		});
		server.add("QueryLeakDataList", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			boolean all = "1".equals(r.get("isManager"));
			String kw = r.get("keyWord").trim();
			StringBuilder sb = new StringBuilder();
			for (Map<String, String> x : d.table("leakdata")) {
				if (!all && !x.get("ProjectGuid").equals(r.get("projectGuid"))) continue;
				String cat = name(d, x.get("CategoryGuid")), node = name(d, x.get("NodeGuid"));
				String step = STEPS[step(x)];
				if (!match(r.get("stepName"), step) || !match(r.get("category"), cat, x.get("CategoryGuid"))
						|| !match(r.get("node"), node, x.get("NodeGuid"))) continue;
				String text = cat + node + x.get("BuildingNo") + x.get("Floor") + x.get("Axis") + x.get("Description")
						+ step + project(d, x);
				if (!kw.isEmpty() && !text.contains(kw)) continue;
				sb.append(record(server, x, u, all));
			}
			return Reply.ok(sb.toString());
		});
		server.add("GetLeakData", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			Map<String, String> x = d.find("leakdata", "Guid", r.get("guid"));
			return x == null ? err("记录不存在") : Reply.ok(record(server, x, u, false));
		});
		server.add("SaveLeakData", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			Element e = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(r.get("data").getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			String guid = text(e, "Guid");
			Map<String, String> x = d.find("leakdata", "Guid", guid);
			if (x == null) {
				if (!"质量员".equals(role(d, text(e, "ProjectGuid"), u))) return err("无权添加记录");
				if (d.find("leaknodes", "Guid", text(e, "NodeGuid")) == null) return err("请选择漏项");
				x = new LinkedHashMap<String, String>();
				x.put("Guid", guid);
				x.put("ProjectGuid", text(e, "ProjectGuid"));
				x.put("Step", "0");
				x.put("CreateOper", u.get("Guid"));
			} else if (act(d, x, u) != 1) {
				return err("记录已提交，不能修改");
			}
			if (PictureCalls.pictures(server, guid).isEmpty()) return err("没有现场照片");
			for (String f : FIELDS)
				if (!f.equals("ProjectGuid")) x.put(f, text(e, f));
			if (!d.table("leakdata").contains(x)) d.table("leakdata").add(x);
			if (!"true".equals(r.get("isSubmit"))) {
				// Result other than OK with ErrorCode 0: the screen stays open and shows the delete button.
				return Reply.message("保存成功", 0, "", "");
			}
			x.put("Step", "1");
			oper(d, guid, "提交", u, "", "");
			return Reply.ok("提交成功");
		});
		server.add("AuditLeakData", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			Map<String, String> x = d.find("leakdata", "Guid", r.get("guid"));
			if (x == null || act(d, x, u) != 2) return err("无权审核该记录");
			String conclusion = r.get("conclusion"), opinion = r.get("opinion");
			boolean pass = "通过".equals(conclusion);
			if (!pass && opinion.trim().isEmpty()) return err("请填写意见内容");
			x.put("Step", pass ? "2" : "3");
			oper(d, x.get("Guid"), "审核", u, conclusion, opinion);
			return Reply.ok("审核完成");
		});
		server.add("DeleteLeakData", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			Map<String, String> x = d.find("leakdata", "Guid", r.get("guid"));
			if (x == null || act(d, x, u) != 1 || !d.where("leakopers", "DataGuid", x.get("Guid")).isEmpty())
				return err("不能删除该记录");
			d.table("leakdata").remove(x);
			d.table("pictures").removeAll(PictureCalls.pictures(server, x.get("Guid")));
			return Reply.ok("删除成功");
		});
		server.add("GetLeakPics", r -> {
			if (r.user() == null) return err("登录已失效");
			return Reply.ok(pics(server, r.get("guid")));
		});
		server.add("DeleteLeakPic", r -> {
			Map<String, String> u = r.user();
			if (u == null) return err("登录已失效");
			String guid = r.get("dataGuid");
			Map<String, String> x = d.find("leakdata", "Guid", guid);
			if (x != null && act(d, x, u) != 1) return err("记录已提交，不能删除照片");
			for (Map<String, String> p : PictureCalls.pictures(server, guid))
				if (p.get("name").equals(r.get("guid"))) d.table("pictures").remove(p);
			return Reply.ok(pics(server, guid));
		});
	}

	/** The user's role on the project (projects.tsv Roles, as WitnessCalls reads it), or "". */
	static String role(Data d, String project, Map<String, String> u) {
		String role = WitnessCalls.role(d.find("projects", "Guid", project), u);
		return role == null ? "" : role;
	}

	static int step(Map<String, String> x) {
		return Integer.parseInt(x.get("Step"));
	}

	/** What the user may do next: 1 edit (质量员, draft or rework), 2 audit (监理, submitted), 0 view. */
	static int act(Data d, Map<String, String> x, Map<String, String> u) {
		String role = role(d, x.get("ProjectGuid"), u);
		int s = step(x);
		if ((s == 0 || s == 3) && "质量员".equals(role)) return 1;
		return s == 1 && "监理".equals(role) ? 2 : 0;
	}

	static String record(Server server, Map<String, String> x, Map<String, String> u, boolean manager) {
		Data d = server.data;
		Map<String, String> node = d.find("leaknodes", "Guid", x.get("NodeGuid"));
		int act = manager ? 0 : act(d, x, u);
		StringBuilder sb = new StringBuilder("<LeakData>");
		sb.append(Reply.tag("Guid", x.get("Guid"))).append(Reply.tag("ProjectGuid", x.get("ProjectGuid")))
				.append(Reply.tag("ProjectName", project(d, x))).append(Reply.tag("CategoryName", name(d, x.get("CategoryGuid"))))
				.append(Reply.tag("NodeName", name(d, x.get("NodeGuid"))));
		for (String f : FIELDS)
			if (!f.equals("ProjectGuid")) sb.append(Reply.tag(f, x.get(f)));
		// The app joins reply lines, so line breaks travel as a literal \n.
		sb.append(Reply.tag("MetDescription", node == null ? "" : node.get("Description").replace("\n", "\\n")))
				.append(Reply.tag("PicDescription", node == null ? "" : node.get("PicDescription").replace("\n", "\\n")))
				.append(Reply.tag("StepName", STEPS[step(x)])).append(Reply.tag("OptAct", act))
				.append(Reply.tag("OptTitle", act == 1 ? (step(x) == 0 ? "编辑" : "整改") : act == 2 ? "审核" : "查看"))
				.append("<Pics>").append(pics(server, x.get("Guid"))).append("</Pics><Opers>");
		for (Map<String, String> o : d.where("leakopers", "DataGuid", x.get("Guid"))) {
			sb.append("<LeakOperInfo>");
			for (String f : new String[] { "StepName", "PersonName", "Conclusion", "Opinion", "SubmitTime" })
				sb.append(Reply.tag(f, o.get(f)));
			sb.append("</LeakOperInfo>");
		}
		return sb.append("</Opers></LeakData>").toString();
	}

	/**
	 * PicInfo items from the pictures uploaded with dataGuid: Guid = the stored name, UploadName = the
	 * phone's file as uploaded, FileName = large image URL, FileUrl = thumbnail URL (the same image).
	 */
	static String pics(Server server, String guid) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> p : PictureCalls.pictures(server, guid)) {
			String url = server.address() + PictureCalls.url(server, p);
			sb.append("<PicInfo>").append(Reply.tag("Guid", p.get("name"))).append(Reply.tag("UploadName", p.get("FileName")))
					.append(Reply.tag("FileName", url)).append(Reply.tag("FileUrl", url)).append("</PicInfo>");
		}
		return sb.toString();
	}

	static void oper(Data d, String guid, String stepName, Map<String, String> u, String conclusion, String opinion) {
		Map<String, String> o = new LinkedHashMap<String, String>();
		o.put("DataGuid", guid);
		o.put("StepName", stepName);
		o.put("PersonName", u.get("UserName"));
		o.put("Conclusion", conclusion);
		o.put("Opinion", opinion);
		o.put("SubmitTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		d.table("leakopers").add(o);
	}

	static String node(Map<String, String> n) {
		return Reply.tag("Guid", n.get("Guid")) + Reply.tag("Name", n.get("Name"))
				+ Reply.tag("Description", n.get("Description").replace("\n", "\\n"))
				+ Reply.tag("PicDescription", n.get("PicDescription").replace("\n", "\\n"));
	}

	static String name(Data d, String guid) {
		Map<String, String> n = d.find("leaknodes", "Guid", guid);
		return n == null ? "" : n.get("Name");
	}

	static String project(Data d, Map<String, String> x) {
		Map<String, String> p = d.find("projects", "Guid", x.get("ProjectGuid"));
		return p == null ? "" : p.get("Name");
	}

	/** An empty filter matches everything. */
	static boolean match(String filter, String... values) {
		if (filter.trim().isEmpty() || "null".equals(filter)) return true;
		for (String v : values)
			if (filter.equals(v)) return true;
		return false;
	}

	static String text(Element e, String tag) {
		org.w3c.dom.NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}
}
