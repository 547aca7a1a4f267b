/* Stand-in web service (see Server): one call's fields, decoded once. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
	public final Server server;
	public final HttpExchange exchange;
	public final byte[] body;
	/** Fields as sent, still percent-encoded. */
	private final Map<String, String> raw = new LinkedHashMap<String, String>();

	Request(Server server, HttpExchange exchange, byte[] body) {
		this.server = server;
		this.exchange = exchange;
		this.body = body;
		split(exchange.getRequestURI().getRawQuery());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			split(Server.utf8(body));
		}
	}

	private void split(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				raw.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
	}

	/** The field, percent-decoded once as UTF-8; "" when absent. */
	public String get(String name) {
		return get(name, StandardCharsets.UTF_8);
	}

	/** The field, percent-decoded once in the given charset (the app sends sample data as GB2312). */
	public String get(String name, Charset charset) {
		String value = raw.get(name);
		return value == null ? "" : decode(value, charset);
	}

	public boolean has(String name) {
		return raw.containsKey(name);
	}

	/** Percent-decoding ('+' is a space) that keeps bytes that were sent unencoded. */
	static String decode(String s, Charset charset) {
		byte[] in = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean encoded = false;
		for (int i = 0; i < in.length; i++) {
			if (in[i] == '%' && i + 2 < in.length && hex(in[i + 1]) >= 0 && hex(in[i + 2]) >= 0) {
				out.write(hex(in[i + 1]) * 16 + hex(in[i + 2]));
				i += 2;
				encoded = true;
			} else if (in[i] == '+') {
				out.write(' ');
			} else {
				out.write(in[i]);
			}
		}
		byte[] b = out.toByteArray();
		// Text that carried raw (unencoded) characters stays UTF-8.
		return new String(b, encoded && isAscii(in) ? charset : StandardCharsets.UTF_8);
	}

	private static boolean isAscii(byte[] b) {
		for (byte x : b) {
			if (x < 0) {
				return false;
			}
		}
		return true;
	}

	private static int hex(byte c) {
		return Character.digit(c, 16);
	}

	/** The user the token field names, or null. */
	public Map<String, String> user() {
		return server.data.userByToken(get("token"));
	}
}
