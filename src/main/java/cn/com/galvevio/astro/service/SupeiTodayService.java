/*
 * Polls once an hour for today's fortune for the user's chosen sign and posts the best-matching
 * sign as a notification. The first onStartCommand starts a single daemon thread running
 * SupeiRunnable. On each pass it builds the query URL, checkSupei fetches and parses the JSON, and
 * the callback decides whether to notify and stores what it showed in shared preferences. onCreate
 * prepares the notification, its manager and the tap PendingIntent once for all passes, and
 * onDestroy interrupts the thread so the loop ends.
 */
package cn.com.galvevio.astro.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.AstroBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.adapter.AstroDetailsUIDataAdapter;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.net.HttpResponseInfo;
import cn.com.galvevio.astro.net.SinaHttpUtils;
import cn.com.galvevio.astro.ui.HomeActivity;
import cn.com.galvevio.astro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 速配到通知栏
 * 
 */
public class SupeiTodayService extends Service {

	private static final String SERVICE_NAME = "ASTRO_SUPEI_SERVICE";
	/**
	 * One hour in milliseconds: 1 × 1000 × 60 × 60 = 3,600,000.
	 */
	private static final long TIME_WAIT = 1 * 1000 * 60 * 60;
	
	/**
	 * Assigned on the first start and never reset, which keeps repeated start requests from
	 * launching more pollers.
	 */
	private Thread notifyingThread;
	private NotificationManager notificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	private int notiCode;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Its own id keeps this notice apart from the colour and update notices. Notifying again
		// replaces the previous match notice.
		this.notiCode = HomeActivity.SUPEI_NOTIFY_CODE;
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		updateIntent = new Intent(this, HomeActivity.class);
		// SINGLE_TOP with CLEAR_TOP makes a tap reuse a running HomeActivity instead of opening
		// another one above it.
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		this.updateNotification.icon = R.drawable.noti_icon;
		// The notice is dismissed automatically when tapped.
		this.updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		if (notifyingThread == null) {
			notifyingThread = new Thread(null, new SupeiRunnable(),
					SERVICE_NAME);
			notifyingThread.setDaemon(true);
			notifyingThread.start();
		}
		// Not sticky, so the service is not brought back after its process is killed; polling
		// restarts only on a new start call.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Stops the polling thread with the service.
		if (notifyingThread != null) {
			notifyingThread.interrupt();
		}
		super.onDestroy();
	}

	class SupeiRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String warningOpen = AppCenter
						.isWarningOpen(getApplicationContext());
				// Checked once before looping. An empty value is treated as on, and anything other
				// than "on" lets the thread finish at once. Toggling the setting later has no
				// effect on a running thread.
				if ("".equals(warningOpen) || ("on").equals(warningOpen)) {
					// 线程睡眠1个小时
					while (true) {
						// 请求服务器
						String selectedAstroName = AppCenter
								.getSelectedAstroName(getApplicationContext());
						String requestURL = "http://platform.astro.example/vip_astro/yunshi?s=astro&a=get_fate&format=json";
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
						params.add(new BasicNameValuePair("auth_value", "0123456789012345"));
						params.add(new BasicNameValuePair("auth_type", "uuid"));
						// The chosen sign is fetched fresh each pass, so switching signs is picked
						// up within the hour.
						params.add(new BasicNameValuePair("constell", selectedAstroName));
						// "today" requests the current day's fate, which holds the matching sign.
						params.add(new BasicNameValuePair("datetype", "today"));
						requestURL = AppUtils.getURLWithParams(requestURL,
								params);

						// 解析数据: a failed check is logged and tried again at the next hour.
						try {
							checkSupei(requestURL, callback);
						} catch (Exception ex) {
							Log.e("supei service error", "error : " + ex.getMessage());
						}
						
						// Interrupting the sleep (onDestroy) leaves the loop and ends the thread.
						Thread.sleep(TIME_WAIT);// 睡眠
					}
				}
			} catch (Exception ex) {
				// An interrupted sleep or a throwing preference read lands here and ends the
				// thread. notifyingThread stays non-null, so this instance will not start polling
				// again.
				Log.e("supei service error", "error : " + ex.getMessage());
			}
		}
	}

	/**
	 * Called on the poller thread, which is also where the callback posts the notice. A non-200
	 * status is ignored silently. Network, parse and callback failures are all rethrown as an
	 * Exception whose message begins with "check supei!".
	 */
	public void checkSupei(String requestURL, HttpRequestCallback callback)
			throws Exception {
		try {
			HttpResponseInfo responseInfo = SinaHttpUtils
					.httpGet(null, requestURL);
			if (responseInfo.getStatusCode() == HttpStatus.SC_OK) {
				String rawJson = responseInfo.getJson();
				AstroDetailsUIDataAdapter adapter = new AstroDetailsUIDataAdapter();
				UIData data = adapter.parseRawDataToUIData(rawJson);
				callback.onDataReturned(data);
			}
		} catch (Exception ex) {
			throw new Exception("check supei!" + ex.getMessage());
		}
	}

	private HttpRequestCallback callback = new HttpRequestCallback() {
		@Override
		public void onDataReturned(UIData uiData) {
			if (uiData != null && uiData.getDataSet() != null) {
				// Assumes the adapter's data set is an AstroBean for this response.
				AstroBean astroBean = (AstroBean) uiData.getDataSet();
				String curtday = astroBean.getDayOfInfo();
				// AppCenter.needNotifySupei receives the response's day and decides whether to
				// post. The key written below holds the day and sign posted last.
				boolean needNotify = AppCenter.needNotifySupei(
						getApplicationContext(), curtday);
				// 更新通知栏
				if (needNotify) {
					updateNotification.setLatestEventInfo(
							getApplicationContext(), "新浪星座小提示",
							astroBean.getConstell() + "今日的速配星座是"
									+ astroBean.getSupei(), updatePendingIntent);
					// Reusing notiCode overwrites the earlier match notice rather than stacking a
					// new one.
					notificationManager.notify(notiCode, updateNotification);
					// Built as day, underscore, then the sign's display name, so day D and sign N
					// give "D_N".
					String newSupeiHis = curtday
							+ "_"
							+ AppCenter
									.getSelectedAstroCNName(getApplicationContext());

					// Saved only when a notice was actually shown; skipped or failed passes keep
					// the old value.
					SharedPreferenceData.writeStringSp(
							getApplicationContext(),
							R.string.key_warning_supei_history, newSupeiHis);
				}
			}
		}
	};
}
