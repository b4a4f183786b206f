package app.download;

import app.config.AppConfig;

import android.util.Log;

public class DebugLog {

	private static boolean debugEnabled = AppConfig.DEBUG;
	
	public static void log(String logTag, Object... args) {
		// With debug off this returns before the stack walk. Callers still build their argument
		// strings.
		if(!debugEnabled)
			return;
		
		StackTraceElement[] elems = Thread.currentThread().getStackTrace();
		boolean isThreadRelated = elems[3].getMethodName().startsWith("lambda");	//java8 lambda
		// Index 3 is taken as the caller of log. When that frame is a lambda, the method name comes
		// from two frames deeper.
		StackTraceElement stackElem = isThreadRelated ? elems[5] : elems[3];
		
        String methodName = stackElem.getMethodName();
		// Gives a tag like "(XFDLRunnable.java:42)".
		String logTagMethod = "(" + logTag + ".java" + ":" + elems[3].getLineNumber() + ")";
		
        StringBuilder logStr = new StringBuilder();
        for(Object arg : args) {
        	logStr.append(" ").append(arg).append(",");
        }
        // Drops the trailing comma. With no args the message is "name()[]".
        if(args.length != 0)
        	logStr.deleteCharAt(logStr.length() - 1);
        StringBuilder methodStr = new StringBuilder();
        methodStr.append(methodName).append("()[").append(logStr).append("]");
        
        Log.d(logTagMethod, methodStr.toString());
	}
}
