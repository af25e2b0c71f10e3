/*
 * Stand-in for the log server (platform.portal.example, POST /general/upload_mobile_log).
 * Stores the posted form's log under its file_name in RUN_DIR/logs, and answers
 * result.status.code 0; an empty log is refused with a non-zero code.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class LogServer {

	private final File dir;

	LogServer(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().equals("/general/upload_mobile_log")) {
			Stubs.send(ex, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> form = Stubs.parseQuery(new String(Stubs.readBody(ex), StandardCharsets.UTF_8));
		String log = form.getOrDefault("log", "");
		String name = form.getOrDefault("file_name", "").replaceAll("[^A-Za-z0-9_-]", "_");
		if (log.isEmpty()) {
			Stubs.send(ex, 200, "application/json", Stubs.result(1, "log is empty", null));
			return;
		}
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".log"), true)) {
			out.write(log.getBytes(StandardCharsets.UTF_8));
		}
		Stubs.send(ex, 200, "application/json", Stubs.result(0, "ok", null));
	}
}
