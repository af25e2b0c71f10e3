/*
 * Holds one serializable record as sixteen private fields, each with a getter and a setter that
 * store and return the value unchanged, with no checks or conversions. Because no field is
 * transient, all sixteen are written when an instance is serialized.
 */
package cn.com.galvevio.astro.bean;

import java.io.Serializable;

public class AstroBean implements Serializable {
    /**
     * The fields aiqing, gongzuo, licai and zonghe are ints and read as 0 until they are set;
     * every other field is a String and reads as null until it is set.
     */
    private int aiqing;
    private String constell;
    private String dayOfInfo;
    private int gongzuo;
    private String id;
    private String jiankang;
    private int licai;
    private String lotconts;
    private String shangtan;
    private String shuzi;
    private String supei;
    private String updatelevel;
    private String yanse;
    private String youxiao;
    private int zonghe;
    private String zuozhe;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getConstell() {
        return this.constell;
    }

    public void setConstell(String constell) {
        this.constell = constell;
    }

    public String getDayOfInfo() {
        return this.dayOfInfo;
    }

    public void setDayOfInfo(String dayOfInfo) {
        this.dayOfInfo = dayOfInfo;
    }

    /**
     * An unset value and a real 0 both come back as 0, so callers cannot tell them apart; the same
     * holds for the other three int getters.
     */
    public int getZonghe() {
        return this.zonghe;
    }

    public void setZonghe(int zonghe) {
        this.zonghe = zonghe;
    }

    public int getAiqing() {
        return this.aiqing;
    }

    public void setAiqing(int aiqing) {
        this.aiqing = aiqing;
    }

    public int getGongzuo() {
        return this.gongzuo;
    }

    public void setGongzuo(int gongzuo) {
        this.gongzuo = gongzuo;
    }

    public int getLicai() {
        return this.licai;
    }

    public void setLicai(int licai) {
        this.licai = licai;
    }

    /**
     * jiankang is kept as a String even though four of the other values are ints, so a caller
     * cannot use it as a number without parsing it first.
     */
    public String getJiankang() {
        return this.jiankang;
    }

    public void setJiankang(String jiankang) {
        this.jiankang = jiankang;
    }

    public String getShangtan() {
        return this.shangtan;
    }

    public void setShangtan(String shangtan) {
        this.shangtan = shangtan;
    }

    public String getYanse() {
        return this.yanse;
    }

    public void setYanse(String yanse) {
        this.yanse = yanse;
    }

    public String getShuzi() {
        return this.shuzi;
    }

    public void setShuzi(String shuzi) {
        this.shuzi = shuzi;
    }

    public String getSupei() {
        return this.supei;
    }

    public void setSupei(String supei) {
        this.supei = supei;
    }

    public String getLotconts() {
        return this.lotconts;
    }

    public void setLotconts(String lotconts) {
        this.lotconts = lotconts;
    }

    public String getZuozhe() {
        return this.zuozhe;
    }

    public void setZuozhe(String zuozhe) {
        this.zuozhe = zuozhe;
    }

    public String getYouxiao() {
        return this.youxiao;
    }

    public void setYouxiao(String youxiao) {
        this.youxiao = youxiao;
    }

    /**
     * Like every String getter here, this returns null if its setter was never called.
     */
    public String getUpdatelevel() {
        return this.updatelevel;
    }

    public void setUpdatelevel(String updatelevel) {
        this.updatelevel = updatelevel;
    }
}
