package com.zenberix.pbvm.models;

/**
 * A doc_attach_res signal.
 */
public class LPResRoomDocAttachModel extends LPResRoomModel {
}
