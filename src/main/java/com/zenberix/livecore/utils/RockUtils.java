/*
 * Declares an empty class with no members.
 */
package com.zenberix.livecore.utils;

public class RockUtils {
}
