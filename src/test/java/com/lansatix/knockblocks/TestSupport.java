package com.lansatix.knockblocks;

import com.amplitude.ext.ReflectUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

/**
 * Helpers for tests: singletons outlive a test under Robolectric, and the code under test works on
 * its own threads.
 */
public final class TestSupport {

    /**
     * Sets each class's static fields back to null or false, as before first use.
     */
    public static void resetStatics(Class<?>... classes) throws Exception {
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    public static Object getField(Object target, String name) throws Exception {
        return ReflectUtils.findField(target, name).get(target);
    }

    /**
     * Waits up to ten seconds for the condition.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
