package cn.com.galvevio.astro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

/** Test helpers around the stand-ins of stubs/ (started by stubs/start before the tests). */
public final class StubServers {

	public static final File RUN = new File(System.getProperty("stubs.run"));
	private static final File HOSTS = new File(System.getProperty("jdk.net.hosts.file"));

	/** Runs the main looper until the condition holds, the app's AsyncTasks working meanwhile. */
	public static void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** How many requests whose line in requests.log holds the text have reached the stand-ins. */
	public static int requests(String text) {
		try {
			return (int) Files.readAllLines(new File(RUN, "requests.log").toPath()).stream()
					.filter(l -> l.contains(text)).count();
		} catch (Exception e) {
			return 0;
		}
	}

	/** Waits until one more request holding the text reached the stand-ins, and for its answer. */
	public static void awaitRequest(String text, int before) {
		await(() -> requests(text) > before);
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
	}

	public static JSONObject getJson(String url) throws Exception {
		try (InputStream is = new URL(url).openStream()) {
			return new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Runs the body with the stand-ins' host names pointed at an address where nothing listens, as
	 * without a network (an unknown name would stay cached as unknown for a while).
	 */
	public static void withoutNetwork(Runnable body) throws Exception {
		byte[] hosts = Files.readAllBytes(HOSTS.toPath());
		Files.write(HOSTS.toPath(), new String(hosts, StandardCharsets.UTF_8)
				.replace("127.0.0.1 localhost ", "127.0.0.1 localhost\n127.0.0.2 ").getBytes(StandardCharsets.UTF_8));
		try {
			body.run();
		} finally {
			Files.write(HOSTS.toPath(), hosts);
		}
	}
}
