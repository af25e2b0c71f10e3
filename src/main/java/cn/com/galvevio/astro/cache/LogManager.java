/*
 * Appends one usage line per writeLog call to a text file in a log directory on external storage,
 * and uploads the file as a form POST once it grows past the size limit. Each line carries a
 * function id along with the session id, device id, OS version and app version. getInstance builds
 * a single manager: its constructor picks the storage directory, and init fills the identity
 * fields that every line repeats. writeLog is the entry point and creates the file only when
 * external storage is mounted. uploadLogFile runs LogUploadTask in the background, and its
 * callback empties the file only when the server reports success.
 */
package cn.com.galvevio.astro.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.com.galvevio.astro.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LogManager {

	/**
	 * Created lazily by getInstance; the context passed on that first call is the one kept for the
	 * life of the process.
	 */
	private static LogManager logManager;
	/**
	 * Compared with the file length in bytes using a strict greater-than, so a file of exactly
	 * 30720 bytes is not yet full.
	 */
	private static long FILE_SIZE_LIMIT = 30 * 1024; //log文件大小限制30K
	/**
	 * 2*24*60*60*1000 = 172,800,000 ms. It is computed in int arithmetic, which fits below 2^31
	 * before being widened to long.
	 */
	private static long TIME_EXPIRED = 2 * 24 * 60 * 60 * 1000; //2天
	
	
	private static String LOG_FILE_NAME = "sina_astro_log.txt";
	
	private File destDir;
	/**
	 * Set only when external storage exists at construction; otherwise it stays null and
	 * isLogFileExists reports no file.
	 */
	private File logDir;
	/**
	 * Records which directory the constructor chose; isSDReady treats only the sdcard case as
	 * writable.
	 */
	private StoreDirType storeDirType;
	
	private Context context;
	
	private String sid; //唯一id：用来标示用户一次登录到退出的session
	private String uuid; //IMEI码：手机唯一识别码
	private String osver; //手机安装的操作系统版本号
	private String appver; //客户端版本号
	/**
	 * Sent as the app_key query parameter of the upload URL.
	 */
	private String appkey = "YOUR_APP_KEY"; // 客户端appkey,区分日志来源产品
	/**
	 * Set true whenever an upload task reports back, whether or not the upload succeeded.
	 */
	boolean finish = false;
	/**
	 * 构造函数
	 * @param context
	 */
	private LogManager(Context context){
		
		this.context = context;
		
		// Builds the app directory and its log subdirectory under external storage; the mkdirs
		// results are not checked.
		File sdDir = Environment.getExternalStorageDirectory();
		if(sdDir.exists()){
			
			File entDir = new File(sdDir.getPath() + File.separator + "sina"
					+ File.separator + "sinaAstro");
			if (!entDir.exists() || !entDir.isDirectory()) {
				entDir.mkdirs();
			}
			
			logDir = new File(entDir.getPath() + File.separator + "log");
			if (!logDir.exists() || !logDir.isDirectory()) {
				logDir.mkdirs();
			}
			
			destDir = entDir;
			storeDirType = StoreDirType.sdcard;
			
		}else{
			// Fallback when external storage is absent: logDir is left null, so writeLog never
			// creates a log file here.
			destDir = context.getCacheDir();
			storeDirType = StoreDirType.cachedir;
		}
		
		//初始化各个参数
		init();
	}
	
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static LogManager getInstance(Context context){
		
		return logManager != null ? logManager : (logManager = new LogManager(context));
	}
	
	/**
	 * initUUID must run before initSID because the session id hashes the current time together
	 * with uuid.
	 */
	private void init() {
		
		initUUID();
		initSID();
		initOSVer();
		initAppVer();
	}

	/**
	 * 初始化手机上安装的客户端版本号
	 */
	private void initAppVer() {
		
		// Stays empty when the package lookup fails, so log lines then show an empty appver.
		String appVersion = "";
		PackageManager manager = context.getPackageManager();
		PackageInfo info;
		try {
			info = manager.getPackageInfo(context.getPackageName(), 0);
			appVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("setAppGuideFinishFlag", e.getMessage());
		}
		
		appver = appVersion;
	}

	/**
	 * 初始化手机操作系统版本号
	 */
	private void initOSVer() {
		
		osver = Build.VERSION.RELEASE;
	}

	/**
	 * 初始化设备id
	 */
	private void initUUID() {      
	
	    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // getDeviceId returns null when no id is available; string concatenation then writes
	    // "null" into the sid input and into every log line.
	    uuid = tm.getDeviceId();
	}

	/**
	 * 初始化sessionid
	 */
	private void initSID(){
		
		// Hashes the current millis followed by uuid and keeps the first 15 characters. For
		// example, millis 1000 and uuid "abc" hash the string "1000abc". The value is fixed for
		// the instance, so it is constant for the process.
		sid = MD5.EncoderByMD5( Calendar.getInstance().getTimeInMillis() + uuid).substring(0, 15);
	}
	
	/**
	 * Re-checks the mount state on each call, because storage present at construction may have
	 * been unmounted since.
	 */
	public boolean isSDReady() {
		
		boolean isSDReady = false;
		if(storeDirType == StoreDirType.sdcard){
			//SD卡存在，且被安装
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
				isSDReady = true;
			}else{
				isSDReady = false;
			}
		}else{
			isSDReady = false;
		}
		
		return isSDReady;
	}
	
	/**
	 * 判断日志文件是不是过期了
	 * 
	 * @return
	 */
	public boolean isLogFileExpired() {
		
		// File.lastModified returns 0 for a missing file, so a missing file counts as expired. A
		// file modified three days ago gives 259,200,000 ms, which is at least 172,800,000, so it
		// is expired.
		File file = new File(logDir.getPath() + File.separator + LOG_FILE_NAME);
		
		boolean isExpired = false;
		
		long lastModified = file.lastModified();
		long curMillis = System.currentTimeMillis();
		long dis = curMillis - lastModified;

		//两天
		if (dis - TIME_EXPIRED >= 0) {
			isExpired = true;
		}
		
		return isExpired;
	}
	
	/**
	 * 判断日志文件是否存在
	 * @return
	 */
	public boolean isLogFileExists(){
		
		boolean isExists = false;
		// Without external storage there is no logDir and so no log file: the line is dropped.
		if(logDir == null){
			return isExists;
		}
		
		File logFile = new File(logDir.getPath() + File.separator + LOG_FILE_NAME );
		if(logFile.exists()){
			isExists = true;
		}
		
		return isExists;
	}

	public boolean createLogFile(){
		
		boolean isSuccess = false;
		
		// createNewFile returns false when the file already exists; writeLog ignores the result
		// either way.
		File logFile = new File(logDir.getPath() + File.separator + LOG_FILE_NAME );
		try {
			isSuccess = logFile.createNewFile();
			
		} catch (IOException e) {
			
			Log.e("error", "createLogFile error");
		}
		
		return isSuccess;
	}
	
	/**
	 * 判断日志文件的大小，是否超过30K
	 * @return
	 */
	public boolean isLogFileFull() {
		
		boolean isFull = false;
		
		File logFile = new File(logDir.getPath() + File.separator + LOG_FILE_NAME);
		// length returns 0 for a missing file, so a missing file is never full.
		long length = logFile.length();
		if(length > FILE_SIZE_LIMIT){
			isFull = true;
		}
		
		return isFull;
	}
	
	/**
	 * 写log
	 * @param funid
	 */
	public void writeLog(String funid) {
		
		// The line is appended before the size check. While the file stays over the limit, each
		// further call starts another upload; the file only shrinks when an upload callback
		// recreates it.
		if (isLogFileExists()) {
			writeLogToFile(funid);
			if(isLogFileFull())
				uploadLogFile();
			
		}else{
			// The first line is written only when storage is mounted; otherwise it is dropped
			// without error, and no size check runs on this path.
			if (isSDReady()) {
				createLogFile();
				writeLogToFile(funid);
			}
		}
	}
	
	/**
	 * 异步上传log文件
	 */
	public void uploadLogFile() {
		
		// Runs on the UI thread from onPostExecute. Delete followed by createNewFile leaves an
		// empty file, while a failed upload keeps the file so that later writes retry the upload.
		Callback callback = new Callback() {
			
			@Override
			public void onReturned(boolean isSuccess) {
				
				// 清空日志文件
				finish = true;
				if (isSuccess) {
					try {
						
						File f = new File(logDir.getPath() + File.separator + LOG_FILE_NAME );
						if(f.exists()){
							boolean dFlag = f.delete();
							if(dFlag)
								f.createNewFile();
						}
					} catch (Exception e) {
						Log.e("error", "uploadLogFile error");
					}
				}

			}
		};
		
		//文件上传操作
		new LogUploadTask(callback).execute();
	}

	interface Callback{
		
		public void onReturned(boolean isSuccess);
		
	}
	
	/**
	 * An inner, non-static class, so it reads appkey, sid and logDir from the enclosing manager.
	 */
	class LogUploadTask extends AsyncTask<Void,Void,Boolean>{
		
		private Callback callback; 
		
		public LogUploadTask(Callback callback) {
			
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			
			boolean isSuccess = false;
			
			InputStream is;
			DefaultHttpClient httpclient = new DefaultHttpClient();
			try {
				String url = "http://platform.portal.example/general/upload_mobile_log?app_key=" + appkey;
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Names the upload after the current session id.
				NameValuePair p1 = new BasicNameValuePair("file_name", "" + sid);
				// Reads the whole log file into memory; a missing file yields an empty log value.
				NameValuePair p2 = new BasicNameValuePair("log", getLogFromFile());
				
				params.add(p1);
				params.add(p2);
				
				HttpPost httpost = new HttpPost(url);
				httpost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

				HttpResponse response = httpclient.execute(httpost);
				
				int status = response.getStatusLine().getStatusCode();
				Log.i("###httpPost", "Login form get: " + response.getStatusLine().getStatusCode());

				is = response.getEntity().getContent();
				// Decodes the reply as GBK, and only its first line is parsed.
				InputStreamReader isr = new InputStreamReader(is, "GBK");
				BufferedReader br = new BufferedReader(isr);
				String line = br.readLine();
				
				// Success needs both HTTP 200 and a zero code in the JSON body.
				if(status == HttpStatus.SC_OK){
					isSuccess = getUploadResult(line);
				}
				is.close();
				
			} catch (Exception e) {
				// Any exception, including a JSON reply that is null or malformed in a way the
				// parser rejects, ends with a false result.
				Log.d("###FormReviewer", "Upload failed: " + e.getMessage() + " Stacktrace: " + e.getStackTrace());
			} finally {
				// Closes the connection and its response stream, whether or not the upload succeeded.
				httpclient.getConnectionManager().shutdown();
			}
			
			return isSuccess;
		}
		
		/**
		 * Runs on the UI thread, so the callback can touch files without racing the background
		 * upload.
		 */
		@Override
		protected void onPostExecute(Boolean isUploadSuccess) {
			
			//回调方法
			callback.onReturned(isUploadSuccess);
		}
		
	}

	/**
	 * 组合log时间
	 * @return
	 */
	private String getDateTimeString() {
		
		// Produces the timestamp in brackets, as "[yyyy-MM-dd HH:mm:ss Z]", where Z is the numeric
		// zone offset such as +0800.
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		String dateStr = getFormatedString(date);
		
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(dateStr);
		buffer.append("]");
		
		return buffer.toString();
	}
	
	/**
	 * 格式化时间
	 * @param date
	 * @return
	 */
    private String getFormatedString(Date date) {
    	// A null date yields an empty string; the format uses the default locale and time zone.
    	String s = "";
    	if(date == null)
    		return s;
    	else{
    		DateFormat formate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        	s = formate.format(date);
    	}
        return s;
    }

    /**
     * 写log到文件
     * @param funid
     */
	private void writeLogToFile(String funid) {
		
		// Opening in "rw" mode creates the file if it is missing. Seeking to the end makes the
		// write an append.
		String logLine = getLogLine(funid);
		try {
            // 打开一个随机访问文件流，按读写方式
			String filePath = logDir.getPath() + File.separator + LOG_FILE_NAME ;

			RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");

            // 文件长度，字节数
            long fileLength = randomFile.length();
            // 将写文件指针移到文件尾。
            randomFile.seek(fileLength);
            // writeBytes keeps only the low eight bits of each char, so the line is stored as one
            // byte per character.
            randomFile.writeBytes(logLine);
            randomFile.close();
        } catch (FileNotFoundException e) {
        	Log.i("error", "writeLogToFile error: FileNotFoundException");
        } catch (UnsupportedEncodingException e) {
        	Log.i("error", "writeLogToFile error: UnsupportedEncodingException");
        } catch (IOException e) {
        	Log.i("error", "writeLogToFile error: IOException");
        }
	}

	/**
	 * 根据模块，组合log
	 * @param funid
	 * @return
	 */
	private String getLogLine(String funid) {
		
		// Builds one newline-terminated line of space-separated key:value pairs, with sysname and
		// appname fixed. getLogFromFile later splits on those newlines.
		StringBuffer buffer = new StringBuffer();
		
		buffer.append(getDateTimeString());
		buffer.append(" ");//timeStamp
		buffer.append("funid:");
		buffer.append(funid);//功能号
		buffer.append(" ");
		buffer.append("sid:");//sessionid
		buffer.append(sid);//sessionid
		buffer.append(" ");
		buffer.append("uuid:");// 设备ID（IMEI）
		buffer.append(uuid);// 设备ID（IMEI）
		buffer.append(" ");
		buffer.append("sysname:");// 操作平台（android）
		buffer.append("Android");// 操作系统名称
		buffer.append(" ");
		buffer.append("sysver:");// 操作版本号
		buffer.append(osver);// 操作系统版本号
		buffer.append(" ");
		buffer.append("appver:");// 客户版本号
		buffer.append(appver);// 客户端版本号
		buffer.append(" ");
		buffer.append("appname:");// 客户端名称
		buffer.append("SinaAstrology");
		buffer.append("\n");
		
		return buffer.toString();
	}

	
	/**
	 * 读取log文件，返回Log字符串
	 * @return
	 */
	private String getLogFromFile() {
		
		// Re-adds a newline after each line, so the result matches the file except that a missing
		// final newline is supplied. Bytes are read with the platform default charset.
		StringBuffer buffer = new StringBuffer();
		
		File f = new File(logDir.getPath() + File.separator + LOG_FILE_NAME );
		
		try {
			FileInputStream inputStream = new FileInputStream(f);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			
			while(true){
				String line = reader.readLine();
				if(line == null){
					break;
				}
				buffer.append(line);
				buffer.append("\n");
			}
			
			reader.close();
			inputStream.close();
			
		} catch (FileNotFoundException e) {
			
			Log.e("error", "getLogFromFile error:FileNotFoundException");
		} catch (IOException e) {
			Log.e("error", "getLogFromFile error");
		}
		
		return buffer.toString();
	}

	/**
	 * 解析json，获得服务器返回的上传结果
	 * @param json
	 */
	private boolean getUploadResult(String json) {
		
		// Expects {"result":{"status":{"code":0}}}. A missing key, a non-integer code or invalid
		// JSON gives false.
		boolean isSuccess = false;
		
		try {
			
			JSONObject jsonObject = new JSONObject(json);
			JSONObject resultJson = jsonObject.getJSONObject("result");
			JSONObject statusJson = resultJson.getJSONObject("status");
			int code = statusJson.getInt("code");
			if(code == 0 )
				isSuccess = true;
			
		} catch (JSONException e) {
			
			Log.e("error", "getUploadResult error");
		}
		
		return isSuccess;
	}
	
	private enum StoreDirType{
		sdcard,cachedir
	}
	
}
