/*
 * Holds a course id paired with an integer download type.
 */
package com.valravia.weishi.model;

public class DLState {
    public String courseId;
    public int downloadType;
}
