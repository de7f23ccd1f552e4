/*
 * Holds one integer, showWindow.
 */
package com.valravia.weishi.model;

public class showUpGradeModel {
    public int showWindow;
}
