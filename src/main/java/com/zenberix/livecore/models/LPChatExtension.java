package com.zenberix.livecore.models;

public class LPChatExtension extends LPDataModel {
}
