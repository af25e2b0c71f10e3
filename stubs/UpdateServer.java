/*
 * Stand-in for the update server (update.example). GET /js/5/20120515/36.json answers the
 * latest version's version, client, isForce and url, read from stubs/update.properties at each
 * request; GET on the path of that url serves the package file the properties name.
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileReader;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

public class UpdateServer {

	private final File versionFile;

	UpdateServer(File versionFile) {
		this.versionFile = versionFile;
	}

	void handle(HttpExchange ex) throws java.io.IOException {
		Properties p = new Properties();
		try (FileReader r = new FileReader(versionFile)) {
			p.load(r);
		}
		String path = ex.getRequestURI().getPath();
		File pkg = new File(p.getProperty("file"));
		if (path.equals("/js/5/20120515/36.json")) {
			Stubs.send(ex, 200, "application/json", Stubs.json("version", p.getProperty("version"),
					"client", p.getProperty("client"), "isForce", Integer.parseInt(p.getProperty("isForce")),
					"url", p.getProperty("url")));
		} else if (path.equals(URI.create(p.getProperty("url")).getPath()) && pkg.isFile()) {
			Stubs.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(pkg.toPath()));
		} else {
			Stubs.send(ex, 404, "text/plain", "not found");
		}
	}
}
