/*
 * Shows one zodiac sign's fortune for today or tomorrow. onCreate reads the sign name and id from
 * the launching Intent, looks up the views, then calls initData to ask AstroCenter for the current
 * day type. A non-null result is drawn at once; otherwise a progress dialog is shown, and the HTTP
 * callback later dismisses it, draws the bean and caches the response under the request URL. The
 * today and tomorrow buttons go through switchType, which reruns initData. The week, month, year
 * and love buttons open WebActivity, and the share button hands a screenshot to ShareActivity.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.bean.AstroBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.center.AppCenter;
import cn.com.galvevio.astro.business.center.AstroCenter;
import cn.com.galvevio.astro.cache.CacheManager;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AstroDetailsActivity extends Activity{
	
	/**
	 * Id passed to showDialog and matched in onCreateDialog; the dialog built for it is kept in
	 * proDialog so the HTTP callback can dismiss it.
	 */
	private static final int LOADDING_DIALOG_INDEX = 10;
	private RelativeLayout parentLayout;
	private Button backBtn, shareBtn;
	private Button todayBtn, tomorrowBtn, weekBtn, monthBtn, yearBtn, loveBtn;
	private TextView titleView;
	private TextView timeRangeView, authorNameView, timeValidView, healthView, talkingView, colorView, numberView, matchAstroView, destView;
	private TextView astroNameView;
	private ImageView astroPic;
	private String url = "";
	private String astId, astroName;
	private ProgressDialog proDialog;
	private LinearLayout zongheLayout, aiqingLayout, gongzuoLayout, licaiLayout;
	/**
	 * Day requested by initData; it starts as today in onCreate and afterwards only switchType
	 * changes it.
	 */
	private DateType dateType;
	/**
	 * Set by gotoSharePage from AppCenter.generateImage; only its path is passed on to
	 * ShareActivity.
	 */
	private Uri uri;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astro_details_layout);
		// astroName becomes the constell request parameter, while astId selects the picture, the
		// date range and the ast parameter of the web pages.
		astroName = getIntent().getStringExtra("astroName");
		astId =  getIntent().getStringExtra("astId");
		dateType = DateType.today;
		Log.i("astro", astroName);
		// initView has to run before initData, because initData may call updateView straight away
		// and updateView writes into the views that initView looks up.
		initView();
		initData();
		AppUtils.writeLog(getApplicationContext(), "Details_page");
	}
	
	/**
	 * Builds the fortune request for astroName and dateType. It draws a bean returned straight
	 * from AstroCenter, or shows the loading dialog and lets the callback draw it later.
	 */
	private void initData(){
		String url = "http://platform.astro-api.example/vip_astro/yunshi?s=astro&a=get_fate&format=json";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("app_key", "YOUR_APP_KEY"));
		params.add(new BasicNameValuePair("auth_value", "0123456789012345"));
		params.add(new BasicNameValuePair("auth_type", "uuid"));
		params.add(new BasicNameValuePair("constell", astroName));
		// DateType has only two values, so anything other than today is sent as tomorrow.
		if(dateType == DateType.today){
			params.add(new BasicNameValuePair("datetype", "today"));
		}else{
			params.add(new BasicNameValuePair("datetype", "tomorrow"));
		}
		// The full URL, including its query string, is both the request and the cache key, so
		// today and tomorrow for the same sign are cached separately.
		final String targetUrl = AppUtils.getURLWithParams(url, params);
		HttpRequestCallback callback = new HttpRequestCallback() {			
			@Override
			public void onDataReturned(UIData uiData) {
				// proDialog is only assigned once the loading dialog has been created, so it is
				// null if no dialog was ever shown.
				if(proDialog != null){
					proDialog.dismiss();
				}
				// A null result or null data set leaves the screen unchanged; only usable results
				// are drawn and cached.
				if(uiData != null && uiData.getDataSet() != null){
					AstroBean astroBean = (AstroBean) uiData.getDataSet();
					updateView(astroBean);
					CacheManager.addUIDataToCache(getApplicationContext(), targetUrl, uiData);
				}				
			}
		};
		AstroBean astroBean = AstroCenter.getAstroDetails(getApplicationContext(), targetUrl, callback);
		if(astroBean != null){
			updateView(astroBean);
		}else{
			showDialog(LOADDING_DIALOG_INDEX);
		}
	}
	
	/**
	 * Copies every text field of the bean into its view and redraws the four star rows. It can run
	 * repeatedly, since each setText and each star row replaces its old content.
	 */
	private void updateView(AstroBean astroBean){
		astroNameView.setText(astroBean.getConstell());
		authorNameView.setText("作者" + astroBean.getZuozhe());
		timeValidView.setText("有效日期 " + astroBean.getDayOfInfo());
		updateStarLayout(zongheLayout, astroBean.getZonghe());
		updateStarLayout(aiqingLayout, astroBean.getAiqing());
		updateStarLayout(gongzuoLayout, astroBean.getGongzuo());
		updateStarLayout(licaiLayout, astroBean.getLicai());
		healthView.setText(astroBean.getJiankang());
		talkingView.setText(astroBean.getShangtan());
		colorView.setText(astroBean.getYanse());
		numberView.setText(astroBean.getShuzi());
		matchAstroView.setText(astroBean.getSupei());
		destView.setText(astroBean.getLotconts());
		
	}
	
	/**
	 * Rebuilds a five-slot rating row. Clearing it first keeps repeated updates from stacking
	 * stars. For example, starNum 3 gives three selected and two unselected stars, 0 gives five
	 * unselected, and 5 or more gives only selected stars.
	 */
	private void updateStarLayout(LinearLayout layout, int starNum){
		layout.removeAllViews();
		for(int i = 0;i < starNum; i++){
			ImageView imageView = new ImageView(this);
			imageView.setPadding(2, 0, 0, 0);
			imageView.setImageResource(R.drawable.star_selected);
			layout.addView(imageView);
		}
		// For starNum of 5 or more this is zero or negative, so the loop below adds nothing.
		int unselectedNum = 5 - starNum;
		for(int j = 0; j < unselectedNum; j++){
			ImageView imageView = new ImageView(this);
			imageView.setPadding(2, 0, 0, 0);
			imageView.setImageResource(R.drawable.star_unselected);
			layout.addView(imageView);
		}
	}
	
	/**
	 * Looks up every view once and routes all buttons to the single clickListener, which tells
	 * them apart by view id.
	 */
	private void initView(){
		parentLayout = (RelativeLayout) findViewById(R.id.astro_parent_layout);
		backBtn = (Button) findViewById(R.id.app_back_btn);
		shareBtn = (Button) findViewById(R.id.app_share_btn);
		todayBtn = (Button) findViewById(R.id.astro_today_btn);
		tomorrowBtn = (Button) findViewById(R.id.astro_tomorrow_btn);
		titleView = (TextView) findViewById(R.id.app_title);
		astroNameView = (TextView) findViewById(R.id.astro_name);
		timeRangeView = (TextView) findViewById(R.id.astro_time_range);
		authorNameView = (TextView) findViewById(R.id.astro_author);
		timeValidView = (TextView) findViewById(R.id.astro_time_valid);
		zongheLayout = (LinearLayout) findViewById(R.id.astro_zhys);
		aiqingLayout = (LinearLayout) findViewById(R.id.astro_aqys);
		gongzuoLayout = (LinearLayout) findViewById(R.id.astro_gzzk);
		licaiLayout = (LinearLayout) findViewById(R.id.astro_lctz);
		healthView = (TextView) findViewById(R.id.astro_health_rate);
		talkingView = (TextView) findViewById(R.id.astro_talking_rate);
		colorView = (TextView) findViewById(R.id.astro_xingyun_color);
		numberView = (TextView) findViewById(R.id.astro_xingyun_number);
		matchAstroView = (TextView) findViewById(R.id.astro_match_name);
		destView = (TextView) findViewById(R.id.astro_description);
		weekBtn = (Button) findViewById(R.id.astro_week_btn);
		monthBtn = (Button) findViewById(R.id.astro_month_btn);
		yearBtn = (Button) findViewById(R.id.astro_year_btn);
		loveBtn = (Button) findViewById(R.id.astro_love_btn);
		astroPic = (ImageView) findViewById(R.id.astro_pic);
		shareBtn.setOnClickListener(clickListener);
		titleView.setText(getString(R.string.home_title));
		backBtn.setOnClickListener(clickListener);
		todayBtn.setOnClickListener(clickListener);
		tomorrowBtn.setOnClickListener(clickListener);
		weekBtn.setOnClickListener(clickListener);
		monthBtn.setOnClickListener(clickListener);
		yearBtn.setOnClickListener(clickListener);
		loveBtn.setOnClickListener(clickListener);
		// Both helpers call equals on astId, so the astId extra must be present before initView
		// runs.
		initTimeRange();
		initAstroPic();
		
	}
	
	/**
	 * Maps astId "1" to "12" onto pic_1 to pic_12; any other value keeps the default pic_1.
	 */
	private void initAstroPic(){
		int picResourceId = R.drawable.pic_1;
		if(astId.equals("1")){
			picResourceId = R.drawable.pic_1;
		}else if(astId.equals("2")){
			picResourceId = R.drawable.pic_2;
		}else if(astId.equals("3")){
			picResourceId = R.drawable.pic_3;
		}else if(astId.equals("4")){
			picResourceId = R.drawable.pic_4;
		}else if(astId.equals("5")){
			picResourceId = R.drawable.pic_5;
		}else if(astId.equals("6")){
			picResourceId = R.drawable.pic_6;
		}else if(astId.equals("7")){
			picResourceId = R.drawable.pic_7;
		}else if(astId.equals("8")){
			picResourceId = R.drawable.pic_8;
		}else if(astId.equals("9")){
			picResourceId = R.drawable.pic_9;
		}else if(astId.equals("10")){
			picResourceId = R.drawable.pic_10;
		}else if(astId.equals("11")){
			picResourceId = R.drawable.pic_11;
		}else if(astId.equals("12")){
			picResourceId = R.drawable.pic_12;
		}
		astroPic.setImageResource(picResourceId);
	}
	
	/**
	 * Uses the same id table as initAstroPic to choose the date span shown for the sign; an id
	 * outside "1" to "12" leaves the text empty.
	 */
	private void initTimeRange(){
		String timeRange = "";
		if(astId.equals("1")){
			timeRange = "03/21 - 04/20";
		}else if(astId.equals("2")){
			timeRange = "04/21 - 05/21";
		}else if(astId.equals("3")){
			timeRange = "05/22 - 06/21";
		}else if(astId.equals("4")){
			timeRange = "06/22 - 07/22";
		}else if(astId.equals("5")){
			timeRange = "07/23 - 08/23";
		}else if(astId.equals("6")){
			timeRange = "08/24 - 09/23";
		}else if(astId.equals("7")){
			timeRange = "09/24 - 10/23";
		}else if(astId.equals("8")){
			timeRange = "10/24 - 11/22";
		}else if(astId.equals("9")){
			timeRange = "11/23 - 12/21";
		}else if(astId.equals("10")){
			timeRange = "12/22 - 01/20";
		}else if(astId.equals("11")){
			timeRange = "01/21 - 02/19";
		}else if(astId.equals("12")){
			timeRange = "02/20 - 03/20";
		}
		timeRangeView.setText(timeRange);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Branching on the view id lets one listener serve the back, share and six fortune
			// buttons.
			int iId = v.getId();
			switch (iId) {
			// Today and tomorrow reload data inside this screen. The four buttons below write a
			// log event and then open a web page.
			case R.id.astro_today_btn:
				switchType(DateType.today);
				break;
			case R.id.astro_tomorrow_btn:
				switchType(DateType.tomorrow);
				break;
			case R.id.astro_week_btn:
				AppUtils.writeLog(getApplicationContext(), "Week");
				gotoWebview("week", "本周运");
				break;
			case R.id.astro_month_btn:
				AppUtils.writeLog(getApplicationContext(), "Month");
				gotoWebview("month", "本月运");
				break;
			case R.id.astro_year_btn:
				AppUtils.writeLog(getApplicationContext(), "Year");
				gotoWebview("year", "本年运");
				break;
			case R.id.astro_love_btn:
				AppUtils.writeLog(getApplicationContext(), "Love");
				gotoWebview("loveyear", "年度爱情运");
				break;
			case R.id.app_back_btn:
				finish();
				break;
			case R.id.app_share_btn:
				gotoSharePage();
				break;
			}
		}
	};
	
	/**
	 * Creates the loading dialog the first time showDialog is called with LOADDING_DIALOG_INDEX,
	 * and stores it in proDialog for the callback.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case LOADDING_DIALOG_INDEX:
			proDialog = new ProgressDialog(this);
			proDialog.setMessage(getResources().getString(R.string.data_loadding));
			break;

		default:
			break;
		}
		return proDialog;
	}
	
	
	
	/**
	 * Captures the window's decor view through its drawing cache and crops off the status bar,
	 * whose height is the top of the visible display frame. For example, a frame top of 50 on a
	 * 1280-pixel-high display gives a bitmap of full width and height 1230, starting at y 50.
	 */
	protected void gotoSharePage(){
		@SuppressWarnings("deprecation")
		View view = getWindow().getDecorView();
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		System.out.println(statusBarHeight);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Bitmap bitmap = Bitmap.createBitmap(b1, 0, statusBarHeight, width,
				getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
		// The cropped bitmap is created before the cache is released, because b1 is the cache's
		// own bitmap.
		view.destroyDrawingCache();
		// When generateImage returns null, ShareActivity is still started, but with no uri extra.
		uri = AppCenter.generateImage(getApplicationContext(), bitmap);
		Intent intent = new Intent(getApplicationContext(),  ShareActivity.class);
		if(uri != null){
			intent.putExtra("uri", uri.getPath());
		}
		startActivity(intent);
	}
	
	
	/**
	 * Builds the page URL from type and astId and hands it, with the title, to WebActivity. The
	 * type strings come from onClick.
	 */
	protected void gotoWebview(String type, String title){
		String url = "http://dp.astro-web.example/dpool/astro/starent/cstarent.php?";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("ast", astId  ));
		url = AppUtils.getURLWithParams(url, params);
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * Tapping the day that is already active does nothing, so no duplicate request is made.
	 * Otherwise the two button backgrounds are swapped to mark the new day, and initData requests
	 * it, hitting the cache if that URL was loaded before.
	 */
	protected void switchType(DateType type){
		if(type != dateType){
			dateType = type;
			if(dateType == DateType.today){
				todayBtn.setBackgroundResource(R.drawable.yunshi_two_btn_selected);
				tomorrowBtn.setBackgroundResource(R.drawable.yunshi_two_btn);
				
			}else{
				todayBtn.setBackgroundResource(R.drawable.yunshi_two_btn);
				tomorrowBtn.setBackgroundResource(R.drawable.yunshi_two_btn_selected);
				
			}
			initData();
		}
	}
	
	/**
	 * The constant names double as the request values: initData sends "today" or "tomorrow".
	 */
	enum DateType{
		today,
		tomorrow;
	}
	
	/**
	 * Runs each time the dialog is shown. AppUtils.setDialogText is applied to the dialog's decor
	 * view before the default preparation.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		View view = dialog.getWindow().getDecorView();
		AppUtils.setDialogText(view);  
		super.onPrepareDialog(id, dialog);
	}
	

}
