/*
 * Holds one cloud storage event: the OsID, OsName, OsSe and OsPoint fields that locate its
 * storage, the CloudPath of its picture, the camera id, the file name, the creation time and a
 * numeric type. The fields have plain getters and setters only, with no checks.
 */
package com.elneren.shixipc.bean;

/**
 * 一条云存储事件: 所在的 OSS (bucket, key, endpoint), 图片路径, 时间和类型.
 */
public class CloudBean {
    private String OsID;
    private String OsName;
    private String OsSe;
    private String OsPoint;
    private String CloudPath;
    private String StrDid;
    private String FileName;
    private String CreateTime;
    /**
     * EventCloudAdapter labels 2 and 3 specially and gives every other value, including the
     * default 0, the plain alarm label.
     */
    private int Type;

    public String getOsID() {
        return OsID;
    }

    public void setOsID(String osID) {
        OsID = osID;
    }

    public String getOsName() {
        return OsName;
    }

    public void setOsName(String osName) {
        OsName = osName;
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

    public String getCloudPath() {
        return CloudPath;
    }

    public void setCloudPath(String cloudPath) {
        CloudPath = cloudPath;
    }

    public String getStrDid() {
        return StrDid;
    }

    public void setStrDid(String strDid) {
        StrDid = strDid;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    /**
     * Shown as-is as the row's time text, so its format is whatever the setter was given.
     */
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    @Override
    public String toString() {
        // Leaves out OsID and OsSe, so logging an event does not print those two fields.
        return "CloudBean{OsName=" + OsName + ", OsPoint=" + OsPoint + ", CloudPath=" + CloudPath + ", StrDid=" + StrDid
                + ", FileName=" + FileName + ", CreateTime=" + CreateTime + ", Type=" + Type + "}";
    }
}
