/*
 * A serializable holder with ten public fields and no methods; the three counts are longs, and all
 * the others, including verified, are Strings.
 */
package cn.com.galvevio.astro.bean;

import java.io.Serializable;

public class WeiboAccount implements Serializable {
    public long currentFans;
    public long friendCount;
    public String intro;
    public String link;
    public String pic;
    public String realname;
    public String screenname;
    public long statuses_Count;
    public String uid;
    public String verified;
}
