/*
 * Stand-in web service (see Server): foundation testing (地基检测). Seed: foundprojects.tsv,
 * foundtasks.tsv (a task's StateName is its state; flags and AppState follow from it),
 * foundequips.tsv (TaskGuid = the task using it), founddynui.tsv (fill forms; Options cell:
 * "name@uid=|v|;name2", one option per ';', refers after '@').
 */
package stubserver;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FoundCalls {
	/** Task states; a task's AppState is the index of its StateName. */
	static final List<String> STATES = Arrays.asList("未检测", "检测中", "已完成", "已停止");

	static void register(Server server) {
		Data d = server.data;
		server.add("GetDetectProjects", r -> {
			if (r.user() == null) return err("登录已失效");
			StringBuilder x = new StringBuilder();
			for (Map<String, String> p : d.table("foundprojects")) {
				x.append("<FoundationProject>").append(Reply.tag("Guid", p.get("Guid")))
						.append(Reply.tag("ProjectName", p.get("ProjectName"))).append("</FoundationProject>");
			}
			return Reply.ok(x.toString());
		});
		server.add("GetDetectTasks", r -> {
			if (r.user() == null) return err("登录已失效");
			StringBuilder x = new StringBuilder();
			for (Map<String, String> t : d.where("foundtasks", "ProjectGuid", r.get("dataGuid"))) {
				if (t.get("PileNum").contains(r.get("zdh")) && any(r.get("method"), t.get("DetectionMethod"))
						&& any(r.get("state"), t.get("StateName"))) {
					x.append(task(d, t));
				}
			}
			return Reply.ok(x.toString());
		});
		server.add("GetDetectMethods", r -> {
			if (r.user() == null) return err("登录已失效");
			Set<String> m = new LinkedHashSet<String>();
			m.add("全部");
			for (Map<String, String> t : d.table("foundtasks")) m.add(t.get("DetectionMethod"));
			return Reply.ok(Reply.escape(String.join(",", m)));
		});
		server.add("StartTask", r -> change(r, 0, t -> {
			t.put("StateName", "检测中");
			return null;
		}));
		server.add("FoundStopData", r -> change(r, 1, t -> {
			if (r.get("reason").isEmpty() || r.get("detail").isEmpty()) return "请选择异常原因并输入详细说明";
			t.put("StopReason", r.get("reason"));
			t.put("StopDetail", r.get("detail"));
			t.put("StateName", "已停止");
			return null;
		}));
		server.add("FoundCompletedFillData", r -> change(r, 1, t -> {
			if (!appState(t).equals(r.get("appState"))) return "任务状态已改变，请刷新";
			Matcher v = Pattern.compile("<View>.*?<Value>(.*?)</Value><Required>(.*?)</Required>", Pattern.DOTALL)
					.matcher(r.get("data"));
			boolean views = false;
			while (v.find()) {
				views = true;
				if ("true".equals(v.group(2)) && v.group(1).trim().isEmpty()) return "请填写必填项";
			}
			if (!views) return "没有数据";
			t.put("FillData", r.get("data"));
			t.put("StateName", "已完成");
			return null;
		}));
		server.add("FoundCompletedPicture", r -> change(r, 1, t -> {
			if (!appState(t).equals(r.get("appState"))) return "任务状态已改变，请刷新";
			if (PictureCalls.pictures(server, t.get("Guid")).isEmpty()) return "请上传照片";
			t.put("StateName", "已完成");
			return null;
		}));
		server.add("GetFoundEquips", r -> {
			if (r.user() == null) return err("登录已失效");
			StringBuilder x = new StringBuilder();
			for (Map<String, String> e : d.table("foundequips")) {
				x.append("<FoundEquip>").append(Reply.tag("Guid", e.get("Guid"))).append(Reply.tag("Name", e.get("Name")))
						.append(Reply.tag("Num", e.get("Num")))
						.append(Reply.tag("State", e.get("TaskGuid").isEmpty() ? "空闲" : "使用中")).append("</FoundEquip>");
			}
			return Reply.ok(x.toString());
		});
		server.add("FoundChangeEquip", r -> change(r, -1, t -> {
			List<String> guids = Arrays.asList(r.get("guids").split(","));
			for (String g : guids) {
				Map<String, String> e = d.find("foundequips", "Guid", g);
				if (e == null || !e.get("TaskGuid").isEmpty()) return "设备不存在或使用中：" + g;
			}
			for (Map<String, String> e : d.table("foundequips")) {
				if (guids.contains(e.get("Guid"))) e.put("TaskGuid", t.get("Guid"));
				else if (e.get("TaskGuid").equals(t.get("Guid"))) e.put("TaskGuid", "");
			}
			return null;
		}));
		server.add("GetDynUI", r -> {
			if (r.user() == null) return err("登录已失效");
			List<Map<String, String>> views = d.where("founddynui", "UI", r.get("taskGuid"));
			if (views.isEmpty()) return err("没有表单：" + r.get("taskGuid"));
			StringBuilder x = new StringBuilder();
			for (Map<String, String> v : views) {
				x.append("<View>");
				for (String c : new String[] { "UId", "Type", "Value", "Required", "DataType", "Link", "Related" }) {
					x.append(Reply.tag(c, v.get(c)));
				}
				if (!v.get("Options").isEmpty()) {
					x.append("<Options>");
					for (String op : v.get("Options").split(";")) {
						String[] p = op.split("@");
						x.append("<Option>").append(Reply.tag("Name", p[0])).append("<Refers>");
						for (int i = 1; i < p.length; i++) {
							String[] kv = p[i].split("=", 2);
							x.append("<Refer>").append(Reply.tag("UId", kv[0])).append(Reply.tag("Value", kv[1])).append("</Refer>");
						}
						x.append("</Refers></Option>");
					}
					x.append("</Options>");
				}
				x.append("</View>");
			}
			return Reply.ok(x.toString());
		});
	}

	interface Change {
		/** Changes the task; returns an error text or null. */
		String apply(Map<String, String> task);
	}

	/** Checks the token, finds the task (taskGuid) and, if state >= 0, that it is in STATES[state]. */
	static Reply change(Request r, int state, Change c) {
		if (r.user() == null) return err("登录已失效");
		Map<String, String> t = r.server.data.find("foundtasks", "Guid", r.get("taskGuid"));
		if (t == null) return err("任务不存在");
		if (state >= 0 && !STATES.get(state).equals(t.get("StateName"))) return err("任务" + t.get("StateName") + "，不能操作");
		String e;
		synchronized (r.server.data) {
			e = c.apply(t);
		}
		return e == null ? Reply.ok("") : err(e);
	}

	/** The apps show Result itself as the error text. */
	static Reply err(String text) {
		return Reply.message(text, 1, text, "");
	}

	static boolean any(String filter, String value) {
		return filter.isEmpty() || "全部".equals(filter) || filter.equals(value);
	}

	static String appState(Map<String, String> t) {
		return String.valueOf(STATES.indexOf(t.get("StateName")));
	}

	static String task(Data d, Map<String, String> t) {
		int s = STATES.indexOf(t.get("StateName"));
		StringBuilder equips = new StringBuilder();
		for (Map<String, String> e : d.where("foundequips", "TaskGuid", t.get("Guid"))) {
			equips.append(equips.length() > 0 ? "," : "").append(e.get("Name"));
		}
		StringBuilder x = new StringBuilder("<FoundTask>");
		for (String c : new String[] { "Guid", "PileNum", "DocumentNum", "DetectionContent", "DetectionMethod",
				"StateName", "Title", "Type", "Camera", "UI" }) {
			x.append(Reply.tag(c, t.get(c)));
		}
		return x.append(Reply.tag("DevState", equips)).append(Reply.tag("AppState", s))
				.append(Reply.tag("Enabled", s == 1 ? 1 : 0)).append(Reply.tag("StartEnabled", s == 0 ? 1 : 0))
				.append(Reply.tag("StopEnabled", s == 1 ? 1 : 0)).append(Reply.tag("ChangeEnabled", s <= 1 ? 1 : 0))
				.append("</FoundTask>").toString();
	}
}
