package com.zenberix.livecore.models.chatresponse;


public class LPResChatLoginModel extends LPResChatModel {
}
