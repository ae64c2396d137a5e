package com.elneren.shixipc.system;

/**
 * 界面样式.
 */
public class StyleCommon {
    /** 状态栏颜色 (ARGB). */
    public static int Color_All_Top_StatuBar_Bg = 0xFF1E88E5;
}
