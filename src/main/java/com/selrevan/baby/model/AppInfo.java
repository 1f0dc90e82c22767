/*
 * Server app settings, filled from JSON by matching field names (the tests use Gson), so every
 * field must keep its exact JSON key spelling, including its odd ones. It is Serializable so
 * AppCache can write it to a file. The switches are strings such as "1" or "0" in the test data.
 */
package com.selrevan.baby.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AppInfo implements Serializable {
    private VersionInfo versioninfo;
    private ArrayList<VideoType> video_type;
    private String enable_ad;
    private String enable_banner_ad;
    private String enable_specially_banner_ad;
    private String enable_native_ad;
    /**
     * Seconds as text, such as "5"; AdSwitch reads the same key from Prefs and multiplies it by
     * 1000.
     */
    private String switch_bacdground_displaytime;
    private String is_use_new_ad;

    public VersionInfo getVersioninfo() {
        return versioninfo;
    }

    public ArrayList<VideoType> getVideo_type() {
        return video_type;
    }

    public String getEnable_ad() {
        return enable_ad;
    }

    public String getEnable_banner_ad() {
        return enable_banner_ad;
    }

    public String getEnable_specially_banner_ad() {
        return enable_specially_banner_ad;
    }

    public String getEnable_native_ad() {
        return enable_native_ad;
    }

    public String getSwitch_bacdground_displaytime() {
        return switch_bacdground_displaytime;
    }

    public String getIs_use_new_ad() {
        return is_use_new_ad;
    }
}
