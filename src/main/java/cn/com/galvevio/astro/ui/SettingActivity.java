/*
 * Runs the settings screen: a notification switch, the chosen sign, times for two daily reminders,
 * the Weibo account, feedback, privacy and terms pages, and a manual update check. onCreate routes
 * every row to one shared click listener that dispatches by view id, then restores each row's
 * state from SharedPreferenceData and WeiboCenter. Choices made in other screens come back through
 * onActivityResult, matched by request code. When the launching or a later intent carries a
 * VersionInfo, an UpdateManager starts at once with fromNotify set.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.business.center.UpdateManager;
import cn.com.galvevio.astro.business.center.WeiboCenter;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.util.AppUtils;

/**
 * 移动应用星座 客户端
 * 设置页面
 */

public class SettingActivity extends Activity {
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them to tell which screen
	 * returned.
	 */
	private static final int CODE_WEIBO_LOGIN = 11;
	private static final int CODE_ASTRO_SELECT = 12;
	private static final int CODE_SUPEI_SELECT = 13;
	private static final int CODE_COLOR_SELECT = 14;
	/**
	 * Id of the managed progress dialog that checkUpdate shows and onCreateDialog builds.
	 */
	private static final int UPDATE_DIALOG_INDEX = 0;
	
	private Button backBtn;
	private Button shareBtn;
	private TextView titleView;
	private LinearLayout switchLayout;
	private ImageView warningPic;
	private LinearLayout astroLayout;
	private TextView astroSelected;
	private LinearLayout weiboLayout;
	private TextView weiboNameView;
	private TextView weiboLabelView;
	private LinearLayout supeiLayout;
	private LinearLayout colorLayout;
	
	/**
	 * Index of the saved sign. It is read from the third underscore-separated part of the stored
	 * value, replaced by AstroListActivity's result, and sent back to that screen when picking
	 * again.
	 */
	private int astroSelectedIndex;
	/**
	 * Created on the first showDialog(UPDATE_DIALOG_INDEX) and dismissed by the update-check
	 * callback.
	 */
	private ProgressDialog proDialog;
	/**
	 * Becomes true once a VersionInfo arrives through an intent and is never reset, so later
	 * manual checks in this instance also pass true to UpdateManager.
	 */
	private boolean fromNotify=false;

