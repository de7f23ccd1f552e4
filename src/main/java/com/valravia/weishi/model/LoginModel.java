/*
 * Login reply data; the mobile login presenter forwards headerCookie and userId to its view.
 */
package com.valravia.weishi.model;

public class LoginModel {
    public String headerCookie;
    public String cookie;

    public String userId;
}
