package com.ixtavan.dov.data;

/**
 * Names of the data source's report values, by value. They name the same fields the loader
 * monitor records per key; values from 13 on are the error reports.
 */
public class ConstValue {
    public static final String[] report_message = {
            "", "videokey", "protocol", "format", "filesize", "", "url", "request", "header",
            "code", "", "seekoutcount", "seekcount", "info", "error", "", "", "", "openst",
            "openet", "st", "et", "parser", "from", "dnsinfo", "host", "iplist"
    };
}
