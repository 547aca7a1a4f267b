/* Stand-in picture service (see Server): the upload that classes/Uploader posts to
 * <picAddress>/RemoteSvrWebsite/Service/RemoteUpload.Remote, and the uploaded files served back.
 * A photo of a sample waiting for its photos (State 3, codes bound) makes it ready for its
 * witness (State 2). */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PictureCalls {
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/**
	 * Table "pictures": one row per upload with dataGuid, name (the md5 the file part is named by),
	 * FileName (the phone's path), Url ("/Pictures/<md5><suffix>", served by GET), size and every text
	 * field as sent. The bytes are served under the Url's last segment.
	 */
	static void register(Server server) {
		server.add("RemoteUpload.Remote", r -> upload(server, r));
	}

	/** The uploads of one sample or task, oldest first. */
	public static List<Map<String, String>> pictures(Server server, String dataGuid) {
		return server.data.where("pictures", "dataGuid", dataGuid);
	}

	/** The path an upload is served under ("/Pictures/<md5><suffix>"); prefix the server address. */
	public static String url(Server server, Map<String, String> row) {
		return row.get("Url");
	}

	static Reply upload(Server server, Request r) throws Exception {
		String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.contains("boundary=")) {
			return Reply.status(400, "not multipart");
		}
		byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
		Map<String, String> row = new LinkedHashMap<String, String>();
		byte[] file = null;
		int at = indexOf(r.body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			int next = indexOf(r.body, delim, start);
			if (next < 0) {
				break;
			}
			int head = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (head > 0 && head < next) {
				String headers = new String(r.body, start, head - start, StandardCharsets.UTF_8);
				// A part ends at the CRLF that belongs to the next delimiter.
				int end = Math.max(head + 4, next - 2);
				byte[] value = Arrays.copyOfRange(r.body, head + 4, end);
				Matcher n = NAME.matcher(headers), f = FILENAME.matcher(headers);
				if (f.find() && n.find()) {
					file = value;
					row.put("name", n.group(1));
					row.put("FileName", f.group(1));
				} else if (n.find()) {
					row.put(n.group(1), new String(value, StandardCharsets.UTF_8));
				}
			}
			at = next;
		}
		for (String need : new String[] { "Token", "dataGuid", "name" }) {
			if (row.get(need) == null || row.get(need).isEmpty()) {
				return Reply.status(400, "missing " + need);
			}
		}
		if (!md5(file).equalsIgnoreCase(row.get("name"))) {
			return Reply.status(400, "md5 does not match the file");
		}
		row.remove("NULL");
		String path = row.get("FileName");
		String suffix = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.')) : "";
		String served = row.get("name") + suffix;
		row.put("Url", "/Pictures/" + served);
		row.put("size", String.valueOf(file.length));
		final byte[] bytes = file;
		server.add(served, q -> Reply.bytes("image/jpeg", bytes));
		server.data.table("pictures").add(row);
		Map<String, String> sample = server.data.find("samples", "SampleId", row.get("dataGuid"));
		if (sample != null && "3".equals(sample.get("State"))) {
			sample.put("State", "2");
		}
		return Reply.status(200, "OK");
	}

	static String md5(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static int indexOf(byte[] b, byte[] p, int from) {
		outer: for (int i = from; i <= b.length - p.length; i++) {
			for (int j = 0; j < p.length; j++) {
				if (b[i + j] != p[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
