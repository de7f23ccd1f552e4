/*
 * Exposes a session's task tags and current URL as strings.
 */
package com.callaria.network.session;

public interface ISessionLogHelper {

    String getTags();

    String getUrl();

}
