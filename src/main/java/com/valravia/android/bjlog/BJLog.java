/*
 * Static logging front end in which the v, d, i, w, e and a level methods, json, xml, file and
 * debug all funnel into printLog, printDebug or printFile. Those call wrapperContent, which builds
 * a tag, the message text and a caller-location header taken from the current thread's stack trace
 * at a fixed frame index. Because of that index, the number of calls between a public method and
 * getTraceHeadsString decides which frame is reported. printLog and printFile are gated by the
 * shared BJLogConstants.debugMode, and tags follow the shared global-tag fields in BJLogConstants.
 */
package com.valravia.android.bjlog;

import android.text.TextUtils;

import java.io.File;

public class BJLog {

    /**
     * 静态api
     */

    public static void initDebugMode(BJLogConstants.DebugMode debugMode) {
        // Replaces the shared mode object; printLog and printFile ask its getMode() on every call,
        // so a change here applies from the next log line.
        BJLogConstants.debugMode = debugMode;
    }

    /**
     * The no-argument forms log the fixed text "execute", so their output is essentially the
     * caller's location header.
     */
    public static void v() {
        printLog(1, null, new Object[]{"execute"});
    }

    public static void v(Object obj) {
        printLog(1, null, new Object[]{obj});
    }

    /**
     * Level codes 1 to 6 (v, d, i, w, e, a) go to BasePrint.printDefault unchanged; two or more
     * format objects are listed one per line by getObjectsString.
     */
    public static void v(String tag, Object ... format) {
        printLog(1, tag, format);
    }

    /**
     * The t-prefixed variants call the four-argument printLog directly, so they skip the IS_TRACE
     * reset and sit one frame closer to getTraceHeadsString; offset adds extra header lines, e.g.
     * offset 2 prints three location lines.
     */
    public static void tv(String tag, int offset, Object... format) {
        printLog(1, tag, offset, format);
    }

    public static void d() {
        printLog(2, null, new Object[]{"execute"});
    }

    public static void d(Object obj ) {
        printLog(2, null, new Object[]{obj});
    }

    public static void d(String tag, Object ... format) {
        printLog(2, tag, format);
    }

    public static void td(String tag, int offset, Object... format) {
        printLog(2, tag, offset, format);
    }

    public static void i() {
        printLog(3, null, new Object[]{"execute"});
    }

    public static void i(Object obj) {
        printLog(3, null, new Object[]{obj});
    }

    public static void i(String tag, Object ... format) {
        printLog(3, tag, format);
    }

    public static void ti(String tag, int offset, Object... format) {
        printLog(3, tag, offset, format);
    }

    public static void w() {
        printLog(4, null, new Object[]{"execute"});
    }

    public static void w(Object obj) {
        printLog(4, null, new Object[]{obj});
    }

    public static void w(String tag, Object ... format) {
        printLog(4, tag, format);
    }

    public static void tw(String tag, int offset, Object... format) {
        printLog(4, tag, offset, format);
    }

    public static void e() {
        printLog(5, null, new Object[]{"execute"});
    }

    public static void e(Object obj) {
        printLog(5, null, new Object[]{obj});
    }

    public static void e(String tag, Object ... format) {

        printLog(5, tag, format);
    }

    public static void te(String tag, int offset, Object... format) {
        printLog(5, tag, offset, format);
    }

    public static void a() {
        printLog(6, null, new Object[]{"execute"});
    }

    public static void a(Object obj) {
        printLog(6, null, new Object[]{obj});
    }

    public static void a(String tag, Object ... format) {

        printLog(6, tag, format);
    }

    public static void ta(String tag, int offset, Object... format) {
        printLog(6, tag, offset, format);
    }

    public static void json(String jsonFormat) {
        // The JSON string becomes a single vararg element, so it reaches JsonLog.printJson
        // unchanged and separate from the header.
        printLog(7, null, jsonFormat);
    }

    public static void json(String tag, String jsonFormat) {
        printLog(7, tag, jsonFormat);
    }

    public static void xml(String xmlFormat) {
        printLog(8, null, xmlFormat);
    }

    public static void xml(String tag, String xmlFormat) {
        printLog(8, tag, xmlFormat);
    }

    public static void file(File targetDirectory, Object msg) {
        // File output uses frame index 6, like printDebug, and a null fileName is handed on to
        // FileLog.printFile.
        printFile(null, targetDirectory, null, msg);
    }

    public static void file(String tag, File targetDirectory, Object msg) {
        printFile(tag, targetDirectory, null, msg);
    }

    public static void file(String tag, File targetDirectory, String fileName, Object msg) {
        printFile(tag, targetDirectory, fileName, msg);
    }

    public static void debug() {
        // printDebug never checks debugMode, so debug output appears even when the other methods
        // are silenced, always at level 2.
        printDebug(null,"execute");
    }

    public static void debug(Object obj) {
        printDebug(null, obj);
    }

    public static void debug(String tag,Object ... objs) {
        printDebug(tag, objs);
    }

