/*
 * Looks up and calls methods through reflection, turning each reflective failure into a null
 * result after logging it through ExceptionLogger and LogUtils.
 */
package ves.bkson.indianbrowser.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtils {
    public static Method getMethodSafely(Class<?> cls, String name, Class<?>... args) {
        try {
            // getDeclaredMethod finds only methods declared on cls itself, of any visibility, not
            // inherited ones.
            return cls.getDeclaredMethod(name, args);
        } catch (NoSuchMethodException e) {
            ExceptionLogger.log(e);
            LogUtils.logError("SmartReflectionUtils", "getMethod: error");
            return null;
        }
    }

    public static Object invokeMethodSafely(Method method, Object receiver, Object... args) {
        if (method == null) {
            LogUtils.logError("SmartReflectionUtils", "invokeMethod: method is null");
            return null;
        }

        try {
            // A null result can also mean that a void or null-returning method succeeded.
            return method.invoke(receiver, args);
        } catch (IllegalArgumentException | InvocationTargetException | IllegalAccessException e) {
            ExceptionLogger.log(e);
            LogUtils.logError("SmartReflectionUtils", "invokeMethod: error");
            return null;
        }
    }
}
