/*
 * Calls a method by name through reflection. It looks for a declared method with the exact
 * parameter types on the receiver's class and then on each superclass, private methods included.
 */
package io.bidmachine.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

public abstract class ReflectionUtils {

    /**
     * Any throwable at one level moves the search to the superclass, whether it is a missing
     * method, an access failure or an exception thrown by the invoked method. Running out of
     * superclasses returns null, which looks the same as a method that returned null.
     */
    public static final Object invokeMethodInHierarchy(Class clazz, String methodName, Class[] parameterTypes, Object[] args, Object target) {
        try {
            return invokeDeclaredMethod(clazz, methodName, parameterTypes, args, target);
        } catch (Throwable e) {
            final Class superClass = clazz.getSuperclass();
            return superClass != null ? invokeMethodInHierarchy(superClass, methodName, parameterTypes, args, target) : null;
        }
    }

    public static final Object invokeMethod(
            Object receiver,
            String methodName,
            Class[] parameterTypes,
            Object[] args
    ) {
        return invokeMethodInHierarchy(receiver.getClass(), methodName, parameterTypes, args, receiver);
    }

    public static final Object invokeDeclaredMethod(
            Class clazz,
            String methodName,
            Class[] parameterTypes,
            Object[] args,
            Object target
    ) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Method method = clazz.getDeclaredMethod(methodName, Arrays.copyOf(parameterTypes, parameterTypes.length));
        method.setAccessible(true);
        return method.invoke(target, Arrays.copyOf(args, args.length));
    }
}
