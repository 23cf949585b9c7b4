/*
 * Static helpers that throw NullPointerException for null values, trimming the NullChecks frames
 * from the stack trace so that it starts at the caller.
 */
package support.nullcheck;

import java.util.Arrays;

public class NullChecks {
    private NullChecks() {
    }

    public static void checkNotNull(Object object, String message) {
        if (object == null) {
            throwNpe(message);
        }
    }

    public static void checkNotNullParam(Object parameter, String parameterName) {
        if (parameter == null) {
            throwNpeForParam(parameterName);
        }
    }

    private static String buildParamMessage(String paramName) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Reads a fixed depth of the current stack to name the calling class and method. Adding or
        // removing a call between checkNotNullParam and this method changes which frame is
        // reported.
        StackTraceElement callerInfo = stackTrace[4];

        String prefix = "Parameter specified as non-null is null: ";

        return prefix + "method " + callerInfo.getClassName() + "." + callerInfo.getMethodName() +
                ", parameter " + paramName;
    }

    private static <T extends Throwable> T cleanTrace(final T x) {
        return trimStackTraceAbove(x, NullChecks.class.getName());
    }

    /**
     * Drops the last frame whose class is mark, along with every frame above it; e.g.
     * [NullChecks.throwNpe, NullChecks.checkNotNull, App.run] becomes [App.run]. With no match,
     * newSize stays -1 and the whole trace is kept.
     */
    static <T extends Throwable> T trimStackTraceAbove(T x, String mark) {
        StackTraceElement[] stack = x.getStackTrace();
        int newSize = -1;
        for (int i = 0, n = stack.length; i < n; i++) {
            if (mark.equals(stack[i].getClassName())) {
                newSize = i;
            }
        }
        x.setStackTrace(Arrays.copyOfRange(stack, newSize + 1, stack.length));
        return x;
    }

    public static void throwNpe(String message) {
        throw cleanTrace(new NullPointerException(message));
    }

    private static void throwNpeForParam(String paramName) {
        throw cleanTrace(new NullPointerException(buildParamMessage(paramName)));
    }
}
