/*
 * Holds one day of cloud storage: OsName, OsID, OsSe and OsPoint for where it is stored, an object
 * path and the date. The fields are plain values with no checks.
 */
package com.elneren.shixipc.bean;

/**
 * 云存储的一天: 所在的存储桶与其账号, 对象路径和日期.
 */
public class OsMode {
    private String OsName;
    private String OsID;
    private String OsSe;
    private String OsPoint;
    private String OsPath;
    private String OsDate;

    public String getOsName() {
        return OsName;
    }

    public void setOsName(String osName) {
        OsName = osName;
    }

    public String getOsID() {
        return OsID;
    }

    public void setOsID(String osID) {
        OsID = osID;
    }

    public String getOsSe() {
        return OsSe;
    }

    public void setOsSe(String osSe) {
        OsSe = osSe;
    }

    public String getOsPoint() {
        return OsPoint;
    }

    public void setOsPoint(String osPoint) {
        OsPoint = osPoint;
    }

    public void setOsPath(String osPath) {
        OsPath = osPath;
    }

    /**
     * CloudDateAdapter shows this string unchanged as the row text, so its format is set by
     * whoever fills it.
     */
    public String getOsDate() {
        return OsDate;
    }

    public void setOsDate(String osDate) {
        OsDate = osDate;
    }
}
