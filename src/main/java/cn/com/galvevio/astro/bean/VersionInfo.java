/*
 * A serializable holder with four public fields and no methods or checks.
 */
package cn.com.galvevio.astro.bean;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    public String client;
    public int isForce;
    public String url;
    public String version;
}
