package app.download2;

import app.device.DebugLog;

import android.util.Log;

public class Logger {
    private static boolean debugEnabled = DebugLog.enabled;
    public static void log(String moduleName, Object ... params) {
        // Returns before walking the stack, so disabled logging costs only this check.
        if (!debugEnabled) {
            return;
        }
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // only the caller's own frame (3) tells whether log was called from a lambda
        boolean hasLambda = elements[3].getMethodName().startsWith("lambda");
        // calls from a lambda sit two frames deeper
        String methodName = hasLambda ? elements[5].getMethodName() : elements[3].getMethodName();
        StringBuilder builder = new StringBuilder();
        // The line number always comes from frame 3, even when the method name is taken from frame
        // 5.
        String tag = "(" + moduleName + ".java:" + elements[3].getLineNumber() + ")";
        for (Object param : params) {
            builder.append(" " + param + ",");
        }
        if (params.length != 0) {
            // Drops the trailing comma; with no params there is nothing to drop.
            builder.deleteCharAt(builder.length() - 1);
        }
        Log.d(tag, methodName + "()" + "[" + builder + "]");
    }
}
