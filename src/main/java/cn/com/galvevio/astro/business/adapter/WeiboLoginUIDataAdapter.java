/*
 * Parses a Weibo login token response into a UIData holding a WeiboLoginBean. On failure,
 * error_code, error and error_description are copied into the bean rather than into the UIData.
 */
package cn.com.galvevio.astro.business.adapter;

import android.util.Log;

import cn.com.galvevio.astro.bean.WeiboLoginBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboLoginUIDataAdapter implements UIDataAdapter{

	private static String TAG = "WeiboLoginUIDataAdapter";
	@Override
	public UIData parseRawDataToUIData(String json) {
		UIData uiData = new UIData();
		if(json !=null && !json.equals("")){
			
		}else{
			return null;
		}
		try {
			uiData.setOrigString(json);
			JSONObject jsonObj = new JSONObject(json);
			WeiboLoginBean loginBean  = new WeiboLoginBean();
			//返回失败
			if(jsonObj.isNull("error_code") == false){
				loginBean.isSuccess = false;
				// On this path the UIData status code stays unset; error details live only in the
				// bean.
				loginBean.errorCode = jsonObj.getInt("error_code");
				loginBean.error = jsonObj.getString("error");
				loginBean.error_description = jsonObj.getString("error_description");
			}else{
				loginBean.isSuccess = true;
				loginBean.access_token = jsonObj.getString("access_token");
				loginBean.expires_in = jsonObj.getLong("expires_in");
				loginBean.uid = jsonObj.getString("uid");
				// optString gives an empty string when refresh_token is missing, but expires_in
				// and remind_in are still required and throw if absent.
				loginBean.refresh_token = jsonObj.optString("refresh_token");
				loginBean.remind_in = jsonObj.getLong("remind_in");
				
			}
			uiData.setDataSet(loginBean);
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
