package com.zenberix.livecore.wrapper.listener;

public interface LPOnPlayReadyListener {
}
