/* Stand-in web service (see Server): one HTTP reply. */
package stubserver;

import java.nio.charset.StandardCharsets;

public class Reply {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Reply(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	/** <string> + escaped xml + </string>; an empty text gives <string></string>. */
	public static Reply string(String xml) {
		return new Reply(200, "text/xml; charset=utf-8",
				("<string>" + escape(xml) + "</string>").getBytes(StandardCharsets.UTF_8));
	}

	/** The envelope the result classes parse. */
	public static Reply message(String result, int errorCode, String remark, String dataXml) {
		return string("<Message><Result>" + escape(result) + "</Result><ErrorCode>" + errorCode
				+ "</ErrorCode><Remark>" + escape(remark) + "</Remark><Data>" + dataXml + "</Data></Message>");
	}

	public static Reply ok(String dataXml) {
		return message("OK", 0, "", dataXml);
	}

	public static Reply fail(String remark) {
		return message("Error", 1, remark, "");
	}

	public static Reply status(int status, String text) {
		return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static Reply bytes(String contentType, byte[] body) {
		return new Reply(200, contentType, body);
	}

	/** <name>escaped value</name> */
	public static String tag(String name, Object value) {
		return "<" + name + ">" + escape(value == null ? "" : String.valueOf(value)) + "</" + name + ">";
	}

	public static String escape(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
