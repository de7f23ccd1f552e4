package com.zenberix.livecore.wrapper.listener;

public interface LPPlayerListener {
}
