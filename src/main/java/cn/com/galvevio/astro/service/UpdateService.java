/*
 * Downloads a new app package in the background, shows download progress in a notification and
 * then offers the file for install. onStartCommand takes a VersionInfo from the intent and starts
 * one daemon thread. UpdateRunnable prepares the target file, downloadUpdateFile streams the URL
 * into it while updating the progress notice, and isSignedAsInstalledPackage checks the file
 * against the running app. The outcome goes as a Message to updateHandler, which posts the final
 * notice and stops the service. onCreate must run first, because it sets the file paths,
 * notification and manager that the other methods use.
 */
package cn.com.galvevio.astro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.ui.HomeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * 升级提示
 * 
 */
public class UpdateService extends Service {

	/**
	 * Values of Message.what passed from the download thread to updateHandler.
	 */
	public static final int DOWNLOAD_COMPLETE = 0;
	public static final int DOWNLOAD_FAIL = 1;
	private static final String SERVICE_NAME = "ASTRO_UPGRADE_SERVICE";

	private VersionInfo versionInfo;
	/**
	 * Both files stay null unless external storage is mounted when onCreate runs.
	 */
	private File updateDir = null;
	private File updateFile = null;
	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private int notiCode;
	private Thread notifyingThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		this.notiCode = HomeActivity.UPDATE_NOTIFY_CODE;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(),
					"/sina/sinaAstro/");
			// Fixed file name, so each download overwrites the package from the previous one.
			updateFile = new File(updateDir.getPath(), "sinaAstro.apk");
		}
		this.updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		updateIntent = new Intent(this, HomeActivity.class);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		this.updateNotification.icon = R.drawable.noti_icon;
		this.updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		// The intent must carry a serialized VersionInfo under "versionInfo"; its url drives the
		// download and its version appears in every notice title.
		versionInfo = (VersionInfo) intent.getSerializableExtra("versionInfo");
		if (versionInfo == null) {
			// With no version data nothing is downloaded and the service stops at once.
			stopSelf();
		} else {
			// Only the first start that carries data starts a thread. Later starts just replace
			// versionInfo, which the running download reads for its notice text.
			if (notifyingThread == null) {
				notifyingThread = new Thread(null, new UpdateRunnable(),
						SERVICE_NAME);
				notifyingThread.setDaemon(true);
				notifyingThread.start();
			}
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained once when the runnable is built. Either the success path or the catch sends it,
		 * so it is sent at most once.
		 */
		Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				// An existing file is deleted and recreated so each download starts from an empty
				// file.
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				} else {
					updateFile.delete();
					updateFile.createNewFile();
				}
				long downloadSize = downloadUpdateFile(versionInfo.url,
						updateFile);
				// Only a download that read at least one byte goes on to the signature check and
				// the complete message.
				if (downloadSize > 0) {
					// A package signed differently from the installed app is removed and reported
					// through the catch as a failed download.
					if (!isSignedAsInstalledPackage(updateFile)) {
						updateFile.delete();
						throw new Exception("signature mismatch");
					}
					updateHandler.sendMessage(message);
				}
			} catch (Exception ex) {
				Log.e("upgrade error", "error : " + ex.getMessage());
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Returns true only when the file parses as a package with this app's package name and its set
	 * of signing certificates equals the installed app's set. Comparing HashSets ignores order and
	 * duplicates, and missing data or any exception gives false.
	 */
	private boolean isSignedAsInstalledPackage(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(
					apkFile.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null
					|| !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installedInfo.signatures)));
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Streams downloadUrl into saveFile in 4096-byte chunks and returns the number of bytes
	 * written. It allows 10 s to connect and 20 s per read. A 404 throws before reading. Any
	 * failure is rethrown with a "fail!" prefix after the finally block closes the streams and the
	 * connection.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile)
			throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent",
					"PacificHttpClient");
			// currentSize starts at 0 here, so the whole file is requested and saveFile is opened
			// for overwrite below.
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			httpConnection.connect();
			updateTotalSize = httpConnection.getContentLength();
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail! not found");
			}
			is = httpConnection.getInputStream();
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;

				// The notice shows only when the percentage minus one is above downloadCount,
				// which rises by one per notice, so there is at most one notice per chunk. With
				// 1,000,000 bytes in total, after 20,480 bytes the percentage is 2 and 2 − 1 = 1 >
				// 0, so the notice shows 2% and downloadCount becomes 1. The long product avoids
				// int overflow before the division.
				if ((int) (totalSize * 100 / updateTotalSize) - 1 > downloadCount) {
					downloadCount += 1;
					updateNotification.setLatestEventInfo(this, "新浪星座: "
							+ versionInfo.version,
							"已完成： " + ((int) (totalSize * 100 / updateTotalSize)) + "%", updatePendingIntent);
					updateNotificationManager.notify(notiCode,
							updateNotification);
				}
			}
		} catch (Exception ex) {
			throw new Exception("fail!" + ex.getMessage());
		} finally {
			if (fos != null)
				fos.close();
			if (is != null)
				is.close();
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
		}
		return totalSize;
	}

	/**
	 * Created as a field while the service is constructed, so it runs on the main thread's looper
	 * and the final notices are posted from there.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_COMPLETE:
				// Opens the saved file with the package-archive MIME type. It replaces
				// updatePendingIntent, so tapping the final notice starts the install.
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				updatePendingIntent = PendingIntent.getActivity(
						UpdateService.this, 0, installIntent, 0);

				updateNotification.setLatestEventInfo(UpdateService.this,
						"新浪星座: " + versionInfo.version, "下载完成,点击安装。",
						updatePendingIntent);
				updateNotificationManager.notify(notiCode, updateNotification);

				// The service stops, and the auto-cancel notice stays in the bar until the user
				// taps it.
				stopSelf();
				break;
			case DOWNLOAD_FAIL:
				// The fail notice keeps the current PendingIntent, which opens HomeActivity.
				updateNotification.setLatestEventInfo(UpdateService.this,
						"新浪星座: " + versionInfo.version, "下载失败。",
						updatePendingIntent);
				updateNotificationManager.notify(notiCode, updateNotification);
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

}
