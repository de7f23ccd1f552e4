package com.ixtavan.rock.http;

/**
 * The toggle service environment a client reads from.
 */
public enum RockEnv {
    PROD, BETA
}
