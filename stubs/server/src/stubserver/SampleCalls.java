/*
 * Stand-in web service (see Server): sample registration calls. Seed: materials.tsv (ID, Name,
 * Parent: the material-type tree, leaf names are form ids), samples.tsv (SampleId, ProjectId,
 * FormId, Ver, SampleName, State, CreateOper, CreateTime, SampleDate, Witness, Data = the saved
 * <样品> XML), buildings.tsv, entrymaterials.tsv, suppliers.tsv (keyed on ProjectGuid), and the form
 * metadata forms/elements/options.tsv.
 */
package stubserver;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SampleCalls {
	static final Charset GB2312 = Charset.forName("GB2312");
	static final int SUPPLIER_PAGE = 10;

	static void register(Server server) {
		Data data = server.data;
		server.add("GetMatCateInfoList", r -> r.user() == null ? Reply.fail(MenuCalls.LOGIN_LOST) : Reply.ok(nodes(data, "")));
		// Remark = the page count; pages are 0-based
		server.add("GetSampleList", r -> {
			Map<String, String> user = r.user();
			if (user == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			String type = r.get("type"), projectId = r.get("projectId");
			List<Map<String, String>> visible = WitnessCalls.projects(data, user);
			for (Map<String, String> s : data.table("samples")) {
				boolean inProject = projectId.isEmpty() ? visible.contains(data.find("projects", "Guid", s.get("ProjectId")))
						|| s.get("ProjectId").isEmpty() && s.get("CreateOper").equals(user.get("UserName"))
						: projectId.equals(s.get("ProjectId"));
				boolean witnessed = "1".equals(s.get("Witness"));
				if (inProject && ("0".equals(type) || "1".equals(type) && !witnessed || "2".equals(type) && witnessed)) {
					list.add(s);
				}
			}
			list.sort((a, b) -> b.get("CreateTime").compareTo(a.get("CreateTime")));
			int size = Math.max(1, Integer.parseInt(r.get("pageSize"))), from = Integer.parseInt(r.get("pageIndex")) * size;
			StringBuilder xml = new StringBuilder();
			for (int i = from; i >= 0 && i < list.size() && i < from + size; i++) {
				xml.append("<SampleSummary>").append(summary(list.get(i))).append("</SampleSummary>");
			}
			return Reply.message("OK", 0, String.valueOf((list.size() + size - 1) / size), xml.toString());
		});
		// Add/Edit: an empty reply is success, any text is the reason
		server.add("AddSampleInfo", r -> {
			Map<String, String> user = r.user();
			String xml = r.get("data", GB2312), projectId = r.get("projectId");
			if (user == null) {
				return Reply.string(MenuCalls.LOGIN_LOST);
			}
			if (!projectId.isEmpty() && data.find("projects", "Guid", projectId) == null) {
				return Reply.string("工程不存在");
			}
			if (!xml.startsWith("<样品>")) {
				return Reply.string("样品数据无效");
			}
			Map<String, String> s = new LinkedHashMap<String, String>();
			s.put("SampleId", UUID.randomUUID().toString());
			s.put("ProjectId", projectId);
			s.put("FormId", r.get("formId", GB2312));
			s.put("Ver", r.get("version"));
			s.put("State", "1");
			s.put("CreateOper", user.get("UserName"));
			s.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			s.put("Witness", "");
			store(s, xml);
			data.table("samples").add(s);
			return Reply.string("");
		});
		server.add("EditSampleInfo", r -> {
			Map<String, String> s = data.find("samples", "SampleId", r.get("sampleId"));
			String xml = r.get("data", GB2312);
			if (r.user() == null) {
				return Reply.string(MenuCalls.LOGIN_LOST);
			}
			if (s == null) {
				return Reply.string("样品不存在");
			}
			if (!xml.startsWith("<样品>")) {
				return Reply.string("样品数据无效");
			}
			store(s, xml);
			return Reply.string("");
		});
		// the sample's form with every saved node as an element carrying its Value
		server.add("GetSampleInfo", r -> {
			Map<String, String> s = data.find("samples", "SampleId", r.get("sampleId"));
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			Map<String, String> form = s == null ? null : data.find("forms", "FormId", s.get("FormId"));
			if (form == null) {
				return Reply.fail("样品不存在");
			}
			Map<String, String> project = data.find("projects", "Guid", s.get("ProjectId"));
			StringBuilder xml = new StringBuilder("<Forms><Form>");
			xml.append(row(form, "Guid", "FormId", "Title", "XmlNodeName", "AppId")).append(Reply.tag("Ver", s.get("Ver")))
					.append(Reply.tag("CurrTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())))
					.append(Reply.tag("Ext", project == null ? "" : project.get("BaiduPoint"))).append("</Form></Forms><Elements>");
			List<Map<String, String>> meta = data.where("elements", "FormGuid", form.get("Guid"));
			Map<String, String> values = values(s.get("Data"));
			List<String> guids = new ArrayList<String>();
			int order = 0;
			for (Map.Entry<String, String> v : values.entrySet()) {
				Map<String, String> e = find(meta, v.getKey());
				if (e == null) {
					e = new LinkedHashMap<String, String>();
					e.put("Guid", s.get("SampleId") + "-" + order);
					e.put("Title", v.getKey());
					e.put("XmlNodeName", v.getKey());
					e.put("FormGuid", form.get("Guid"));
				}
				guids.add(e.get("Guid"));
				xml.append("<Element>").append(row(e, "Guid", "ElementId", "Title", "XmlNodeName", "Type", "Description",
						"Splitchar", "FormGuid")).append(Reply.tag("OrderId", order++)).append(Reply.tag("Value", v.getValue())).append("</Element>");
			}
			xml.append("</Elements><Options>");
			for (Map<String, String> o : data.table("options")) {
				if (guids.contains(o.get("ElementGuid"))) {
					xml.append("<Option>").append(row(o, "Guid", "OptionName", "OrderId", "ElementGuid", "ForeignKey")).append("</Option>");
				}
			}
			return Reply.ok(xml.append("</Options>").toString());
		});
		server.add("DeleteSampleInfo", r -> {
			Map<String, String> s = data.find("samples", "SampleId", r.get("sampleId"));
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			if (s == null) {
				return Reply.fail("样品不存在");
			}
			data.table("samples").remove(s);
			return Reply.ok("");
		});
		server.add("GetSampleState", r -> {
			Map<String, String> s = data.find("samples", "SampleId", r.get("sampleId"));
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			return s == null ? Reply.fail("样品不存在") : Reply.ok(summary(s));
		});
		server.add("GetBuildInfo", r -> {
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			StringBuilder xml = new StringBuilder();
			for (Map<String, String> b : data.where("buildings", "ProjectGuid", r.get("projectGuid"))) {
				xml.append("<BuildInfo>").append(row(b, "Guid", "Num", "Name", "UpLayer", "DownLayer")).append("</BuildInfo>");
			}
			return Reply.ok(xml.toString());
		});
		// entry materials of the project ("" = any) and sample type, entered between the two dates (yyyy-M-d)
		server.add("GetEntryAcceptanceList", r -> {
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d");
			Date start = f.parse(r.get("startDate")), end = f.parse(r.get("endDate"));
			StringBuilder xml = new StringBuilder();
			for (Map<String, String> m : matching(data, "entrymaterials", r)) {
				Date d = f.parse(m.get("EntryDate"));
				if (!d.before(start) && !d.after(end)) {
					xml.append("<EntryMaterial>").append(row(m, "Guid", "Name", "Supplier", "MatCate", "Specs", "Amount", "Unit",
							"CheckType", "EntryDate")).append("</EntryMaterial>");
				}
			}
			return Reply.ok(xml.toString());
		});
		// suppliers of the project ("" = any) and sample type whose name contains the keyword;
		// pages of 10 from 1 (0 = the first), each item carries Page and Total
		server.add("GetSupplierList", r -> {
			if (r.user() == null) {
				return Reply.fail(MenuCalls.LOGIN_LOST);
			}
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map<String, String> m : matching(data, "suppliers", r)) {
				if (m.get("Name").contains(r.get("keyWord"))) {
					list.add(m);
				}
			}
			int total = (list.size() + SUPPLIER_PAGE - 1) / SUPPLIER_PAGE;
			int page = Math.max(1, Math.min(total, Integer.parseInt(r.get("pageNum"))));
			StringBuilder xml = new StringBuilder();
			for (int i = (page - 1) * SUPPLIER_PAGE; i < list.size() && i < page * SUPPLIER_PAGE; i++) {
				xml.append("<MatSupplier>").append(row(list.get(i), "Guid", "Name")).append(Reply.tag("Page", page))
						.append(Reply.tag("Total", total)).append("</MatSupplier>");
			}
			return Reply.ok(xml.toString());
		});
	}

	/** The material-type nodes under a parent ID, each with its children. */
	static String nodes(Data data, String parent) {
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> m : data.where("materials", "Parent", parent)) {
			xml.append("<Node>").append(row(m, "ID", "Name")).append("<Child>").append(nodes(data, m.get("ID")))
					.append("</Child></Node>");
		}
		return xml.toString();
	}

	/** Rows of the table for the request's projectGuid ("" = any) and sampleType. */
	static List<Map<String, String>> matching(Data data, String table, Request r) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : data.where(table, "SampleType", r.get("sampleType"))) {
			if (r.get("projectGuid").isEmpty() || r.get("projectGuid").equals(m.get("ProjectGuid"))) {
				list.add(m);
			}
		}
		return list;
	}

	/** The saved data and the columns read from it. */
	static void store(Map<String, String> s, String xml) {
		Map<String, String> v = values(xml);
		s.put("Data", xml);
		s.put("SampleName", v.containsKey("样品名称") ? v.get("样品名称") : "");
		s.put("SampleDate", v.containsKey("取样日期") ? v.get("取样日期") : "");
	}

	/** The nodes of a saved <样品> XML in order (values are sent unescaped). */
	static Map<String, String> values(String xml) {
		Map<String, String> v = new LinkedHashMap<String, String>();
		Matcher m = Pattern.compile("<([^<>/]+)>(.*?)</\\1>", Pattern.DOTALL).matcher(xml.replaceAll("^<样品>|</样品>$", ""));
		while (m.find()) {
			v.put(m.group(1), m.group(2));
		}
		return v;
	}

	/** SampleSummary children (Sample): Name = form id, Number = 样品名称, ProjectPart = "工程部位@split@…". */
	static String summary(Map<String, String> s) {
		String part = values(s.get("Data")).get("工程部位");
		return Reply.tag("Guid", s.get("SampleId")) + Reply.tag("Name", s.get("FormId")) + Reply.tag("Number", s.get("SampleName"))
				+ Reply.tag("ProjectPart", part == null ? "" : "工程部位@split@" + part) + Reply.tag("CreateDate", s.get("CreateTime"))
				+ Reply.tag("CreateOper", s.get("CreateOper")) + Reply.tag("Witness", s.get("WitnessOper"))
				+ Reply.tag("WitnessDate", s.get("WitnessDate")) + Reply.tag("State", s.get("State"));
	}

	static Map<String, String> find(List<Map<String, String>> rows, String xmlNodeName) {
		for (Map<String, String> e : rows) {
			if (xmlNodeName.equals(e.get("XmlNodeName"))) {
				return e;
			}
		}
		return null;
	}

	/** One tag per column. */
	static String row(Map<String, String> m, String... columns) {
		StringBuilder sb = new StringBuilder();
		for (String c : columns) {
			sb.append(Reply.tag(c, m.get(c)));
		}
		return sb.toString();
	}
}
