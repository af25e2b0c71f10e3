/*
 * Runs the home screen: a grid of twelve signs whose taps open AstroDetailsActivity, a header
 * button that opens SettingActivity, and a version check. onCreate binds the views and builds the
 * list and its adapter. It then either forwards a VersionInfo carried in the launch intent to
 * SettingActivity or starts a new check. When the check finds a newer version, it posts a
 * notification whose intent reopens this activity with that VersionInfo, and onNewIntent forwards
 * it the same way. Every resume starts two services by action, and Back asks for confirmation
 * before finishing.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.adapter.AstroListAdapter;
import cn.com.galvevio.astro.bean.AstroTabItem;
import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.net.HttpRequestCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 移动应用星座 客户端
 * 主页类
 *
 * @Description 包含组件: 
 *          1.主页  
 *          2.gridView 组件,用于显示12星体
 */

public class HomeActivity extends Activity {
	 /**
	  * Used as the notification id in notifyUpdateInfo, so a later update notice replaces the
	  * earlier one instead of adding a second.
	  */
	 public static final int UPDATE_NOTIFY_CODE = 110;//升级通知code
	 public static final int SUPEI_NOTIFY_CODE = 111;  //速配通知code	
	 public static final int COLOR_NOTIFY_CODE = 112;  //开运色通知code	
	
	private Button backBtn;
	private Button shareBtn;
	private TextView titleView;
	private GridView gridview;

	private AstroListAdapter adapter;
	/**
	 * Built in initTabList. Its order sets the grid position, which the item listener turns into
	 * the astId extra, so index 0 (Aries) becomes astId 1.
	 */
	private List<AstroTabItem> tabList;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        
        backBtn = (Button)findViewById(R.id.app_back_btn);
        shareBtn = (Button)findViewById(R.id.app_share_btn);
        titleView = (TextView)findViewById(R.id.app_title);
        gridview = (GridView) findViewById(R.id.home_gridview);
        
      
        // The shared header layout is reused here. The back slot is hidden but keeps its space,
        // and the share button is relabelled to open settings.
        backBtn.setVisibility(View.INVISIBLE);
        shareBtn.setText(getString(R.string.label_setting));
        titleView.setText(getString(R.string.home_title));
        
        
        shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
        
