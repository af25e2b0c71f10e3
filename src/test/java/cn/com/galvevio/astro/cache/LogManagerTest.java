/*
 * Tests the app's file log on simulated external storage. Opening pages appends one line each
 * under a shared session id. A file grown past 30 KiB is uploaded to the stub server and then
 * emptied, while a failed upload leaves it in place. Repeated writes must not pile up open
 * descriptors, and with no usable storage nothing is written. Each test starts with storage
 * mounted and the LogManager singleton cleared, so no session id or singleton state carries over
 * between tests.
 */
package cn.com.galvevio.astro.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.sun.management.UnixOperatingSystemMXBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.ui.WeiboLoginActivity;
import cn.com.galvevio.astro.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

	/**
	 * The log file LogManager writes to; it is rebuilt in each setup because the storage directory
	 * is the simulated one.
	 */
	private File log;

	@Before
	public void newSessionWithStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears LogManager's private static logManager field by reflection, so the next write
		// builds a new instance and therefore starts a new session; if the field name does not
		// match, getDeclaredField throws NoSuchFieldException.
		Field instance = LogManager.class.getDeclaredField("logManager");
		instance.setAccessible(true);
		instance.set(null, null);
		log = new File(Environment.getExternalStorageDirectory(), "sina/sinaAstro/log/sina_astro_log.txt");
	}

	private void fillPastLimit() {
		// Appends lines until the file is larger than 30 * 1024 = 30720 bytes; the later size
		// checks rely on this strict greater-than.
		while (log.length() <= 30 * 1024) {
			AppUtils.writeLog(RuntimeEnvironment.getApplication(), "Week");
		}
	}

	@Test
	public void pagesWriteOneLineEachInOneSessionAndAFullFileIsUploadedThenEmptied() throws Exception {
		// Two setups of the login activity in one session must give exactly two lines that share
		// one sid.
		Robolectric.buildActivity(WeiboLoginActivity.class).setup();
		Robolectric.buildActivity(WeiboLoginActivity.class).setup();
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		// Keeps only the token between " sid:" and the next whitespace, so a line "... sid:abc123
		// funid:..." yields abc123; a line without that token comes back whole and the next check
		// fails.
		String sid = lines.get(0).replaceAll(".* sid:(\\S+) .*", "$1");
		assertTrue(lines.get(0).contains("funid:weibo_login_page") && lines.get(1).contains(" sid:" + sid + " "));

		fillPastLimit();
		// An emptied file marks a finished upload; the stub then holds the content as
		// logs/<sid>.log under StubServers.RUN.
		StubServers.await(() -> log.length() == 0);
		String uploaded = new String(Files.readAllBytes(new File(StubServers.RUN, "logs/" + sid + ".log").toPath()));
		// The uploaded body is larger than the 30720-byte limit and still contains the page lines
		// written before the filler, so the whole file was sent and not only its tail.
		assertTrue(uploaded.length() > 30 * 1024 && uploaded.contains("funid:weibo_login_page"));
	}

	@Test
	public void aFailedUploadKeepsTheFile() throws Exception {
		// With the network cut, crossing the limit must neither reach the upload endpoint nor
		// clear the file.
		StubServers.withoutNetwork(() -> {
			fillPastLimit();
			int before = StubServers.requests("upload_mobile_log");
			// There is no completion to wait on when nothing should happen, so the test gives any
			// background upload 1.5 seconds before counting requests.
			long end = System.currentTimeMillis() + 1500;
			StubServers.await(() -> System.currentTimeMillis() > end);
			assertEquals(before, StubServers.requests("upload_mobile_log"));
			assertTrue(log.length() > 30 * 1024);
		});
	}

	@Test
	public void writingLinesLeavesNoFileOpen() {
		// The cast to com.sun's UnixOperatingSystemMXBean works only on Unix-like JVMs; elsewhere
		// it throws ClassCastException.
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
		// One write comes before the baseline, so descriptors opened once by the first write are
		// not counted as growth.
		AppUtils.writeLog(RuntimeEnvironment.getApplication(), "Week");
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 100; i++) {
			AppUtils.writeLog(RuntimeEnvironment.getApplication(), "Week");
		}
		// A leak of one descriptor per write would add 100; the margin of 50 allows for unrelated
		// descriptors the runtime opens meanwhile.
		assertTrue(os.getOpenFileDescriptorCount() < open + 50);
	}

	@Test
	public void withoutExternalStorageAPageOpensAndWritesNoLine() {
		// Points external storage at a directory that does not exist; the activity must still open
		// and no log file may appear at the original path.
		ShadowEnvironment.setExternalStorageDirectory(new File(log.getParentFile(), "absent").toPath());
		Robolectric.buildActivity(WeiboLoginActivity.class).setup();
		assertFalse(log.exists());
	}
}