    private static void printLog(int type, String tagStr, Object... objects) {
        printLog(type, tagStr,0, objects);
        // Clearing IS_TRACE after each plain call means a true value applies to at most one plain
        // log line before index 7 is used again.
        BJLogConstants.IS_TRACE = false;
    }

    private static void printLog(int type, String tagStr, int offset, Object... objects) {
        // Returning before the stack walk keeps disabled logging down to this one check.
        if (!BJLogConstants.debugMode.getMode()) return;

        String[] contents;
        // Index 7 normally and 6 while IS_TRACE is set; which frame that reaches depends on how
        // many calls lie between the public method and getStackTrace.
        if (!BJLogConstants.IS_TRACE) {
            contents = wrapperContent(7, tagStr, offset, objects);
        } else {
            contents = wrapperContent(6, tagStr, offset, objects);
        }
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                // Levels 1 to 6 print the header lines directly above the message; a type code
                // outside 1 to 8 matches no case and prints nothing.
                BasePrint.printDefault(type, tag, headString + msg);
                break;
            case 7:
                JsonLog.printJson(tag, msg, headString);
                break;
            case 8:
                XmlLog.printXml(tag, msg, headString);
                break;
        }
    }

    private static void printDebug(String tag, Object ... objects) {
        String[] contents = wrapperContent(6,tag, 0, objects);
        String finalTag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        BasePrint.printDefault(2, finalTag, headString + msg);
    }

    private static void printFile(String tagStr, File targetDirectory, String fileName, Object objectMsg) {
        if (!BJLogConstants.debugMode.getMode()) return;
        String[] contents = wrapperContent(6,tagStr, 0 ,objectMsg);
        String tag = contents[0];
        String msg = contents[1];
        String headString = contents[2];
        FileLog.printFile(tag, targetDirectory, fileName, headString, msg);
    }

    /**
     * @param stackTraceIndex 堆栈跟踪的下标
     * @param offset 自定义偏移量
     */
    private static String[] wrapperContent(int stackTraceIndex, String tagStr, int offset, Object... objects) {
        String headString = getTraceHeadsString(offset, stackTraceIndex);
        String logContent;
        if (tagStr == null) {
            tagStr = "BJLog";
        }
        // A non-empty global tag always wins; otherwise the per-call tag is used, with null mapped
        // to "BJLog" above and an empty tag also ending as "BJLog". Example: global tag empty and
        // tagStr "" gives false || false, so "BJLog".
        String tag = !BJLogConstants.mIsGlobalTagEmpty || !TextUtils.isEmpty(tagStr) ? (BJLogConstants.mIsGlobalTagEmpty ? tagStr : BJLogConstants.mGlobalTag) : "BJLog";
        // A null varargs array, such as a caller passing (Object[]) null, gets a fixed message
        // instead of reaching getObjectsString.
        if (objects == null) {
            logContent = "Log with null object";
        } else {
            logContent = getObjectsString(objects);
        }
        return new String[]{tag, logContent, headString};
    }

    private static String getTraceHeadsString(int offset, int stackTraceIndex) {
        StringBuilder sb = new StringBuilder("");
        String className;
        String methodName;
        int lineNumber;
        String[] pathSpits;
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Frames stackTraceIndex through stackTraceIndex + offset inclusive are printed, so offset
        // 0 gives one line, a negative offset gives none, and an end beyond the array throws
        // ArrayIndexOutOfBoundsException.
        int size = offset + stackTraceIndex;
        for (int i = stackTraceIndex; i < (size + 1); i++) {
            StackTraceElement temp = trace[i];
            className = temp.getClassName();
            // Keeps only the simple class name and cuts inner or anonymous suffixes at '$', e.g.
            // "a.b.Foo$1" becomes "Foo.java", giving the (File.java:line) form.
            pathSpits = className.split("\\.");
            if (pathSpits.length > 0) {
                className = pathSpits[pathSpits.length - 1] + ".java";
            }
            if (className.contains("$")) {
                className = className.split("\\$")[0] + ".java";
            }
            methodName = temp.getMethodName();
            lineNumber = temp.getLineNumber();
            // StackTraceElement reports an unknown line as a negative number; it is shown as 0.
            lineNumber = lineNumber < 0 ? 0 : lineNumber;
            sb.append("[ (").append(className).append(":")
                    .append(lineNumber).append(")#").append(methodName).append(" ] \n");
        }
        return sb.toString();
    }

    private static String getObjectsString(Object... objects) {
        // Two or more objects each get a "Param[i] = value" line, e.g. ("a", null) gives "Param[0]
        // = a" then "Param[1] = null".
        if (objects.length > 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < objects.length; i++) {
                Object object = objects[i];
                if (object == null) {
                    sb.append("Param").append("[").append(i).append("]")
                            .append(" = ").append("null").append("\n");
                } else {
                    sb.append("Param").append("[").append(i).append("]")
                            .append(" = ").append(object.toString()).append("\n");
                }
            }
            return sb.toString();
        } else {
            // An empty array prints as "null", like a single null element.
            Object object = objects.length == 0 ? null : objects[0];
            return object == null ? "null" : object.toString();
        }
    }

}
