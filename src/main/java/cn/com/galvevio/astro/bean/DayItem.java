package cn.com.galvevio.astro.bean;

/**
 * One weekday of the reminder list; index is its Calendar.DAY_OF_WEEK value.
 */
public class DayItem {
	private String name;
	private int index;

	public DayItem(String name, int index) {
		this.name = name;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public int getIndex() {
		return index;
	}
}
