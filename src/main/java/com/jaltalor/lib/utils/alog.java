/*
 * Thin wrapper over android.util.Log that drops most messages while the static flag enabled is
 * false. It also provides a formatter that renders maps, lists and object arrays as indented
 * nested blocks. Convenience methods route to a main or secondary tag, and the throwable helpers
 * turn a stack trace into text logged at error level. logStack captures the current call stack
 * without any exception being thrown.
 */
package com.jaltalor.lib.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class alog {
    /**
     * Starts true and is changed by setDebugMode; setDebugMode and logStack log regardless of it.
     */
    public static boolean enabled = true;
    private static String secondaryTag = "tag_extra";
    private static String defaultTag = "tag_main";

    public static void setDebugMode(boolean value) {
        enabled = value;
        Log.d("alog", "CoreLog.setDebugMode(" + value + ")");
    }

    public static void logDebug(String msg) {
        if (enabled) {
            Log.d("alog", msg);
        }
    }

    public static void logDebugObject(String tag, Object msg) {
        if (enabled) {
            Log.d(tag, stringify(msg));
        }
    }

    public static void logError(String msg) {
        if (enabled) {
            Log.e("alog", msg);
        }
    }

    public static void logErrorWithTag(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void logStack(String msg) {
        // The (Object) cast routes msg through the formatter, where a String takes the plain
        // branch. Starting at 1 skips this method's own frame, then up to 10 further frames are
        // printed.
        Log.e("alog-stack", stringify((Object) msg) + new LogThrowable().getStackTraceStr(1, 10));
    }

    /**
     * @param msg 日志信息
     */
    public static String stringify(Object msg) {
        return formatObject("", msg);
    }

    /**
     * Each nesting level adds one space of indent. For example, {a=1} renders as a leading
     * newline, "/^^(map size:1)^^\", "a =  1" and "\__(map size:1)__/". The doubled space comes
     * from " = " followed by the child's one-space indent. null gives a placeholder, and primitive
     * arrays are not Object[], so they fall to the plain toString branch.
     */
    private static String formatObject(String leadingSpaces, Object msg) {
        if (msg == null) {
            return "<--log msg is null-->";
        }
        if (msg instanceof Map) {
            StringBuilder stringBuilder = new StringBuilder(leadingSpaces);
            Map msgMap = (Map) msg;
            if (msgMap.isEmpty()) {
                stringBuilder.append("<--map is empty-->");
            } else {
                stringBuilder.append("\n").append("/^^(map size:").append(msgMap.size()).append(")^^\\").append("\n");
                Iterator<Map.Entry> iterator = msgMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = iterator.next();
                    stringBuilder.append(leadingSpaces).append(entry.getKey()).append(" = ")
                            .append(formatObject(leadingSpaces + " ", entry.getValue()))
                            .append("\n");
                }
                stringBuilder.append("\\").append("__(map size:").append(msgMap.size()).append(")").append("__/").append("\n");
            }

            return stringBuilder.toString();
        } else if (msg instanceof List) {
            StringBuilder sb = new StringBuilder(leadingSpaces);
            List msgList = (List) msg;
            if (msgList.isEmpty()) {
                sb.append("<--list is empty-->");
            } else {
                sb.append("\n").append("/^^(list size:").append(msgList.size()).append(")^^\\").append("\n");
                Iterator iterator = msgList.iterator();
                while (iterator.hasNext()) {
                    Object one = iterator.next();
                    sb.append(leadingSpaces)
                            .append(formatObject(leadingSpaces + " ", one)).append("\n");
                }
                sb.append("\\").append("__(list size:").append(msgList.size()).append(")").append("__/").append("\n");
            }
            return sb.toString();
        } else if (msg instanceof Object[]) {
            StringBuilder sb = new StringBuilder(leadingSpaces);
            Object[] msgArray = (Object[]) msg;
            if (msgArray.length == 0) {
                sb.append("<--array is empty-->");
            } else {
                sb.append("\n").append("/^^(array length:").append(msgArray.length).append(")^^\\").append("\n");

                for (Object item : msgArray) {
                    sb.append(leadingSpaces)
                            .append(formatObject(leadingSpaces + " ", item)).append("\n");
                }
                sb.append("\\").append("__(array length:").append(msgArray.length).append(")").append("__/").append("\n");
            }
            return sb.toString();
        } else {
            return leadingSpaces + msg;
        }
    }

    public static void logDefault(String msg) {
        logDebugObject(defaultTag, msg);
    }

    public static void logDefaultWithTag(String tag, String msg) {
        // Joins the tags with a space, so tag "net" logs under "tag_main net".
        logDebugObject(defaultTag + " " + tag, msg);
    }

    public static void logSecondary(String msg) {
        logDebugObject(secondaryTag, msg);
    }

    public static void logSecondaryRaw(String msg) {
        // Error level with the raw text, unlike logSecondary, which logs at debug level through
        // the formatter.
        logErrorWithTag(secondaryTag, msg);
    }

    public static void logSecondaryObject(String msg) {
        logDebugObject(secondaryTag, msg);
    }

    public static String stackTraceToString(Throwable e) {
        StringWriter errStringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(errStringWriter);
        // printStackTrace includes causes, so the exceptions HttpRequester wraps show the original
        // under "Caused by".
        e.printStackTrace(writer);
        writer.close();
        return errStringWriter.toString();
    }

    public static void logThrowable(Throwable e) {
        if (enabled) {
            // Logged under the fixed tag "alog", with the text prefixed by "alog tag_main".
            logError("alog" + " " + defaultTag + " " + stackTraceToString(e));
        }
    }

    public static void logThrowableWithTag(String tag, Throwable e) {
        if (enabled) {
            logError(tag + " " + defaultTag + " " + stackTraceToString(e));
        }
    }

    /**
     * Created only to capture the current stack and never thrown.
     */
    private static class LogThrowable extends Throwable {

        public LogThrowable() {

        }

        /**
         * Prints frames startLevel to startLevel+stackLevel-1, each as index,frame. A 15-frame
         * stack with (1, 10) prints frames 1 to 10 plus "### stack at (1-10) of (0-14) ###". An
         * 8-frame stack prints frames 1 to 7 plus "### stack of (0-7) ###".
         */
        public String getStackTraceStr(int startLevel, int stackLevel) {
            StringBuffer sb = new StringBuffer();
            StackTraceElement[] arr = getStackTrace();
            for (int i = startLevel; i < arr.length && i < stackLevel + startLevel; ++i) {
                StackTraceElement ele = arr[i];
                sb.append("\n").append(i).append(",").append(getStackStr(ele));
            }
            if (arr.length > stackLevel + startLevel) {
                sb.append("\n")
                        .append("### stack at (")
                        .append(startLevel)
                        .append("-")
                        .append(stackLevel + startLevel - 1)
                        .append(") of (0-")
                        .append(arr.length - 1).append(") ###");
            } else {
                sb.append("\n")
                        .append("### stack of (0-")
                        .append(arr.length - 1)
                        .append(") ###");
            }
            return sb.toString();
        }

        /**
         * Follows the StackTraceElement text layout but drops the package, so com.a.B.run in
         * B.java at 12 becomes B.run(B.java:12). When getLineNumber is negative, only the file
         * name is shown.
         */
        private String getStackStr(StackTraceElement e) {
            final StringBuilder result = new StringBuilder(80);

            String cname = e.getClassName();
            int dot = cname.lastIndexOf(".");
            if (dot > 0 && dot + 1 < cname.length()) {
                cname = cname.substring(dot + 1);
            }

            result.append(cname);
            result.append('.');
            result.append(e.getMethodName());

            if (e.isNativeMethod()) {
                result.append("(Native Method)");
            } else {
                String fname = e.getFileName();

                if (fname == null) {
                    result.append("(Unknown Source)");
                } else {
                    int lineNumber = e.getLineNumber();

                    result.append('(');
                    result.append(fname);
                    if (lineNumber >= 0) {
                        result.append(':');
                        result.append(lineNumber);
                    }
                    result.append(')');
                }
            }
            return result.toString();
        }
    }
}
