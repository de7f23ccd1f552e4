/*
 * Serializable launch data: course id, user id, token and course mode.
 */
package com.valravia.weishi.model;

import java.io.Serializable;

public class LaunchInfoModel implements Serializable {
    public String courseId;
    public String userId;
    public String token;
    public String courseMode;
}
