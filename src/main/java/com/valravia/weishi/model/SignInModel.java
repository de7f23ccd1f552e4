/*
 * Holds two integer counters, both starting at 0.
 */
package com.valravia.weishi.model;

public class SignInModel {
    public int count = 0;           //已签到人数
    public int signStatus = 0;      //当前老师签到状态
}
