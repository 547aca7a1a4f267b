/*
 * Stand-in web service (see Server): the seed tables of stubs/server/data/*.tsv (a header row,
 * then tab-separated rows; "\n" in a cell is a line break), held and changed in memory.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Data {
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	/** token -> user row */
	private final Map<String, Map<String, String>> sessions = new HashMap<String, Map<String, String>>();

	/** The seed folder: system property stubserver.data, else stubs/server/data. */
	public static File dir() {
		return new File(System.getProperty("stubserver.data", "stubs/server/data"));
	}

	public static Data load() throws IOException {
		Data data = new Data();
		data.reset();
		return data;
	}

	/** Drops all state of the run (tables and sessions) and reads the seed again. */
	public synchronized void reset() throws IOException {
		File[] files = dir().listFiles();
		if (files == null) {
			throw new IOException("no seed data in " + dir().getAbsolutePath());
		}
		tables.clear();
		sessions.clear();
		for (File f : files) {
			if (f.getName().endsWith(".tsv")) {
				tables.put(f.getName().replace(".tsv", ""), read(f));
			}
		}
	}

	private static List<Map<String, String>> read(File f) throws IOException {
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] head = lines.get(0).split("\t", -1);
		for (int i = 1; i < lines.size(); i++) {
			if (lines.get(i).isEmpty()) {
				continue;
			}
			String[] cells = lines.get(i).split("\t", -1);
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int c = 0; c < head.length; c++) {
				row.put(head[c], c < cells.length ? cells[c].replace("\\n", "\n") : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** The live rows of a table (an unknown table is created empty); callers may add and remove. */
	public synchronized List<Map<String, String>> table(String name) {
		List<Map<String, String>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, String>>();
			tables.put(name, t);
		}
		return t;
	}

	/** Rows whose column equals the value. */
	public List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : table(table)) {
			if (value.equals(row.get(column))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose column equals the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized String newSession(Map<String, String> user) {
		String token = java.util.UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		return token;
	}

	public synchronized Map<String, String> userByToken(String token) {
		return sessions.get(token);
	}
}
