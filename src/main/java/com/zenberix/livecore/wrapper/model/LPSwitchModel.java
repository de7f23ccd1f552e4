package com.zenberix.livecore.wrapper.model;

public class LPSwitchModel {
}
