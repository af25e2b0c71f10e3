/*
 * Parses a version-check response into a UIData carrying a VersionInfo built from version, client,
 * isForce and url on the top-level object.
 */
package cn.com.galvevio.astro.business.adapter;

import android.util.Log;

import cn.com.galvevio.astro.bean.VersionInfo;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUIDataAdapter implements UIDataAdapter{

	private static String TAG = "UpdateUIDataAdapter";
	@Override
	public UIData parseRawDataToUIData(String json) {
		UIData uiData = new UIData();
		// The UIData is created first, but null or empty input still returns null.
		if(json !=null && !json.equals("")){
			
		}else{
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(json);
			VersionInfo v = new VersionInfo();
			v.version = jsonObj.getString("version");
			v.client = jsonObj.getString("client");
			v.isForce = jsonObj.getInt("isForce");
			v.url = jsonObj.getString("url");
			uiData.setDataSet(v);
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			String msg = e.getMessage();
			if(msg.contains("cannot be converted to JSONObject")){
				uiData.setErrorMsg("连接失败,请检查网络配置");
			}
		}
		// No status code or original string is set here, so callers see only the data set or the
		// error message.
		return uiData;
	}

}
