package cn.com.galvevio.astro.bean;

/**
 * One sign of the selection list; number is 1 to 12, as astId on the details page.
 */
public class AstroItem {
	private String enName;
	private String cnName;
	private int number;

	public AstroItem(String enName, String cnName, int number) {
		this.enName = enName;
		this.cnName = cnName;
		this.number = number;
	}

	public String getEnName() {
		return enName;
	}

	public String getCnName() {
		return cnName;
	}

	public int getNumber() {
		return number;
	}
}
