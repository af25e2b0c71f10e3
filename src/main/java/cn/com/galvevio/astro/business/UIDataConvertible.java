package cn.com.galvevio.astro.business;

/**
 * 获得精简实用数据的接口
 *
 */
public interface UIDataConvertible {
	/**
	 * 设置接口数据解析类
	 * @param uiDataAdapter
	 */
	public void setUIDataAdapter(UIDataAdapter uiDataAdapter);
	/**
	 * 解析数据生成的实用数据
	 * @return
	 */
	public UIData getUIData();
}
