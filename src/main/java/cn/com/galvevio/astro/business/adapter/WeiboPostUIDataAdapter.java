/*
 * Turns a Weibo post response into a UIData whose data set is a Boolean success flag.
 */
package cn.com.galvevio.astro.business.adapter;

import android.util.Log;

import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboPostUIDataAdapter implements UIDataAdapter{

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
			boolean isSucceed;
			//返回失败
			if(jsonObj.isNull("error") == false){
				isSucceed = false;
				uiData.setErrorMsg("分享失败");
				uiData.setStatusCode(jsonObj.getInt("error_code"));
			}else{
				isSucceed = true;
				// 200 is a fixed marker for success, not a value read from the response.
				uiData.setStatusCode(200);
			}
			uiData.setDataSet(isSucceed);
		} catch (JSONException e) {
			Log.e("WeiboPostUIDataAdapter", e.getMessage());
			String msg = e.getMessage();
			if(msg.contains("cannot be converted to JSONObject")){
				uiData.setErrorMsg("连接失败,请检查网络配置");
			}
		}
		return uiData;
	}

}
