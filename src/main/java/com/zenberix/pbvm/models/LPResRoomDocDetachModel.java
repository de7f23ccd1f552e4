package com.zenberix.pbvm.models;

/**
 * A doc_detach_res signal.
 */
public class LPResRoomDocDetachModel extends LPResRoomModel {
}
