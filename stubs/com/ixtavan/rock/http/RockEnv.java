// Stand-in for the feature-toggle service's client (com.ixtavan.rock), not in the sources: the service environment.
package com.ixtavan.rock.http;

/**
 * The toggle service environment a client reads from.
 */
public enum RockEnv {
    PROD, BETA
}
