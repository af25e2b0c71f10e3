/*
 * Pairs a name with two int picture ids, one for the unselected look and one for the selected
 * look.
 */
package cn.com.galvevio.astro.bean;

public class AstroTabItem {
    private String astroName;
    private int picSelected;
    private int picUnselected;

    /**
     * This constructor leaves the name null and both ids 0.
     */
    public AstroTabItem() {
    }

    /**
     * The unselected id comes before the selected id, the reverse of the field order, so swapping
     * the two arguments swaps the pictures without any error.
     */
    public AstroTabItem(String astroName, int picUnselected, int picSelected) {
        this.astroName = astroName;
        this.picSelected = picSelected;
        this.picUnselected = picUnselected;
    }

    public int getPicUnselected() {
        return this.picUnselected;
    }

    public void setPicUnselected(int picUnselected) {
        this.picUnselected = picUnselected;
    }

    public int getPicSelected() {
        return this.picSelected;
    }

    public void setPicSelected(int picSelected) {
        this.picSelected = picSelected;
    }

    public String getAstroName() {
        return this.astroName;
    }

    public void setAstroName(String astroName) {
        this.astroName = astroName;
    }
}
