package com.dralania.liveback.ui.model;

/**
 * 教育云的标记点
 */
public class AsyncPointModel {

    /**
     * Digits only, unlike EduCloudDotModel.Dot.second.
     */
    public String second;    // 纯数字。例如：34
    public String type;    // 目前支持 GOOD（一般标记颜色是绿色）、BAD(一般标记颜色是红色)
    public String title;    // 前端展示标记点标题
}
