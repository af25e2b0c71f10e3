/*
 * Parses a horoscope details response into a UIData holding an AstroBean. The payload sits under
 * "result", and result.status.code is stored first. A nonzero code stops parsing and uses
 * status.msg as the error text. JSON errors return the partly filled UIData, with a network
 * message set only when the text was not a JSON object.
 */
package cn.com.galvevio.astro.business.adapter;

import android.util.Log;

import cn.com.galvevio.astro.bean.AstroBean;
import cn.com.galvevio.astro.business.UIData;
import cn.com.galvevio.astro.business.UIDataAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class AstroDetailsUIDataAdapter implements UIDataAdapter {
	
	private static final String TAG = "AstroDetailsUIDataAdapter";

	@Override
	public UIData parseRawDataToUIData(String json) {
		
		JSONObject jsonObj = null;
		UIData uiData = null;
		// Null or empty input yields null rather than a UIData, so callers must check for null.
		if(json !=null && !json.equals("")){
			uiData = new UIData();
			uiData.setOrigString(json);
		}else{
			Log.e(TAG, "json is null");
			return null;
		}
		
		try {
			jsonObj = new JSONObject(json).getJSONObject("result");
			JSONObject statusObj = jsonObj.getJSONObject("status");
			int code = statusObj.getInt("code");
			uiData.setStatusCode(code);
			if(code != 0){
				String msg = statusObj.getString("msg");
				uiData.setErrorMsg(msg);
				Log.e(TAG, msg);
				return uiData;
			}
			
			AstroBean astroBean = new AstroBean();
			
			JSONObject data = jsonObj.getJSONObject("data");
			astroBean.setId(data.getString("id"));
			astroBean.setConstell(data.getString("constell"));
			astroBean.setDayOfInfo(data.getString("day_of_info"));
			// zonghe, aiqing, gongzuo and licai are read as ints and the rest as strings; any
			// missing key jumps to the catch.
			astroBean.setZonghe(data.getInt("zonghe"));
			astroBean.setAiqing(data.getInt("aiqing"));
			astroBean.setGongzuo(data.getInt("gongzuo"));
			astroBean.setLicai(data.getInt("licai"));
			astroBean.setJiankang(data.getString("jiankang"));
			astroBean.setShangtan(data.getString("shangtan"));
			astroBean.setYanse(data.getString("yanse"));
			astroBean.setShuzi(data.getString("shuzi"));
			astroBean.setSupei(data.getString("supei"));
			astroBean.setLotconts(data.getString("lotconts"));
			astroBean.setZuozhe(data.getString("zuozhe"));
			astroBean.setYouxiao(data.getString("youxiao"));
			astroBean.setUpdatelevel(data.getString("updatelevel"));
			
			uiData.setDataSet(astroBean);
			
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			String msg = e.getMessage();
			// This message comes from org.json when the top level is not a JSON object; other JSON
			// failures leave the error text unset.
			if(msg.contains("cannot be converted to JSONObject")){
				uiData.setErrorMsg("连接失败,请检查网络配置");
			}
		
			return uiData;
		} 
		
		
		return uiData;
	
	}

}
