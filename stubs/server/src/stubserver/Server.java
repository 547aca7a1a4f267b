/*
 * Stand-in for the app's web service and picture service (neither can be had here).
 * Plain JDK HTTP server on 127.0.0.1, written from the app's callers: a call is
 * <address>/<MethodName> with its arguments as form or query fields; replies are
 * <string> + HTML-escaped XML + </string>. Seed data: stubs/server/data/*.tsv; state lives
 * in memory for the run. Start: bash stubs/server/run [port]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Server {

	/** One call: the request in, the reply out. */
	public interface Call {
		Reply handle(Request request) throws Exception;
	}

	public final Data data;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private HttpServer http;

	public Server(Data data) {
		this.data = data;
		CoreCalls.register(this);
		MenuCalls.register(this);
		SampleCalls.register(this);
		WitnessCalls.register(this);
		PictureCalls.register(this);
		FoundCalls.register(this);
		LeakCalls.register(this);
	}

	public void add(String name, Call call) {
		calls.put(name, call);
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. */
	public static Server start(int port) throws IOException {
		Server server = new Server(Data.load());
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server::serve);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The address a user types into the app's settings screen. */
	public String address() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			Call call = calls.get(name);
			if (call == null) {
				reply = Reply.status(404, "no such call: " + name);
			} else {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
				reply = call.handle(new Request(this, exchange, body.toByteArray()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8007);
		System.out.println("server on " + server.address() + " (data " + Data.dir() + ")");
	}

	static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}
}
