/*
 * Looks up methods and fields by name, searching the starting class and then each superclass up to
 * Object, and makes the first match accessible. getDeclaredMethod and getDeclaredField see private
 * members but only of one class, which is why the loop climbs the hierarchy; a member in a
 * subclass hides one of the same name higher up. If no class declares it, a NoSuchMethodException
 * or NoSuchFieldException names the member and the starting class.
 */
package com.amplitude.ext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectUtils {

    public static Method findMethod(Object object, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException {
        for (Class<?> superClass = object.getClass(); superClass != null; superClass = superClass
                .getSuperclass()) {
            try {
                // Parameter types must match the declared ones exactly; passing a subtype of a
                // declared parameter type finds nothing.
                Method method = superClass.getDeclaredMethod(methodName,
                        parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        // Reached only after the loop passes Object without a match.
        throw new NoSuchMethodException("Method "
                + methodName
                + " with parameters "
                + Arrays.asList(parameterTypes)
                + " not found in " + object.getClass());
    }

    /**
     * Starts from the named class instead of an instance's runtime class.
     */
    public static Method findMethod(String className, String methodName, Class<?>... parameterTypes)
            throws NoSuchMethodException, ClassNotFoundException {
        // Class.forName throws ClassNotFoundException for an unknown name before any search
        // starts.
        for (Class<?> superClass = Class.forName(className); superClass != null; superClass = superClass
                .getSuperclass()) {
            try {
                Method method = superClass.getDeclaredMethod(methodName,
                        parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;
            } catch (NoSuchMethodException e) {
                // try the superclass
            }
        }
        throw new NoSuchMethodException("Method "
                + methodName
                + " with parameters "
                + Arrays.asList(parameterTypes)
                + " not found in " + className);
    }

    public static Field findField(Object object, String fieldName)
            throws NoSuchFieldException {
        for (Class<?> superClass = object.getClass(); superClass != null; superClass = superClass
                .getSuperclass()) {
            try {
                // Matches by name alone, since fields can't be overloaded.
                Field field = superClass.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in "
                + object.getClass());
    }

    /**
     * Same search as findField(Object, String), but starting from a named class, so no instance is
     * needed.
     */
    public static Field findField(String className, String fieldName)
            throws NoSuchFieldException, ClassNotFoundException {
        for (Class<?> superClass = Class.forName(className); superClass != null; superClass = superClass
                .getSuperclass()) {
            try {
                Field field = superClass.getDeclaredField(fieldName);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in "
                + className);
    }

}
