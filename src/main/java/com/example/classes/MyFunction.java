/*
 * Parses the server's Message replies into app objects. read turns the whole HTML-decoded stream
 * into a small tree of Node objects and checks the root name. Each public parser then compares
 * Result with PersonTaskResult.OK, and either takes Remark as the error or maps the children of
 * Data into FormInfo, ElementInfo, OptionInfo or MaterialNode objects, returned in Object arrays
 * whose first slot is the success flag. getFileMd5 is a separate checksum helper.
 */
package com.example.classes;

import com.example.entitybase.DataPacket;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器回复解析。回复均为 <Message><Result>OK</Result><ErrorCode>0</ErrorCode><Remark>错误信息</Remark>
 * <Data>…</Data></Message>（Result 不是 OK 时 Remark 为原因），Data 内容：
 * Login: "令牌|用户名|表单版本"；
 * GetFormMetadatas / GetSampleInfo: <Forms><Form>…</Form></Forms><Elements><Element>…</Element></Elements>
 * <Options><Option>…</Option></Options>，每个字段一个同名子节点(与本地表列名相同：Form 为 Guid、FormId、Title、
 * Ver、XmlNodeName、AppId，GetSampleInfo 另有 CurrTime、Ext；Element 为 Guid、ElementId、Title、XmlNodeName、
 * Type、Description、Splitchar、FormGuid、OrderId，GetSampleInfo 另有 Value；Option 为 Guid、OptionName、
 * OrderId、ElementGuid、ForeignKey)，GetSampleInfo 只有一个 Form；
 * GetMatCateInfoList: <Node><ID/><Name/><Child><Node>…</Node></Child></Node>… 材料类别树。
 */
public class MyFunction {

	/** 解析后的XML节点 */
	private static class Node {
		String name;
		String text = "";
		List<Node> children = new ArrayList<Node>();

		/**
		 * The first child with the given name wins; later siblings with the same name are
		 * reachable only through children.
		 */
		Node child(String n) {
			for (Node c : children) {
				if (c.name.equals(n)) {
					return c;
				}
			}
			return null;
		}

		String get(String n) {
			Node c = child(n);
			// A missing child yields "", so setters receive empty strings, never null.
			return c == null ? "" : c.text;
		}

		int getInt(String n) {
			String v = get(n);
			// Empty text becomes 0. Whitespace or non-digits throw NumberFormatException, which
			// getData catches and reports.
			return v.length() == 0 ? 0 : Integer.parseInt(v);
		}

		List<Node> list(String n) {
			Node c = child(n);
			// A missing container yields a fresh empty list, so loops over absent sections run
			// zero times.
			return c == null ? new ArrayList<Node>() : c.children;
		}
	}

