/*
 * Declares an empty public class with no members or behavior.
 */
package tv.cjump.ndkbitmap_arm64v8a;

public class Pragma
{
}
