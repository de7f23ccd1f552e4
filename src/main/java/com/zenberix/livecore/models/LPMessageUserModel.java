package com.zenberix.livecore.models;

/**
 * The sender of a chat message, copied from the user when the message is made.
 */
public class LPMessageUserModel extends LPUserModel {
}
