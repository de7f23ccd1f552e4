/*
 * Empty class in the launch package, declaring no fields or methods.
 */
package com.zenberix.livecore.launch;

public class LPFeatureConfig {
}
