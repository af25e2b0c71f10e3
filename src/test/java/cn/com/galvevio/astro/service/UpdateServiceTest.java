/*
 * Runs UpdateService against the stub download server and checks three results: the notice under
 * id 110, the package saved on external storage, and the install intent. Setup gives the installed
 * app a fixed signature. Each test registers the signature that the downloaded archive reports, so
 * the service's comparison of the two decides between offering the install and reporting failure.
 */
package cn.com.galvevio.astro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import cn.com.galvevio.astro.StubServers;
import cn.com.galvevio.astro.bean.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private File apk;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apk = new File(Environment.getExternalStorageDirectory(), "sina/sinaAstro/sinaAstro.apk");
		// Gives the installed package a known signature to compare the downloaded archive against.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0a0b0c") };
	}

	/** Runs UpdateService for the version and returns its last notification's text. */
	private String update(String url) {
		VersionInfo info = new VersionInfo();
		info.version = "2.0.0";
		info.url = url;
		notifications.cancelAll();
		Robolectric.buildService(UpdateService.class, new Intent(app, UpdateService.class).putExtra("versionInfo", info))
				.create().startCommand(0, 1);
		// Waits for a notice whose text begins with the prefix shared by the success and failure
		// texts, so progress notices posted earlier are skipped.
		StubServers.await(() -> shadowOf(notifications).getNotification(110) != null
				&& shadowOf(notifications).getNotification(110).extras.getCharSequence(Notification.EXTRA_TEXT)
						.toString().startsWith("下载"));
		return shadowOf(notifications).getNotification(110).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void archiveSignedWith(String signature) {
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { new Signature(signature) };
		// Registers the archive info that the package manager returns for the apk path, which is
		// where the service saves the download.
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
	}

	@Test
	public void offersTheInstallOnlyForAPackageSignedAsTheInstalledApp() {
		String url = "http://update.example/download/astro-2.0.0.apk";
		archiveSignedWith("0a0b0c");
		assertEquals("下载完成,点击安装。", update(url));
		// The saved file has the same length as target/resources.ap_, the body the stub serves for
		// this URL.
		assertEquals(new File("target/resources.ap_").length(), apk.length());
		Intent install = shadowOf(shadowOf(notifications).getNotification(110).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The same download reporting a different signature ends in failure, and the saved file is
		// removed.
		archiveSignedWith("0d0e0f");
		assertEquals("下载失败。", update(url));
		assertFalse(apk.exists());
	}

	@Test
	public void unsignedOrMissingPackageFails() {
		// With no archive info registered, no signature can be read from the package and the
		// service fails; a URL the stub does not serve fails the same way.
		assertEquals("下载失败。", update("http://update.example/download/astro-2.0.0.apk"));
		assertEquals("下载失败。", update("http://update.example/download/missing.apk"));
	}
}
