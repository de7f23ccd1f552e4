/*
 * Enumerates component keys: material guide, material end, and two demo entries.
 */
package com.zenberix.playback.flow.base;

/**
 * 组件key
 *
 */
public enum ComponentKey {
    COMPONENT_TYPE_MATERIAL_GUIDE,//资料引导Host
    COMPONENT_TYPE_MATERIAL_END,//资料终态Host
    COMPONENT_TYPE_DEMO1,
    COMPONENT_TYPE_DEMO2
}
