/*
 * Looks up a user id from a user number, and the reverse.
 */
package com.zenberix.livecore.listener;

public interface OnFindUserIdCallback {
    String findUserId(String userNumber);

    String findUserNumber(String userId);
}
