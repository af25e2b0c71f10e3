/*
 * Contract for turning a raw response string into a UIData result.
 */
package cn.com.galvevio.astro.business;

public interface UIDataAdapter {

	public UIData parseRawDataToUIData(String origJson);

}
