/*
 * Stand-in for the microblog API (api.weibo.com, HTTPS), a sign-in service, so kept plain:
 * POST /oauth2/access_token checks a user and password from stubs/weibo-users.txt and issues a
 * token; GET /2/users/show.json answers the profile for a valid token (error_code 20003 for an
 * account without a microblog); POST /2/statuses/upload.json stores the text and picture of a
 * valid token's multipart form in RUN_DIR/weibo and answers the new status. Errors come as JSON
 * with HTTP 400, as the real API sends them.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class Microblog {

	private final File usersFile;
	private final File store;
	private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
	private final AtomicLong statusIds = new AtomicLong(3400000000L);

	Microblog(File usersFile, File store) {
		this.usersFile = usersFile;
		this.store = store;
		store.mkdirs();
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/oauth2/access_token")) {
			login(ex, Stubs.parseQuery(new String(Stubs.readBody(ex), StandardCharsets.UTF_8)));
			return;
		}
		String[] user;
		if (path.equals("/2/users/show.json")) {
			user = tokens.get(Stubs.parseQuery(ex.getRequestURI().getRawQuery()).getOrDefault("access_token", ""));
			if (user == null) {
				error(ex, 21332, "invalid_access_token");
			} else if (!user[4].equals("yes")) {
				error(ex, 20003, "User does not exists");
			} else {
				Stubs.send(ex, 200, "application/json", profile(user));
			}
		} else if (path.equals("/2/statuses/upload.json") && ex.getRequestMethod().equals("POST")) {
			upload(ex);
		} else {
			error(ex, 10014, "request api not found");
		}
	}

	private void login(HttpExchange ex, Map<String, String> form) throws java.io.IOException {
		for (String line : Files.readAllLines(usersFile.toPath())) {
			String[] user = line.split(":");
			if (line.startsWith("#") || user.length < 5 || !user[0].equals(form.get("username"))) {
				continue;
			}
			if (!user[1].equals(form.get("password"))) {
				error(ex, 21325, "invalid_grant");
				return;
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, user);
			Stubs.send(ex, 200, "application/json",
					Stubs.json("access_token", token, "expires_in", 86400, "remind_in", "86400", "uid", user[2]));
			return;
		}
		error(ex, 21302, "username or password error");
	}

	private void upload(HttpExchange ex) throws java.io.IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, byte[]> form = parseMultipart(Stubs.readBody(ex), type.substring(type.indexOf("boundary=") + 9));
		String[] user = tokens.get(text(form.get("access_token")));
		String status = text(form.get("status"));
		if (user == null) {
			error(ex, 21332, "invalid_access_token");
		} else if (status.isEmpty() || form.get("pic") == null || form.get("pic").length == 0) {
			error(ex, 10008, "param error: status and pic are required");
		} else {
			long id = statusIds.incrementAndGet();
			Files.write(new File(store, id + ".txt").toPath(), status.getBytes(StandardCharsets.UTF_8));
			Files.write(new File(store, id + ".jpg").toPath(), form.get("pic"));
			Stubs.send(ex, 200, "application/json", Stubs.json("id", id, "text", status,
					"original_pic", "https://api.weibo.com/pic/" + id + ".jpg", "user", new Stubs.Raw(profile(user))));
		}
	}

	private static String profile(String[] user) {
		return Stubs.json("id", Long.parseLong(user[2]), "name", user[0], "screen_name", user[3],
				"description", user[3] + "的微博", "profile_image_url", "https://api.weibo.com/avatar/" + user[2] + ".jpg");
	}

	private static void error(HttpExchange ex, int code, String error) throws java.io.IOException {
		Stubs.send(ex, 400, "application/json", Stubs.json("error", error, "error_code", code,
				"error_description", error, "request", ex.getRequestURI().getPath()));
	}

	private static String text(byte[] value) {
		return value == null ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/** The parts of a multipart/form-data body by name. */
	static Map<String, byte[]> parseMultipart(byte[] body, String boundary) {
		Map<String, byte[]> parts = new HashMap<>();
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			int nameAt = part.indexOf("name=\"");
			if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
				continue;
			}
			String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
			String value = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			parts.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}
}
