/*
 * Signs the user in to Weibo with a name and password, then fetches the account profile before
 * reporting success. doWeiboLogin checks the fields, shows a progress dialog and calls
 * WeiboCenter.loginWeibo. On success it saves the name and login data and calls
 * getWeiboAccountInfo, which builds the profile request from the stored token and uid. The
 * progress dialog stays up across both requests and is cancelled in whichever callback ends the
 * flow. Only when the caller passed the hasCallback extra does a successful login set RESULT_OK
 * and close the screen.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.WeiboAccountInfo;
import cn.com.galvevio.astro.bean.WeiboLoginBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.center.SharedPreferenceData;
import cn.com.galvevio.astro.business.center.WeiboCenter;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeiboLoginActivity extends Activity{


	private EditText nameView;
	private EditText passView;
	private Button backBtn;
	private Button loginBtn;
	/**
	 * Read from the intent; when false, backToSettingPage does nothing and the screen stays open
	 * after a successful login.
	 */
	private boolean hasCallback;
	private ProgressDialog dialog;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int LOGING_DIALOG_INDEX = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_login_layout);
		hasCallback = getIntent().getBooleanExtra("hasCallback", false);
		initView();
		AppUtils.writeLog(getApplicationContext(), "weibo_login_page");
	}
	
	private void initView(){
		backBtn = (Button) findViewById(R.id.app_back_btn);
		nameView = (EditText) findViewById(R.id.login_id);
		passView = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.app_share_btn);
		loginBtn.setText("登录");
		loginBtn.setOnClickListener(btnClickListener);
		nameView.setOnKeyListener(keyListener);
		passView.setOnKeyListener(keyListener);
		backBtn.setOnClickListener(btnClickListener);
		init();
	}
	
	private void init(){
		// Pre-fills the name from the preference key that doWeiboLogin writes after a successful
		// login.
		String localAccountName = SharedPreferenceData.getStringSp(this,R.string.key_weibo_account);
		nameView.setText(localAccountName);
	}
	
	private void doWeiboLogin() {
		AppUtils.hideInputMethod(getApplicationContext(), passView);
		final String nameValue = nameView.getText().toString();
		final String passValue = passView.getText().toString();
		// An empty name or password shows a toast and returns before any dialog or request starts.
		if(nameValue == null || nameValue.equals("")){
			AppUtils.toast(this,R.string.error_name_null);
			return;
		}
		
		if((passValue == null)||("".equals(passValue))){
			AppUtils.toast(this,R.string.error_password_null);
			return;
		}

		// The dialog field is assigned in onCreateDialog on first show; both callbacks later
		// cancel it through that field.
		showDialog(LOGING_DIALOG_INDEX);
		
		HttpRequestCallback callback = new HttpRequestCallback() {
			@Override
			public void onDataReturned(UIData uiData) {
				// A null result or data set is reported as a connection failure.
				if((uiData == null)||(uiData.getDataSet() == null)){
					AppUtils.toast(WeiboLoginActivity.this, "连接失败,请检查网络配置");
					dialog.cancel();
					return;
				}
				WeiboLoginBean loginBean = (WeiboLoginBean) uiData.getDataSet();
				if(loginBean.isSuccess){
					SharedPreferenceData.writeStringSp(getApplicationContext(), R.string.key_weibo_account,nameValue);
					WeiboCenter.saveLoginInfo(WeiboLoginActivity.this,loginBean);
					// The dialog is left showing here; the account-info callback cancels it.
					WeiboLoginActivity.this.getWeiboAccountInfo();
				}else{
					dialog.cancel();
					// 21325: the password is invalid
					if(loginBean.errorCode == 21325){
						AppUtils.toast(WeiboLoginActivity.this, R.string.error_password_invalid);
					}else{
						AppUtils.toast(WeiboLoginActivity.this, "登录失败，请重试");
					}
				}
				
			}
		};
		WeiboCenter.loginWeibo(this, nameValue, passValue, callback);
	}
	
	protected void gotoRegisterPage() {
		// Opens the sign-up page in WebActivity, passing it url and title extras.
		Intent intent = new Intent(getApplicationContext(),WebActivity.class);
		intent.putExtra("url", "http://weibo.com/signup/signup.php?");
		intent.putExtra("title","微博注册");
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case LOGING_DIALOG_INDEX:
				dialog = new ProgressDialog(this);
				dialog.setMessage(getResources().getString(R.string.loging));
				break;

			default:
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View view = dialog.getWindow().getDecorView();
		// Applies AppUtils.setDialogText to the dialog's view tree before every show.
		AppUtils.setDialogText(view);
		super.onPrepareDialog(id, dialog);
	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Returning true consumes Enter key events in both fields, so the EditText's default
			// handling of that key does not run.
			if(keyCode == KeyEvent.KEYCODE_ENTER){
				return true;
			}
			return false;
		}
	};
	
	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.app_back_btn:
				WeiboLoginActivity.this.finish();
				break;
				case R.id.app_share_btn:
					WeiboLoginActivity.this.doWeiboLogin();
					break;
				default:
					break;
			}
		}
	};	

	
	private void getWeiboAccountInfo() {
		
		
		
		HttpRequestCallback callback = new HttpRequestCallback() {
			@Override
			public void onDataReturned(UIData uiData) {
				
				// Cancelled first so that every branch below ends with the dialog dismissed.
				dialog.cancel();

				if((uiData == null)||(uiData.getDataSet() == null)){
					// Each failure branch in this callback calls WeiboCenter.logoutWeibo; only a
					// successful profile result saves account info and continues.
					WeiboCenter.logoutWeibo(getApplicationContext());
					return;
				}else{
					
					// 20003: the account has no weibo opened
					if(uiData.getStatusCode() == 20003){
						AppUtils.toast(getApplicationContext(), "登录失败，此帐号尚未开通微博");
						WeiboCenter.logoutWeibo(getApplicationContext());
					}else{
						WeiboAccountInfo accountInfo = (WeiboAccountInfo) uiData.getDataSet();
						if(accountInfo.isSuccess){
							WeiboCenter.saveAccountInfo(WeiboLoginActivity.this,accountInfo);
							backToSettingPage();
						}else{
							WeiboCenter.logoutWeibo(getApplicationContext());
						}
					}
				}
				
				
			}
		};
		
		String url = "https://api.weibo.com/2/users/show.json?app=sinaent";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		String ac = SharedPreferenceData.getStringSp(this, R.string.key_ac);
		String uid = SharedPreferenceData.getStringSp(this, R.string.key_uid);
		// The query values come from the key_ac and key_uid preferences; AppUtils.getURLWithParams
		// joins them onto the profile URL.
		params.add(new BasicNameValuePair("access_token", ac));
		params.add(new BasicNameValuePair("uid", uid));
		url = AppUtils.getURLWithParams(url,params);
		
		WeiboCenter.getWeiboAccountInfo(this, url, callback);
		
		
	}
	
	
	
	
	public void backToSettingPage() {
		if (hasCallback) {
			setResult(RESULT_OK);
			finish();
		}

	}	
	
}
