/*
 * Stand-in for the app's backend server (HTTP on 127.0.0.1:8456, context /hellobaby), which
 * cannot be had here. JDK only. State lives in memory; seed content comes from seed.txt.
 * Each part of the app registers its endpoints from its own *Endpoints class (called in main).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HelloServer {
	public static final String CONTEXT = "/hellobaby";

	public interface Endpoint {
		void handle(Req req) throws IOException;
	}

	/** path below /hellobaby (e.g. "/appGuest/getSoftInfo.do") -> endpoint */
	public static final Map<String, Endpoint> ROUTES = new ConcurrentHashMap<>();
	/** seed lines by section: a line "section|a|b" gives SEED.get("section") -> {"a","b"} */
	public static final Map<String, List<String[]>> SEED = new HashMap<>();
	/** files stored by uploads, by path below /hellobaby; served by GET */
	public static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
	/** session cookie value -> user id */
	public static final Map<String, Integer> SESSIONS = new ConcurrentHashMap<>();
	public static final AtomicInteger IDS = new AtomicInteger(100);

	public static class Req {
		public HttpExchange ex;
		public String path;
		public Map<String, String> form = new LinkedHashMap<>();
		public Map<String, byte[]> files = new LinkedHashMap<>();
		public Map<String, String> fileNames = new LinkedHashMap<>();

		public String get(String name) {
			return form.get(name);
		}

		public int getInt(String name, int def) {
			try {
				return Integer.parseInt(form.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** user id of the session cookie, or of the form's id / userId field, or -1 */
		public int userId() {
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String part : cookie.split(";")) {
					String[] kv = part.trim().split("=", 2);
					if (kv.length == 2 && kv[0].equals("JSESSIONID") && SESSIONS.containsKey(kv[1])) {
						return SESSIONS.get(kv[1]);
					}
				}
			}
			int id = getInt("userId", -1);
			return id != -1 ? id : getInt("id", -1);
		}

		/** opens a session for the user and sets its cookie on the answer */
		public void login(int userId) {
			String sid = UUID.randomUUID().toString().replace("-", "");
			SESSIONS.put(sid, userId);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=" + CONTEXT);
		}

		public void json(Object body) throws IOException {
			send(200, "application/json;charset=UTF-8", toJson(body).getBytes(StandardCharsets.UTF_8));
		}

		/** {"statusCode":code,"message":message, extra key/value pairs...} */
		public void answer(int code, String message, Object... extra) throws IOException {
			json(map(concat(new Object[] { "statusCode", code, "message", message }, extra)));
		}

		public void html(String body) throws IOException {
			send(200, "text/html;charset=UTF-8", ("<html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
		}

		public void send(int code, String type, byte[] body) throws IOException {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	static Object[] concat(Object[] a, Object[] b) {
		Object[] r = new Object[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** map("k1", v1, "k2", v2, ...) keeping the order */
	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	public static List<String[]> seed(String section) {
		List<String[]> rows = SEED.get(section);
		return rows == null ? new ArrayList<String[]>() : rows;
	}

	public static String toJson(Object o) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, o);
		return sb.toString();
	}

	static void writeJson(StringBuilder sb, Object o) {
		if (o == null) {
			sb.append("null");
		} else if (o instanceof Number || o instanceof Boolean) {
			sb.append(o);
		} else if (o instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof Collection) {
			sb.append('[');
			boolean first = true;
			for (Object e : (Collection<?>) o) {
				if (!first) sb.append(',');
				first = false;
				writeJson(sb, e);
			}
			sb.append(']');
		} else {
			String s = o.toString();
			sb.append('"');
			for (char c : s.toCharArray()) {
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
					else sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	static void parseForm(String body, Map<String, String> form) {
		if (body == null || body.isEmpty()) return;
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
	}

	static void parseMultipart(byte[] body, String boundary, Req req) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2; // CRLF
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0) break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headerEnd + 4);
			if (next < 0) break;
			byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
			String name = attr(headers, "name");
			String fileName = attr(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					req.files.put(name, content);
					req.fileNames.put(name, fileName);
				} else {
					req.form.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	static String attr(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] pat, int from) {
		outer: for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	/** stores an uploaded file under /upload/... and gives the path below /hellobaby */
	public static String store(String fileName, byte[] data) {
		String name = fileName == null ? "file" : new File(fileName).getName();
		String path = "/upload/" + IDS.incrementAndGet() + "_" + name;
		FILES.put(path, data);
		return path;
	}

	static void handle(HttpExchange ex) throws IOException {
		Req req = new Req();
		req.ex = ex;
		try {
			String full = ex.getRequestURI().getPath();
			req.path = full.startsWith(CONTEXT) ? full.substring(CONTEXT.length()) : full;
			parseForm(ex.getRequestURI().getRawQuery(), req.form);
			byte[] body;
			try (InputStream in = ex.getRequestBody()) {
				body = in.readAllBytes();
			}
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/")) {
				parseMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), req);
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), req.form);
			}
			System.out.println("HelloServer: " + ex.getRequestMethod() + " " + req.path + " " + req.form.keySet() + req.files.keySet());
			Endpoint endpoint = ROUTES.get(req.path);
			if (endpoint != null) {
				endpoint.handle(req);
			} else if (FILES.containsKey(req.path)) {
				req.send(200, "application/octet-stream", FILES.get(req.path));
			} else {
				req.send(404, "text/plain", ("no " + req.path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				req.send(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void readSeed(File file) throws IOException {
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] cells = line.split("\\|", -1);
			SEED.computeIfAbsent(cells[0], k -> new ArrayList<>()).add(java.util.Arrays.copyOfRange(cells, 1, cells.length));
		}
	}

	public static void main(String[] args) throws Exception {
		readSeed(new File(args.length > 0 ? args[0] : "stubs/server/seed.txt"));
		StartEndpoints.register();
		AccountEndpoints.register();
		TimelineEndpoints.register();
		PhotoEndpoints.register();
		PregnancyEndpoints.register();
		PostEndpoints.register();
		MessageEndpoints.register();
		PushServer.register();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8456), 50);
		server.createContext("/", HelloServer::handle);
		server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
		server.start();
		System.out.println("HelloServer: listening on 127.0.0.1:8456" + CONTEXT);
	}
}
