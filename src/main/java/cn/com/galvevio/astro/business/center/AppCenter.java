/*
 * Static helpers for app updates, notification timing and share images, with settings kept through
 * SharedPreferenceData. For updates, checkNewVersion sends a GET that UpdateUIDataAdapter turns
 * into a VersionInfo. isNewVersion then compares it with the installed version name, while
 * delayVersionUpdate and needNotifyVersionUpdate store and read a "version_deadline" pause.
 * Notification checks build a "day_CNname" key and compare it with the last one stored, then apply
 * isNotifyOntime to the saved day and hour choice. The selected sign is stored with the Chinese
 * name before the underscore and the English name after it.
 */
package cn.com.galvevio.astro.business.center;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.business.adapter.UpdateUIDataAdapter;
import cn.com.galvevio.astro.cache.LocalCacheManager;
import cn.com.galvevio.astro.net.HttpAsyncTask;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.net.HttpSetting;
import cn.com.galvevio.astro.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class AppCenter {
	/**
	 * 检测新版本
	 * @param context 
	 * @param callback 必须实现的传参回调接口
	 */
	public static void checkNewVersion(Context context,HttpRequestCallback callback){
		String baseUrl = "http://update.example/js/5/20120515/36.json?";
		// The value from AppUtils.getIMEI is appended as the guid query parameter to the fixed
		// update URL.
		baseUrl += "guid=" + AppUtils.getIMEI(context);
		
		UpdateUIDataAdapter uiDataAdapter = new UpdateUIDataAdapter();
		
		HttpSetting httpSetting = new HttpSetting();
		httpSetting.setUrl(baseUrl);
		httpSetting.setCallback(callback);
		httpSetting.setFormat(HttpSetting.HttpFormat.JSON);
		httpSetting.setMethod(HttpSetting.HttpMethod.GET);
		httpSetting.setLinkDirectory(false);
		HttpAsyncTask httpTask = new HttpAsyncTask(context, httpSetting, uiDataAdapter);
		httpTask.execute();
	}

	/**
	 * 判断是否需要进行版本更新
	 * @param context
	 * @info 服务器端更新信息
	 * @return
	 */
	public static boolean isNewVersion(Context context,VersionInfo info){
		// Any exception, such as a non-numeric part or a null version string, is swallowed and
		// gives false.
		try{
			String curVersionNum = getAppVersionName(context);
			
			// Equal versions or an empty server version skip the loop and return false.
			if(!"".equals(info.version) && !curVersionNum.equals(info.version)){
				String[] curArray = curVersionNum.split("\\.");
				String[] latestArray = info.version.split("\\.");
				// Parts are compared in order across the server's parts: installed 1.2 against
				// 1.2.1 goes 1=1, 2=2, 1>0, giving true; installed 1.10 against 1.9 stops at 9<10
				// and gives false.
				for(int i =0 ;i < latestArray.length ; i ++){
					int latestValue = Integer.parseInt(latestArray[i]);
					// A part that the installed version lacks counts as 0.
					int curValue  = i < curArray.length ? Integer.parseInt(curArray[i]) : 0;
					if(latestValue > curValue){
						return true;
					}else if(latestValue < curValue){
						return false;
					}
				}
			}
			
		}catch(Exception e){
			
		}
		return false;
	}
	
	/**
	 * 获取当前的应用版本,如 1.0.0
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		// An empty string is returned if the package cannot be found.
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo;
		try {
			pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("setAppGuideFinishFlag", e.getMessage());
		}
		return versionName;
	}
	
	
	
	/**
	 * 推迟版本升级
	 * 
	 * @param newVersionNum
	 *            新版本号
	 */
	public static void delayVersionUpdate(Context mContext, String newVersionNum) {
		// 获取当前时间，并加15天的延迟
		StringBuffer buffer = new StringBuffer(newVersionNum);
		buffer.append("_");
		// 加15天的延迟
		Calendar calendar = Calendar.getInstance();
		long secondMills = calendar.getTimeInMillis();
		// 15 days is 1000*60*60*24*15 = 1,296,000,000 ms, which fits in an int, so the product
		// does not overflow before being added to the long.
		secondMills += (1000) * (60) * (60) * (24) * (15);
		buffer.append(secondMills);
		Log.i("update info", buffer.toString());
		// Stored as "<version>_<deadline ms>", the form needNotifyVersionUpdate splits on the
		// underscore.
		SharedPreferenceData.writeStringSp(mContext,
				R.string.key_version_update_delay, buffer.toString());
	}
	/**
	 * 判断是否需要通知版本更新,是否处于延迟阶段.
	 * 
	 * @param version 版本号
	 * @return
	 */
	public static boolean needNotifyVersionUpdate(Context context,String version) {
		boolean isNeed = true;
		String versionDelay = SharedPreferenceData.getStringSp(context,
				R.string.key_version_update_delay);
		// With no stored delay, notification is always needed.
		if (!versionDelay.equals("")) {
			String[] array = versionDelay.split("_");
			String delayVersion = array[0];
			// 延迟时间和当前需升级的版本号相同
			if (version.equals(delayVersion)) {
				String delayLong = array[1];
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(Long.parseLong(delayLong));
				// 延迟截止时间
				Date delayDate = calendar.getTime();
				Date curDate = new Date();
				// Notification is suppressed only while the same version is pending and the
				// deadline lies ahead; a different server version ignores the delay.
				if (curDate.before(delayDate)) {
					isNeed = false;
				}
			}
		}
		return isNeed;
	}
	
	
	
	
	/**
	 * 是否打开星座运势通知
	 * @param context
	 * @return  已保存的通知开关设置
	 */

	public static String isWarningOpen(Context context) {
		// Returns the raw stored string, not a boolean, so callers must interpret the saved value.
		String data = SharedPreferenceData.getStringSp(context,
				R.string.key_warning_open);
		return data;
	}
	
	
	/**
	 * 获取已存的星座英文名
	 * @param context
	 * @return
	 */
	public static String getSelectedAstroName(Context context){
		String savedAstro = SharedPreferenceData.getStringSp(context,
				R.string.key_astro_selected);
		String name  = "Aries";
		if(savedAstro.equals("")){
			
		}else{
			// Index 1 after splitting on "_" is the English name; empty storage gives Aries.
			name = savedAstro.split("_")[1];
		}
		return name;
		
	}
	
	/**
	 * 获取已存的星座中文名
	 * @param context
	 * @return
	 */
	public static String getSelectedAstroCNName(Context context){
		String savedAstro = SharedPreferenceData.getStringSp(context,
				R.string.key_astro_selected);
		String name  = "白羊座";
		if(savedAstro.equals("")){
			
		}else{
			// Index 0 after splitting on "_" is the Chinese name; empty storage gives the default.
			name = savedAstro.split("_")[0];
		}
		return name;
		
	}
	
	
	/**
	 * 传入当前时间和选择的时间
	 * 判断是否符合通知条件; 
	 * 时间设置规则 :当天属于选中的某几天,且当前小时大于等于选中的小时,进行提醒
	 * @param dayAndTimeStr
	 * @return
	 */
	public static boolean isNotifyOntime(Context context,String dayAndTimeStr){
		boolean needNotify = false;
		Calendar calendar = Calendar.getInstance();
		//当前第几天
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		//当前第几刻
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		//没有设置
		if(dayAndTimeStr.equals("")){
			// With no saved setting, notification is due from 10:00 on any day.
			if(hour >= 10){
				needNotify = true;
			}
		}else{
			//设置了
			String[] array = dayAndTimeStr.split("_");
			boolean isCurDay = false;
			//判断天
			if(array.length != 1){
				for(int i = 0 ; i < array.length -1 ; i++){
					if(day == Integer.parseInt(array[i])){
						isCurDay = true;
						break;
					}
				}
			}else{
				isCurDay = true;
			}
			
			String timeScope = array[array.length -1];
			String[] hourSet = timeScope.split(":");
			// Only the hour before ":" counts, so "09:30" already fires at 9:00.
			int selectedHour = Integer.parseInt(hourSet[0]);
		
			if(isCurDay &&  hour >= selectedHour ){
				
				needNotify = true;
			}
		}
		
		return needNotify;
	}
	
	/**
	 * 判断速配通知条件是否符合;
	 * 1:判断本地保存历史记录是否已经有本次通知推送
	 * 2:判断通知时间设置是否符合
	 * @param context
	 * @param curtday 当前天
	 * @return
	 */
	public static boolean  needNotifySupei(Context context,String curtday){
		boolean needNotify = false;
		String astroName = getSelectedAstroCNName(context);
		String curtStr = curtday+ "_"+ astroName;
		String hisStr = SharedPreferenceData.getStringSp(context, R.string.key_warning_supei_history);
		// History holds the last notified "day_CNname"; a match means this day and sign were
		// already notified, so the time check is skipped.
		if(!hisStr.equals(curtStr)){
			String dayStr = SharedPreferenceData.getStringSp(context, R.string.key_supei_selected);
			needNotify = isNotifyOntime(context, dayStr);
		}
		return needNotify;
	}
	
	
	/**
	 * 判断颜色通知条件是否符合
	 * 1:判断本地保存历史记录是否已经有本次通知推送
	 * 2:判断通知时间设置是否符合
	 * @param context
	 * @param curtday 当前天
	 * @return
	 */
	public static boolean  needNotifyColor(Context context,String curtday){
		boolean needNotify = false;
		String astroName = getSelectedAstroCNName(context);
		String curtStr = curtday+ "_"+ astroName;
		String hisStr = SharedPreferenceData.getStringSp(context, R.string.key_warning_color_history);
		// Same check as needNotifySupei, using the color history and color time setting.
		if(!hisStr.equals(curtStr)){
			String dayStr = SharedPreferenceData.getStringSp(context, R.string.key_color_selected);
			needNotify = isNotifyOntime(context, dayStr);
		}
		
		return needNotify;
	}
	
	
	
	
	/**
	 * 生成微博需要分享的图片
	 * @param context
	 * @param bitmap
	 * @return Uri
	 */
	public static  Uri generateImage(Context context,Bitmap bitmap){
		Uri uri = null;
		// A null bitmap returns a null Uri.
		if(bitmap != null){
			LocalCacheManager lcm = new LocalCacheManager(context);
			FileOutputStream fops = null;
			File destDir = lcm.getDestDir();
			// A fixed file name means each call replaces the previous share image.
			String jpgPath = destDir.getPath() + File.separator
					+ "weibo_share.jpg";

			File jpgfile = new File(jpgPath);

			try {

				// createNewFile returns false if the file exists; that is ignored and the stream
				// truncates the file.
				jpgfile.createNewFile();

				fops = new FileOutputStream(jpgfile);

				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fops);

				fops.flush();
				
				// uri stays null if writing fails, so callers get null on error too.
				uri = Uri.fromFile(jpgfile);

			} catch (IOException e) {

				e.printStackTrace();

			} finally {

				if (fops != null) {

					try {
						fops.close();

					

					} catch (IOException e) {

						e.printStackTrace();

					}

				}

			}
			
		}
		return uri;
		
	}
}
