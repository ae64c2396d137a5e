/*
 * Holds one camera's id, user name, password and P2P status; the status has no setter here, so it
 * stays 6 for every instance.
 */
package com.elneren.shixipc.bean;

/**
 * 一台摄像机.
 */
public class CameraParamsBean {
    /**
     * NUIMainActivity's camera receiver matches entries against this id, ignoring case.
     */
    private String dev_Did;
    private String dev_User;
    private String dev_Pwd;
    /** P2P 连接状态, 6 = 未连接. */
    private int dev_p2pstatus = 6;

    public String getDev_Did() {
        return dev_Did;
    }

    public void setDev_Did(String dev_Did) {
        this.dev_Did = dev_Did;
    }

    public String getDev_User() {
        return dev_User;
    }

    public void setDev_User(String dev_User) {
        this.dev_User = dev_User;
    }

    public String getDev_Pwd() {
        return dev_Pwd;
    }

    public void setDev_Pwd(String dev_Pwd) {
        this.dev_Pwd = dev_Pwd;
    }

    public int getDev_p2pstatus() {
        return dev_p2pstatus;
    }
}
