/*
 * Lets the user post the typed text and a screenshot to weibo. doShare checks the text and sends
 * the user through WeiboLoginActivity when no unexpired token is stored. It retries from
 * onActivityResult once the login returns RESULT_OK, then sends a multipart post through
 * HttpsAsyncTask. The callback closes the screen only on success, so after a failure the text
 * stays for another try.
 */
package cn.com.galvevio.astro.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.galvevio.astro.R;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.adapter.WeiboPostUIDataAdapter;
import cn.com.galvevio.astro.business.center.WeiboCenter;
import cn.com.galvevio.astro.net.HttpRequestCallback;
import cn.com.galvevio.astro.net.HttpSetting;
import cn.com.galvevio.astro.net.HttpURLConfiguration;
import cn.com.galvevio.astro.net.HttpsAsyncTask;
import cn.com.galvevio.astro.util.AppUtils;

import org.apache.http.message.BasicNameValuePair;

/**
 * 分享到微博: the text and the screenshot whose path is the "uri" extra.
 */
public class ShareActivity extends Activity {

	/**
	 * The request code that onActivityResult matches to tell the login's result from any other.
	 */
	private static final int CODE_WEIBO_LOGIN = 11;
	private EditText contentView;
	private String picPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		// When null, no preview is shown.
		picPath = getIntent().getStringExtra("uri");
		contentView = (EditText) findViewById(R.id.share_content);
		((TextView) findViewById(R.id.app_title)).setText("分享到微博");
		if (picPath != null) {
			((ImageView) findViewById(R.id.share_pic)).setImageBitmap(BitmapFactory.decodeFile(picPath));
		}
		findViewById(R.id.app_back_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.app_share_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doShare();
			}
		});
	}

	/**
	 * Empty text is refused; without a valid login, login comes first.
	 */
	protected void doShare() {
		String content = contentView.getText().toString();
		// Text made only of spaces counts as empty.
		if (content.trim().length() == 0) {
			AppUtils.toast(this, R.string.share_content_null);
			return;
		}
		if (!WeiboCenter.isWeiboAccountValid(this)) {
			Intent intent = new Intent(this, WeiboLoginActivity.class);
			intent.putExtra("hasCallback", true);
			// Started for a result, so a successful login comes back through onActivityResult.
			startActivityForResult(intent, CODE_WEIBO_LOGIN);
			return;
		}
		HttpSetting setting = new HttpSetting();
		setting.setUrl(HttpURLConfiguration.WEIBO_POST_URL);
		setting.setMethod(HttpSetting.HttpMethod.POST);
		setting.setFormat(HttpSetting.HttpFormat.JSON);
		setting.setSharePicWithForm(true);
		// index 0 the text, index 1 the picture's path
		setting.getParams().add(new BasicNameValuePair("status", content));
		setting.getParams().add(new BasicNameValuePair("pic", picPath));
		setting.setCallback(new HttpRequestCallback() {
			public void onDataReturned(UIData uiData) {
				// Success requires a non-null UIData whose data set is exactly Boolean.TRUE; any
				// other value, null included, counts as failure.
				if (uiData != null && Boolean.TRUE.equals(uiData.getDataSet())) {
					// The application context keeps the toast independent of this activity, which
					// finish closes right after.
					AppUtils.toast(getApplicationContext(), "分享成功");
					finish();
				} else {
					AppUtils.toast(getApplicationContext(), "分享失败");
				}
			}
		});
		// WeiboPostUIDataAdapter parses the reply before the callback sees it.
		new HttpsAsyncTask(this, setting, new WeiboPostUIDataAdapter()).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled login returns no RESULT_OK and leaves the screen as it was. After a
		// successful one doShare runs again and checks the token afresh.
		if (requestCode == CODE_WEIBO_LOGIN && resultCode == RESULT_OK) {
			doShare();
		}
	}
}
