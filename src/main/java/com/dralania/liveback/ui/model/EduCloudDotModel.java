package com.dralania.liveback.ui.model;

/*
* 教育云点播视频 属性名字 是小写开头 DOTLOG
 */
public class EduCloudDotModel {
    public Dot[] dotLog; //这是教育云打点API的返回json

    public static class Dot{
        /**
         * Because of the unit suffix, this cannot be parsed as a number directly.
         */
        public String second;//        second 是string带单位，例如28s，48s，21s。
        public String type;		//目前支持 GOOD（一般标记颜色是绿色）、BAD(一般标记颜色是红色)
        public String title;    //  前端展示标记点标题
    }
}
