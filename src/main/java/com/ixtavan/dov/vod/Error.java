/*
 * Maps the numeric result codes of the url source to readable names for its log.
 */
package com.ixtavan.dov.vod;

/**
 * Names of the url source's result codes, for its log.
 */
class Error {
    /**
     * Known codes give their name, such as -8004 giving "PENDING". Any other code is returned as
     * its decimal text, so -8006 gives "-8006". Codes in the -80xx range come before codes in the
     * -90xx range.
     */
    static String getName(int code) {
        switch (code) {
            case 0:
                return "SUCCESS";
            case -8001:
                return "NOT_INIT";
            case -8002:
                return "ADDRESS_END";
            case -8003:
                return "NO_ADDRESS";
            case -8004:
                return "PENDING";
            case -8005:
                return "PARSE_TIMEOUT";
            case -8011:
                return "NO_URL";
            case -8012:
                return "CURRENT";
            case -9001:
                return "NOT_PARSED";
            case -9002:
                return "PARSE_FAILED";
            case -9003:
                return "PARSING";
            default:
                return String.valueOf(code);
        }
    }
}
