package com.zenberix.pbvm.models;

/**
 * The mock_clear_cache signal that the replay sends before it jumps: drop the documents and
 * drawings shown so far.
 */
public class LPMockClearCacheModel extends LPResRoomModel {
}
