/*
 * Mutable holder of public fields with defaults: zero start count and delay, change flag on, and
 * remove and add flags off.
 */
package com.baijiahulian.live.ui.model;

public class QuickStatsUpdateModel {
    public String count;
    public String mark;
    public int startCount = 0;
    public boolean needChange = true;
    public boolean needRemove = false;
    public boolean needAdd = false;
    public int delayTime = 0;
}
