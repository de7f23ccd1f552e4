package com.zenberix.log;

/**
 * Answer of log/getState: state 1 turns automatic log upload on.
 */
public class LogStateModel {
    public int state;
}
