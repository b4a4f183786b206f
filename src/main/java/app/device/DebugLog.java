package app.device;

import app.config.AppConfig;

import android.util.Log;

/**
 * Debug logger tagged with the caller's file and line. It is a no-op unless AppConfig.DEBUG was
 * true when the class loaded.
 */
public class DebugLog {

    public static boolean enabled = AppConfig.DEBUG;

    public static void log(String fileTag, Object... args){
        if (!enabled)
            return;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Only the immediate caller's frame (3) counts, not a lambda further out in the stack.
        boolean isLambda = elements[3].getMethodName().startsWith("lambda");

        // inside a lambda the real caller sits two frames deeper
        String methodName;
        if (isLambda)
            methodName = elements[5].getMethodName();
        else
            methodName = elements[3].getMethodName();

        // The line number always comes from frame 3, even when the method name is taken from frame
        // 5.
        String fileInfo = "("+fileTag+".java:"+elements[3].getLineNumber()+")";

        StringBuilder stringBuilder = new StringBuilder();
        for (Object object:args) {
            stringBuilder.append(" ").append(object).append(",");
        }

        // Drops the trailing comma after the last argument. An empty args list logs "[]".
        if (args.length != 0)
            stringBuilder.deleteCharAt(stringBuilder.length()-1);
        Log.d(fileInfo, methodName+"()["+stringBuilder+"]");
    }
}
