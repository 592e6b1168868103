package com.jalvetec.reflect;

import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.List;

public class ReflectUtils {

    /**
     * Calls the target's public method of that name whose parameters take the arguments.
     *
     * @return the method's result
     * @throws NoSuchMethodException where the target has no such method
     */
    public static Object invokeMethod(Object target, String methodName, List<?> arguments) throws Exception {
        // getMethods gives public methods, inherited ones included. The first match wins, and the
        // order is unspecified, so where two overloads both fit, either may be called.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && takes(method.getParameterTypes(), arguments)) {
                return method.invoke(target, arguments.toArray());
            }
        }
        // For example, "com.x.Foo.bar[1, abc]".
        throw new NoSuchMethodException(target.getClass().getName() + "." + methodName + arguments);
    }

    private static boolean takes(Class<?>[] types, List<?> arguments) {
        if (types.length != arguments.size()) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            Object argument = arguments.get(i);
            // a primitive parameter takes its wrapper's instances, and no null
            Class<?> type = MethodType.methodType(types[i]).wrap().returnType();
            if (argument == null ? types[i].isPrimitive() : !type.isInstance(argument)) {
                return false;
            }
        }
        return true;
    }
}