        // Fills tabList, which the item listener below indexes by the clicked position.
        initGridView();
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position,long id) {
				AstroTabItem tabItem = tabList.get(position);
				if(tabItem!=null){
					Intent intent = new Intent(HomeActivity.this,AstroDetailsActivity.class);
					intent.putExtra("astroName", tabItem.getAstroName());
					// The detail screen receives the one-based sign number as a string, so
					// position 3 (Cancer) gives "4".
					intent.putExtra("astId",position+1+"");
					startActivity(intent);
				}
			}
		});
        
        // A VersionInfo extra with a non-empty url means the launch came from the update
        // notification. In that case the user goes straight to settings and no new check is
        // started.
        VersionInfo versionInfo = (VersionInfo)getIntent().getSerializableExtra("versionInfo");
        if(versionInfo!=null && !versionInfo.url.equals("")){
        	gotoSettingPage(versionInfo);
        }else{
        	checkUpdateInfo();
        }
      
    }
	
	/**
	 * Asks AppCenter for the latest version info. The callback acts only when a data set comes
	 * back and AppCenter judges it newer than the installed version; it then raises the update
	 * notification.
	 */
	private void checkUpdateInfo(){
		new Thread(new Runnable(){
			public void run() {
				HttpRequestCallback requestCallback = new HttpRequestCallback(){
					public void onDataReturned(UIData data) {
						if(data!=null&&data.getDataSet()!=null){
							VersionInfo versionInfo = (VersionInfo)data.getDataSet();
							if(AppCenter.isNewVersion(getApplicationContext(), versionInfo)){
								notifyUpdateInfo(versionInfo);
							}
						}
					}
				};
				
				AppCenter.checkNewVersion(getApplicationContext(), requestCallback);
			}
		}).run();
	}
	
	/**
	 * Posts a notice only when AppCenter.needNotifyVersionUpdate allows it for this version.
	 * Tapping it relaunches HomeActivity with the VersionInfo, and SINGLE_TOP with CLEAR_TOP
	 * reuses an instance already on top, so the extra arrives through onNewIntent.
	 * FLAG_UPDATE_CURRENT replaces the extras of a pending intent already held for request code 0,
	 * so the newest VersionInfo is delivered. FLAG_AUTO_CANCEL removes the notice once it is
	 * tapped.
	 */
	@SuppressWarnings("deprecation")
	private void notifyUpdateInfo(VersionInfo versionInfo){
		boolean notifyFlag = AppCenter.needNotifyVersionUpdate(getApplicationContext(), versionInfo.version);
		if(notifyFlag){
			NotificationManager notifyManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			
			Notification notification = new Notification(R.drawable.noti_icon,null,System.currentTimeMillis());
			
			Intent ti = new Intent(this,HomeActivity.class);
			ti.putExtra("versionInfo", versionInfo);
			ti.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, ti, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.setLatestEventInfo(this, "星语星座客户端更新提示：", "版本号： "+versionInfo.version, contentIntent);
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        
	        notifyManager.notify(UPDATE_NOTIFY_CODE, notification);
		}
	}
	

	
	/**
	 * Handles a notification tap while this activity is already running. Unlike onCreate, an
	 * intent without usable version info starts no new check.
	 */
	@Override
	public void onNewIntent(Intent newIntent){
		VersionInfo versionInfo = (VersionInfo)newIntent.getSerializableExtra("versionInfo");
        if(versionInfo!=null && !versionInfo.url.equals("")){
        	gotoSettingPage(versionInfo);
        }
	}
	
	/**
	 * 跳转到设置页面，进行软件更新
	 */
	private void gotoSettingPage(VersionInfo versionInfo){
		Intent intent = new Intent(this,SettingActivity.class);
		intent.putExtra("versionInfo", versionInfo);
		startActivity(intent);
	}
	
	private void initGridView() {
		initTabList();
	}

	/**
	 * Each entry pairs a sign name with its normal and selected drawables. The adapter shows them
	 * in list order, so inserting or reordering entries shifts the astId of every sign after that
	 * point.
	 */
	private void initTabList() {
		tabList = new ArrayList<AstroTabItem>();
		tabList.add(new AstroTabItem("Aries", R.drawable.xinzuo_1,R.drawable.xinzuo_1_selected));
		tabList.add(new AstroTabItem("Taurus", R.drawable.xinzuo_2,R.drawable.xinzuo_2_selected));
		tabList.add(new AstroTabItem("Gemini", R.drawable.xinzuo_3,R.drawable.xinzuo_3_selected));
		tabList.add(new AstroTabItem("Cancer", R.drawable.xinzuo_4,R.drawable.xinzuo_4_selected));
		tabList.add(new AstroTabItem("Leo",R.drawable.xinzuo_5,R.drawable.xinzuo_5_selected));
		tabList.add(new AstroTabItem("Virgo", R.drawable.xinzuo_6,R.drawable.xinzuo_6_selected));
		tabList.add(new AstroTabItem("Libra",R.drawable.xinzuo_7,R.drawable.xinzuo_7_selected));
		tabList.add(new AstroTabItem("Scorpio",R.drawable.xinzuo_8,R.drawable.xinzuo_8_selected));
		tabList.add(new AstroTabItem("Sagittarius",R.drawable.xinzuo_9,R.drawable.xinzuo_9_selected));
		tabList.add(new AstroTabItem("Capricorn",R.drawable.xinzuo_10,R.drawable.xinzuo_10_selected));
		tabList.add(new AstroTabItem("Aquarius",R.drawable.xinzuo_11,R.drawable.xinzuo_11_selected));
		tabList.add(new AstroTabItem("Pisces",R.drawable.xinzuo_12,R.drawable.xinzuo_12_selected));

		adapter = new AstroListAdapter(this,tabList);
		// A transparent cache colour hint keeps the grid's background while scrolling.
		gridview.setCacheColorHint(Color.TRANSPARENT);
		gridview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		
    	// Both services are started on every resume. A service that is already running only
    	// receives another start command. The action strings must match the service declarations;
    	// the package makes each intent explicit enough for the host to start it.
    	Intent intent1 = new Intent("cn.com.galvevio.astro.service.SUPEI_SERVICE");
    	intent1.setPackage(getPackageName());
    	startService(intent1);
    	
    	Intent intent = new Intent("cn.com.galvevio.astro.service.LCOLOR_SERVICE");
    	intent.setPackage(getPackageName());
    	startService(intent);
	}
	
	/**
	 * Back is consumed by returning true, so the activity finishes only when the user confirms
	 * with OK. Cancel does nothing beyond the dialog closing itself. All other keys keep their
	 * default handling, and every key code is logged.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i("keyCode  =   ", ""+keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder
					.setTitle(R.string.closs_app_message)
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							})
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							}).show();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	 
}
