package com.zenberix.livecore.listener;

public interface OnFindUserIdCallback {
}