	private LinearLayout yijianLayout;
	private LinearLayout yinsiLayout;
	private LinearLayout xieyiLayout;
	private LinearLayout updateLayout;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_layout);
        
        backBtn = (Button)findViewById(R.id.app_back_btn);
        shareBtn = (Button)findViewById(R.id.app_share_btn);
        titleView = (TextView)findViewById(R.id.app_title);
        switchLayout = (LinearLayout)findViewById(R.id.setting_switch_layout);
        warningPic = (ImageView)findViewById(R.id.setting_warning_pic);
        astroLayout = (LinearLayout)findViewById(R.id.setting_astro_layout);
        astroSelected = (TextView)findViewById(R.id.setting_astro_selected);
        weiboLayout = (LinearLayout)findViewById(R.id.setting_weibo_layout);
        weiboNameView = (TextView)findViewById(R.id.setting_weibo_name);
        weiboLabelView = (TextView)findViewById(R.id.setting_weibo_label);
      
        supeiLayout = (LinearLayout)findViewById(R.id.setting_supei_layout);
        colorLayout = (LinearLayout)findViewById(R.id.setting_color_layout);
        yijianLayout = (LinearLayout)findViewById(R.id.setting_yijian_layout);
        yinsiLayout = (LinearLayout)findViewById(R.id.setting_yinsi_layout);
        xieyiLayout = (LinearLayout)findViewById(R.id.setting_xieyi_layout);
        updateLayout = (LinearLayout)findViewById(R.id.setting_update_layout);
        
        switchLayout.setOnClickListener(clickListener);
        astroLayout.setOnClickListener(clickListener);
        supeiLayout.setOnClickListener(clickListener);
        colorLayout.setOnClickListener(clickListener);
        weiboLayout.setOnClickListener(clickListener);
        yijianLayout.setOnClickListener(clickListener);
        yinsiLayout.setOnClickListener(clickListener);
        xieyiLayout.setOnClickListener(clickListener);
        updateLayout.setOnClickListener(clickListener);
        backBtn.setOnClickListener(clickListener);
        
        shareBtn.setVisibility(View.INVISIBLE);
        titleView.setText(getText(R.string.setting_title));
       
        initWarningSetting();
        initWeiboLayout();
        initSelectedAstro();
        
        
        init();
    }	
	
	/**
	 * Handles a launch that already carries version info from HomeActivity. A non-empty url starts
	 * UpdateManager at once with fromNotify true.
	 */
	private void init(){
        VersionInfo versionInfo = (VersionInfo)getIntent().getSerializableExtra("versionInfo");
        if(versionInfo!=null && !versionInfo.url.equals("")){
        	fromNotify = true;
    		UpdateManager updateManager = new UpdateManager(this,versionInfo);
    		updateManager.checkUpdateInfo(fromNotify);
        }
	}
	
	/**
	 * Covers the case where this activity is reused for a new intent, which onCreate does not see.
	 */
	@Override
	protected void onNewIntent(Intent intent){
        VersionInfo versionInfo = (VersionInfo)intent.getSerializableExtra("versionInfo");
        if(versionInfo!=null && !versionInfo.url.equals("")){
        	fromNotify = true;
    		UpdateManager updateManager = new UpdateManager(this,versionInfo);
    		updateManager.checkUpdateInfo(fromNotify);
        }
	}

	/**
	 * A missing value is stored as "on", so the switch starts enabled. Any stored value other than
	 * "off" shows the on image.
	 */
	private void initWarningSetting(){
		String isWarningOpen = SharedPreferenceData.getStringSp(getApplicationContext(), R.string.key_warning_open);
		if(isWarningOpen.equals("")){
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_warning_open, "on");
			warningPic.setImageResource(R.drawable.btn_on);
		}else{
			if(isWarningOpen.equals("off")){
				warningPic.setImageResource(R.drawable.btn_off);
			}else{
				warningPic.setImageResource(R.drawable.btn_on);
			}
		}
	}
	
	/**
	 * Only a valid account changes the row: the label switches to its cancel text and the name is
	 * shortened by getSubWeiboName. Otherwise the layout's own texts stay.
	 */
	private void initWeiboLayout(){
		boolean isAccountValid = WeiboCenter.isWeiboAccountValid(this);
		if(isAccountValid){
			String weiboName = SharedPreferenceData.getStringSp(this, R.string.key_screen_name);
			
			weiboLabelView.setText(getString(R.string.weibo_label_cancel));
            weiboNameView.setText(getSubWeiboName(weiboName));
		}
	}
	
	/**
	 * The stored value must hold at least three parts separated by "_". The first part is shown as
	 * the sign name and the third is parsed as an int index, so "Leo_x_4" shows Leo and sets index
	 * 4.
	 */
	private void initSelectedAstro(){
		String savedAstro = SharedPreferenceData.getStringSp(getApplicationContext(), R.string.key_astro_selected);
		if(!savedAstro.equals("")){
			String[] array = savedAstro.split("_");
			astroSelected.setText(array[0]);
			astroSelectedIndex = Integer.parseInt(array[2]);
		}
	}

    /**
     * Single listener for every clickable row and the back button. Ids not listed fall through the
     * switch and do nothing.
     */
    private View.OnClickListener clickListener= new View.OnClickListener(){
		
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.app_back_btn:
				finish();
				break;
			case R.id.setting_switch_layout:
				switchWarningSetting();
				break;
			case R.id.setting_astro_layout:
				selectAstro();
				break;
			case R.id.setting_supei_layout:
				selectTime(1);
				break;
			case R.id.setting_color_layout:
				selectTime(2);
				break;
			case R.id.setting_weibo_layout:
				checkWeiboAccount();
				break;
			case R.id.setting_yijian_layout:
				doFeedback();
				break;
			case R.id.setting_yinsi_layout:
				showPrivate();
				break;
			case R.id.setting_xieyi_layout:
				showSoftMemo();
				break;
			case R.id.setting_update_layout:
				checkUpdate();
				break;
			}
		}
    };
	
	
	
	/**
	 * Shows the progress dialog, then asks AppCenter for version info. The callback closes the
	 * dialog first, whatever the result. It then hands a newer version to
	 * downloadAndInstallNewVersion or shows a toast saying this is the latest version; a null
	 * result or data set shows nothing more.
	 */
	protected void checkUpdate(){
		showDialog(UPDATE_DIALOG_INDEX);
		HttpRequestCallback requestCallback = new HttpRequestCallback(){
			public void onDataReturned(UIData data) {
				proDialog.dismiss();
				
				if(data!=null&&data.getDataSet()!=null){
					VersionInfo versionInfo = (VersionInfo)data.getDataSet();
					if(AppCenter.isNewVersion(getApplicationContext(), versionInfo)){
						downloadAndInstallNewVersion(versionInfo);
					}else{
						AppUtils.toast(getApplicationContext(), R.string.update_latest_version);
					}
				}
			}
		};
		
		AppCenter.checkNewVersion(this, requestCallback);
	}
	
	/**
	 * Type 1 opens WarningTimeActivity for the daily match reminder and type 2 for the
	 * lucky-colour reminder, each with its own title and request code. Any other type builds the
	 * intent but starts nothing.
	 */
	protected void selectTime(int type){
		Intent intent = new Intent(this,WarningTimeActivity.class);
		intent.putExtra("type", type);
		if(type==1){
			intent.putExtra("title", "今日速配星座提醒");
			startActivityForResult(intent, CODE_SUPEI_SELECT);
		}else if(type==2){
			intent.putExtra("title", "明日开运色提醒");
			startActivityForResult(intent, CODE_COLOR_SELECT);
		}
	}
	
	protected void selectAstro(){
		Intent intent = new Intent(this,AstroListActivity.class);
		intent.putExtra("astroSelectedIndex", astroSelectedIndex);
		startActivityForResult(intent, CODE_ASTRO_SELECT);
	}
	
	/**
	 * Flips the stored flag and the switch image together: empty or "off" becomes "on", and
	 * anything else becomes "off".
	 */
	protected void switchWarningSetting(){
		String isWarningOpen = SharedPreferenceData.getStringSp(getApplicationContext(), R.string.key_warning_open);
		if(isWarningOpen.equals("")||isWarningOpen.equals("off")){
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_warning_open, "on");
			warningPic.setImageResource(R.drawable.btn_on);
		}else{
			SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_warning_open, "off");
			warningPic.setImageResource(R.drawable.btn_off);
		}
	}
	
	
	/**
	 * Starts UpdateManager with the current fromNotify value, which is true only if a notification
	 * intent arrived earlier in this instance.
	 */
	protected void downloadAndInstallNewVersion(VersionInfo versionInfo){
		UpdateManager um = new UpdateManager(this,versionInfo);
		um.checkUpdateInfo(fromNotify);		
	}
	
	/**
	 * showDialog calls this only the first time an id is shown. The ProgressDialog is kept in
	 * proDialog so the checkUpdate callback can dismiss it.
	 */
	protected Dialog onCreateDialog(int id){
		switch (id) {
			case UPDATE_DIALOG_INDEX:
				proDialog = new ProgressDialog(this);
				proDialog.setMessage(getResources()
						.getString(R.string.update_checking));
				break;
		}
		return proDialog;
	}
	
	/**
	 * Runs before each display of a managed dialog, so AppUtils.setDialogText adjusts the dialog's
	 * view tree every time, not only on creation.
	 */
	protected void onPrepareDialog(int id, Dialog dialog){
		View dialogView = dialog.getWindow().getDecorView();
		AppUtils.setDialogText(dialogView);
		super.onPrepareDialog(id, dialog);
	}
	
	
	protected void showSoftMemo(){
		openWebView("http://m.astro-portal.example/3g/pro/index.php?sa=t254d1919v150","软件协议");
	
	}
	
	protected void showPrivate(){
		openWebView("http://pro.astro-portal.example/?sa=t254d1921v150","隐私政策");
	}
	
	protected void doFeedback(){
		openWebView("http://m.astro-portal.example/prog/wapsite/message/prog/userMesgList.php?titleId=19&pos=3&vt=4","意见反馈");
	}
	
	/**
	 * The feedback, privacy and terms rows all open WebActivity, passing a page address and a
	 * title as extras.
	 */
	private void openWebView(String url, String title){
		Intent intent = new Intent(this,WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	
	/**
	 * One row handles both login and logout. With no valid account it opens WeiboLoginActivity for
	 * a result; otherwise it asks whether to log out.
	 */
	protected void checkWeiboAccount(){
		boolean isAccountValid = WeiboCenter.isWeiboAccountValid(this);
		if(!isAccountValid){
			Intent intent = new Intent(this, WeiboLoginActivity.class);        
			intent.putExtra("hasCallback", true);
			startActivityForResult(intent, CODE_WEIBO_LOGIN);
        }else{
        	logoutWeibo();
        }
	}
	
	/**
	 * Only the confirm button calls WeiboCenter.logoutWeibo and restores the row's label and empty
	 * name. Cancel just closes the dialog.
	 */
	private void logoutWeibo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.weibo_label_cancel)+"?");
		builder.setPositiveButton("注销",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						WeiboCenter.logoutWeibo(getApplicationContext());
						weiboLabelView.setText(getString(R.string.weibo_label));
						weiboNameView.setText("");
						dialog.cancel();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
		
	}
	
	/**
	 * Results other than RESULT_OK are ignored. After a login, the screen name is read back from
	 * SharedPreferenceData rather than from the result intent. A sign choice takes its name and
	 * index from the result extras, with the index defaulting to 0. The two reminder codes need no
	 * screen update here.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case CODE_WEIBO_LOGIN:
				if(resultCode==RESULT_OK){
					String weiboName = SharedPreferenceData.getStringSp(this, R.string.key_screen_name);
					weiboLabelView.setText(getString(R.string.weibo_label_cancel));
					weiboNameView.setText(getSubWeiboName(weiboName));
				}
				break;
			case CODE_ASTRO_SELECT:
				String astroName = data.getStringExtra("astroName");
				astroSelectedIndex = data.getIntExtra("astroSelectedIndex", 0);
				astroSelected.setText(astroName);
				break;
			case CODE_SUPEI_SELECT:
				break;
			case CODE_COLOR_SELECT:
				break;
			}
		}
	}
	
	/**
	 * Names longer than seven characters are cut to the first five plus "...", so "abcdefgh" (8)
	 * becomes "abcde...". A seven-character name is kept whole.
	 */
	private String getSubWeiboName(String weiboName){
		String weiboSubName = weiboName;
		if(weiboName.length()>7){
			weiboSubName = weiboName.substring(0, 5)+"...";
		}
		return weiboSubName;
	}
	
}
