package com.zenberix.livecore.listener;

public interface OnShapeChangeCallBack {
}
