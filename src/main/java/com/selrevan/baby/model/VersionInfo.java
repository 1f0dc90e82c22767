/*
 * Nested versioninfo object of the app settings: the version name, an APK URL and the text that
 * describes the version.
 */
package com.selrevan.baby.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    private String version;
    private String versionurl;
    private String versiondesc;

    public String getVersion() {
        return version;
    }

    public String getVersionurl() {
        return versionurl;
    }

    public String getVersiondesc() {
        return versiondesc;
    }
}