	private static Node read(InputStream in) throws Exception {
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(DataPacket.htmlDecode(in)));
		// Holds the elements currently open. Its last entry is the parent of the next start tag
		// and receives any text.
		List<Node> stack = new ArrayList<Node>();
		Node root = null;
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				Node n = new Node();
				n.name = p.getName();
				if (stack.isEmpty()) {
					root = n;
				} else {
					stack.get(stack.size() - 1).children.add(n);
				}
				stack.add(n);
			} else if (e == XmlPullParser.TEXT && !stack.isEmpty()) {
				// Text is appended, so text split across several TEXT events is joined. Whitespace
				// between child tags also ends up in the parent's text.
				stack.get(stack.size() - 1).text += p.getText();
			} else if (e == XmlPullParser.END_TAG) {
				stack.remove(stack.size() - 1);
			}
		}
		// Empty input, or a root other than Message, raises IOException. Login passes it on, while
		// the Object[] parsers turn it into an error entry.
		if (root == null || !"Message".equals(root.name)) {
			throw new IOException("回复格式错误");
		}
		return root;
	}

	private static boolean ok(Node msg) {
		return PersonTaskResult.OK.equals(msg.get("Result"));
	}

	/** 登录：成功时 Code 为 "令牌|用户名|表单版本"，失败时 Error 为原因 */
	public static ResponseCode Login(InputStream in) throws Exception {
		Node msg = read(in);
		ResponseCode rc = new ResponseCode();
		rc.setSuccess(ok(msg));
		if (ok(msg)) {
			rc.setCode(msg.get("Data"));
		} else {
			rc.setError(msg.get("Remark"));
		}
		return rc;
	}

	/** 表单元数据：[是否成功, List&lt;FormInfo&gt;, List&lt;ElementInfo&gt;, List&lt;OptionInfo&gt;] */
	public static Object[] readXmlWhenUpdateDB(InputStream in) {
		return getData(in, false);
	}

	/** 样品数据：[是否成功, 成功时 FormInfo 失败时错误信息, ArrayList&lt;ElementInfo&gt;, ArrayList&lt;OptionInfo&gt;] */
	public static Object[] getData(InputStream in) {
		return getData(in, true);
	}

	private static Object[] getData(InputStream in, boolean one) {
		ArrayList<FormInfo> forms = new ArrayList<FormInfo>();
		ArrayList<ElementInfo> elements = new ArrayList<ElementInfo>();
		ArrayList<OptionInfo> options = new ArrayList<OptionInfo>();
		// Starts as a failure with an empty message. The two lists are filled in place and are
		// returned even on failure.
		Object[] rst = new Object[] { false, "", elements, options };
		try {
			Node msg = read(in);
			if (!ok(msg)) {
				rst[1] = msg.get("Remark");
				return rst;
			}
			// If an OK reply has no Data, data is null and the NullPointerException is caught
			// below as a parse error.
			Node data = msg.child("Data");
			for (Node n : data.list("Forms")) {
				FormInfo f = new FormInfo();
				f.setGuid(n.get("Guid"));
				f.setFormId(n.get("FormId"));
				f.setTitle(n.get("Title"));
				f.setVer(n.get("Ver"));
				f.setXmlNodeName(n.get("XmlNodeName"));
				f.setAppId(n.get("AppId"));
				f.setCurrTime(n.get("CurrTime"));
				f.setExt(n.get("Ext"));
				forms.add(f);
			}
			// Options are parsed before Elements, so each element can collect its options by
			// ElementGuid while it is built.
			for (Node n : data.list("Options")) {
				OptionInfo o = new OptionInfo();
				o.setGuid(n.get("Guid"));
				o.setName(n.get("OptionName"));
				o.setOrderId(n.getInt("OrderId"));
				o.setElementGuid(n.get("ElementGuid"));
				o.setForeignKey(n.get("ForeignKey"));
				options.add(o);
			}
			for (Node n : data.list("Elements")) {
				ElementInfo e = new ElementInfo();
				e.setGuid(n.get("Guid"));
				e.setElementId(n.get("ElementId"));
				e.setTitle(n.get("Title"));
				e.setXmlNodeName(n.get("XmlNodeName"));
				e.setType(n.get("Type"));
				e.setDescription(n.get("Description"));
				e.setSplitchar(n.get("Splitchar"));
				e.setFormGuid(n.get("FormGuid"));
				e.setOrderId(n.getInt("OrderId"));
				e.setValue(n.get("Value"));
				// Every element scans all options. An option whose ElementGuid matches no element
				// stays in options but is attached to no element.
				for (OptionInfo o : options) {
					if (o.getElementGuid().equals(e.getGuid())) {
						e.getOptions().GetDats().add(o);
					}
				}
				elements.add(e);
			}
			// getData mode needs at least one Form, while readXmlWhenUpdateDB accepts zero forms.
			if (one && forms.isEmpty()) {
				rst[1] = "没有找到样品！";
				return rst;
			}
			rst[0] = true;
			// In getData mode only the first Form is returned.
			rst[1] = one ? forms.get(0) : forms;
		} catch (Exception e) {
			e.printStackTrace();
			// rst[0] stays false, and the element and option lists may be partly filled.
			rst[1] = "解析数据出错！" + e.getMessage();
		}
		return rst;
	}

	/** 材料类别：[是否成功, 成功时 ArrayList&lt;MaterialNode&gt; 失败时错误信息] */
	public static Object[] getMaterialType(InputStream in) {
		try {
			Node msg = read(in);
			if (!ok(msg)) {
				return new Object[] { false, msg.get("Remark") };
			}
			// The direct children of Data are the top-level category nodes.
			return new Object[] { true, toNodes(msg.child("Data").children) };
		} catch (Exception e) {
			e.printStackTrace();
			return new Object[] { false, "解析数据出错！" + e.getMessage() };
		}
	}

	private static ArrayList<MaterialNode> toNodes(List<Node> nodes) {
		ArrayList<MaterialNode> result = new ArrayList<MaterialNode>();
		for (Node n : nodes) {
			MaterialNode m = new MaterialNode();
			m.setID(n.get("ID"));
			m.setName(n.get("Name"));
			// Recurses through each Child container; a node without Child gets an empty child
			// list.
			m.setChild(toNodes(n.list("Child")));
			result.add(m);
		}
		return result;
	}

	/** 文件的MD5(32位小写十六进制) */
	public static String getFileMd5(File file) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				md.update(buf, 0, n);
			}
			in.close();
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x pads each byte to two hex digits, so the result is always 32 characters;
				// for example, byte 0x0a gives "0a", not "a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}
}
