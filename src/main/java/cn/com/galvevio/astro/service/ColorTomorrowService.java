/*
 * Polls once an hour for tomorrow's fortune for the user's chosen sign and posts that sign's lucky
 * colour as a notification. The first onStartCommand starts one daemon thread running
 * ColorRunnable. On each pass it builds the query URL, checkColor fetches and parses the JSON, and
 * the callback decides whether to notify and records what it showed in shared preferences. The
 * notification, its manager and the tap PendingIntent are built once in onCreate and reused on
 * every pass, and onDestroy interrupts the thread to end polling.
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
 * 明日运势推送到通知栏（颜色）
 * 
 * 
 */
public class ColorTomorrowService extends Service {

	private static final String SERVICE_NAME = "ASTRO_COLOR_SERVICE";
	/**
	 * One hour in milliseconds: 1 × 1000 × 60 × 60 = 3,600,000.
	 */
	private static final long TIME_WAIT = 1 * 1000 * 60 * 60;
	
	/**
	 * Set by the first onStartCommand and never cleared, so later start requests see it non-null
	 * and start no second poller.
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
		// Its own id keeps this notice from replacing the match and update notices. A repeated
		// notify with the same id updates it in place.
		this.notiCode = HomeActivity.COLOR_NOTIFY_CODE;
		this.notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		updateIntent = new Intent(this, HomeActivity.class);
		// With SINGLE_TOP and CLEAR_TOP, tapping the notice brings an existing HomeActivity to the
		// front rather than stacking another copy on top of it.
		updateIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent,
				0);

		this.updateNotification.icon = R.drawable.noti_icon;
		// FLAG_AUTO_CANCEL removes the notice from the bar once the user taps it.
		this.updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
	}

	@Override
	public int onStartCommand(Intent intent, int flags,
			int startId) {
		if (notifyingThread == null) {
			notifyingThread = new Thread(null, new ColorRunnable(),
					SERVICE_NAME);
			notifyingThread.setDaemon(true);
			notifyingThread.start();
		}
		// START_NOT_STICKY means the system does not recreate the service after its process is
		// killed, so polling resumes only when something starts it again.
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

	class ColorRunnable implements Runnable {
		@Override
		public void run() {
			try {
				String warningOpen = AppCenter
						.isWarningOpen(getApplicationContext());
				// The switch is read once, before the loop. An empty value counts as on, and any
				// other value ends the thread without a request. A later change takes effect only
				// in a new thread.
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
						// The sign is read again on every pass, so a newly chosen sign is used
						// from the next hour on.
						params.add(new BasicNameValuePair("constell", selectedAstroName));
						// "tomorrow" selects the next day's fate, which carries the colour shown
						// in the notice.
						params.add(new BasicNameValuePair("datetype", "tomorrow"));
						requestURL = AppUtils.getURLWithParams(requestURL,
								params);

						// 解析数据: a failed check is logged and tried again at the next hour.
						try {
							checkColor(requestURL, callback);
						} catch (Exception ex) {
							Log.e("color service error", "error : " + ex.getMessage());
						}
						
						// Interrupting the sleep (onDestroy) leaves the loop and ends the thread.
						Thread.sleep(TIME_WAIT);// 睡眠
					}
				}
			} catch (Exception ex) {
				// Reached when the sleep is interrupted or a preference read throws. The thread
				// then ends, and because notifyingThread stays set, this service instance starts
				// no replacement.
				Log.e("color service error", "error : " + ex.getMessage());
			}
		}
	}

	/**
	 * Runs on the poller thread, so the callback and the notification update run there as well.
	 * Only a 200 response is parsed; any other status returns without calling the callback. A
	 * failure in the fetch, the parse or the callback is rethrown as one Exception whose message
	 * starts with "check color!".
	 */
	public void checkColor(String requestURL, HttpRequestCallback callback)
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
			throw new Exception("check color!" + ex.getMessage());
		}
	}

	private HttpRequestCallback callback = new HttpRequestCallback() {
		@Override
		public void onDataReturned(UIData uiData) {
			if (uiData != null && uiData.getDataSet() != null) {
				// The cast relies on the details adapter returning an AstroBean as its data set
				// for this request.
				AstroBean astroBean = (AstroBean) uiData.getDataSet();
				String curtday = astroBean.getDayOfInfo();
				// The day taken from the response goes to AppCenter.needNotifyColor, which makes
				// the decision. The history written below records the day and sign that were last
				// posted.
				boolean needNotify = AppCenter.needNotifyColor(
						getApplicationContext(), curtday);
				// 更新通知栏
				if (needNotify) {
					updateNotification.setLatestEventInfo(
							getApplicationContext(), "新浪星座小提示", "别忘记"
									+ astroBean.getConstell() + "明天的开运颜色是"
									+ astroBean.getYanse() + "哦",
							updatePendingIntent);
					// The same notiCode is used each time, so a new colour replaces the earlier
					// notice instead of adding a second one.
					notificationManager.notify(notiCode, updateNotification);
					// The value is the response's day, an underscore, then the sign's display
					// name; a day value D with sign name N gives "D_N".
					String newColorHis = curtday
							+ "_"
							+ AppCenter
									.getSelectedAstroCNName(getApplicationContext());

					// Written only after a notice was posted, so a skipped or failed pass leaves
					// the previous history unchanged.
					SharedPreferenceData.writeStringSp(
							getApplicationContext(),
							R.string.key_warning_color_history, newColorHis);
				}
			}
		}
	};
}
