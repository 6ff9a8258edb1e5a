/*
 * Static logging front end that forwards each call to Logger at a fixed level. printMethodInfo
 * turns a method name and its arguments into a call-like string such as "load(3, x)" and logs it
 * at the level chosen through LogLevel. Any exception while doing so is caught and logged as a
 * warning instead of being thrown.
 */
package app.util;

import android.util.Log;

/**
 * 类似于Android的Log，封装了Logger的调用工具类
 */
public class LogHelper {

    /**
     * Each constant carries the matching android.util.Log priority in level.
     */
    public enum LogLevel {
        VERBOSE(Log.VERBOSE),
        DEBUG(Log.DEBUG),
        INFO(Log.INFO),
        WARN(Log.WARN),
        ERROR(Log.ERROR);
        
        int level;
        
        LogLevel(int level) {
            this.level = level;
        }
    }
    
    /**
     * 根据给定的日志等级打印方法信息
     * @param tag 日志tag
     * @param level 日志级别
     * @param methodName 方法名
     * @param params 方法参数列表
     */
    public static void printMethodInfo(final String tag, final LogLevel level,
            String methodName, Object... params) {
        // A null method name logs nothing.
        if (methodName == null) {
            return;
        }
        try {
            // Removes every "()", so "load()" and "load" end up the same before the argument list
            // is added.
            if (methodName.contains("()")) {
                methodName = methodName.replace("()", "");
            }
            StringBuilder buff = null;

            /* 如果参数列表为空，则不打印参数列表，如果非空，才打印参数列表 */
            if (params.length == 0) {
                // Example: name "load" with no params gives "load()"; params 3 and "x" build
                // "load(3, x, " and then "load(3, x)". Each argument is appended by its string
                // form, null as "null".
                buff = new StringBuilder(methodName + "()");
            }
            else {
                buff = new StringBuilder(methodName + "(");
                for (int i = 0; i < params.length; i++) {
                    buff.append(params[i]);
                    buff.append(", ");
                }
                // Drops the trailing ", " left by the loop; params is non-empty here, so those two
                // characters are always present.
                buff.delete(buff.length() - 2, buff.length()).append(")");
            }
            methodName = buff.toString();
            
            // A null level throws NullPointerException at this switch, which the catch below turns
            // into a warning.
            switch (level) {
                case VERBOSE:
                    Logger.verbose(tag, methodName);
                    break;
                case DEBUG:
                    Logger.debug(tag, methodName);
                    break;
                case INFO:
                    Logger.info(tag, methodName);
                    break;
                case WARN:
                    Logger.warn(tag, methodName);
                    break;
                case ERROR:
                    Logger.error(tag, methodName);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.warn("Log", "printMethodInfo -- Exception:" + e);
        }
    }

    /**
     * 打印VERBOSE级别日志
     * @param tag 日志标签，可选定模块或者文件
     * @param msg 日志内容
     */
    public static void verbose(String tag, String msg) {
        Logger.verbose(tag, msg);
    }

    /**
     * 打印DEBUG级别日志
     * @param tag 日志标签，可选定模块或者文件
     * @param msg 日志内容
     */
    public static void debug(String tag, String msg) {
        Logger.debug(tag, msg);
    }

    /**
     * 打印INFO级别日志
     * @param tag 日志标签，可选定模块或者文件
     * @param msg 日志内容
     */
    public static void info(String tag, String msg) {
        Logger.info(tag, msg);
    }

    /**
     * 打印WARN级别日志
     * @param tag 日志标签，可选定模块或者文件
     * @param msg 日志内容
     */
    public static void warn(String tag, String msg) {
        Logger.warn(tag, msg);
    }

    /**
     * 打印ERROR级别日志
     * @param tag 日志标签，可选定模块或者文件
     * @param msg 日志内容
     */
    public static void error(String tag, String msg) {
        Logger.error(tag, msg);
    }
}
