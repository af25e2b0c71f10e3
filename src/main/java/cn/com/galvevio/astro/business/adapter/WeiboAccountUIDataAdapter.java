/*
 * Parses a Weibo user-info response into a UIData whose data set is a WeiboAccountInfo. An
 * error_code marks the account unsuccessful and becomes the status code. Otherwise id, names,
 * description and profile image URL are copied.
 */
package cn.com.galvevio.astro.business.adapter;

import android.util.Log;

import cn.com.galvevio.astro.bean.WeiboAccountInfo;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取新浪微博用户信息
 *
 */
public class WeiboAccountUIDataAdapter implements UIDataAdapter{

	private static String TAG = "WeiboAccountUIDataAdapter";
	@Override
	public UIData parseRawDataToUIData(String json) {
		UIData uiData = new UIData();
		if(json !=null && !json.equals("")){
			
		}else{
			return null;
		}
		try {
			// The raw text is stored before parsing, so it is kept even when parsing fails.
			uiData.setOrigString(json);
			JSONObject jsonObj = new JSONObject(json);
			WeiboAccountInfo account  = new WeiboAccountInfo();
			//返回失败
			if(jsonObj.isNull("error_code") == false){
				account.isSuccess = false;
				uiData.setStatusCode(jsonObj.getInt("error_code"));
				
			}else{
				account.isSuccess = true;
				
				account.id = jsonObj.getString("id");
				account.name = jsonObj.getString("name");
				account.screen_name = jsonObj.getString("screen_name");
				account.description = jsonObj.getString("description");
				account.profile_image_url = jsonObj.getString("profile_image_url");
				
			}
			
			
			uiData.setDataSet(account);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			String msg = e.getMessage();
			if(msg.contains("cannot be converted to JSONObject")){
				uiData.setErrorMsg("连接失败,请检查网络配置");
			}
		}
		return uiData;
	}

}
