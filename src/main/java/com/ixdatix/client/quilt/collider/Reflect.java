/*
 * Reads fields and calls public methods of arbitrary objects by name, turning every failure into
 * null, false, 0 or NaN instead of an exception. field walks from the runtime class up through its
 * superclasses; list, map, flag, integer and floatField narrow its result by type, anyField tries
 * several names in order, and number builds on call for zero-argument getters. No state is kept,
 * so each lookup repeats the reflective search.
 */
package com.ixdatix.client.quilt.collider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * Tiny reflection helpers for read-only inspection. Every lookup failure
 * yields a neutral default instead of an exception.
 */
public final class Reflect {

    private Reflect() {}

    /** Reads a declared field (searching up the hierarchy), or {@code null} on any failure. */
    public static Object field(Object target, String name) {
        if (target == null) return null;
        Class<?> cls = target.getClass();
        // A field missing on one class moves the search to its superclass, and the loop ends after
        // Object yields a null superclass. If a name is shadowed, the subclass declaration wins.
        while (cls != null) {
            try {
                Field f = cls.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                cls = cls.getSuperclass();
            } catch (Throwable t) {
                // Any other failure, such as a refused setAccessible or an illegal access, returns
                // null at once without trying any superclass.
                return null;
            }
        }
        return null;
    }

    /** Reads the first non-null of several candidate field names. */
    public static Object anyField(Object target, String... names) {
        for (String n : names) {
            Object v = field(target, n);
            // A field that exists but holds null counts as absent, so the next name is tried.
            if (v != null) return v;
        }
        return null;
    }

    public static List<?> list(Object target, String name) {
        return field(target, name) instanceof List<?> l ? l : null;
    }

    public static Map<?, ?> map(Object target, String name) {
        return field(target, name) instanceof Map<?, ?> m ? m : null;
    }

    public static boolean flag(Object target, String name) {
        // Only a Boolean holding true gives true; a missing field, null or a non-Boolean value
        // gives false.
        return field(target, name) instanceof Boolean b && b;
    }

    public static int integer(Object target, String name) {
        // Fractions are truncated, e.g. 2.9 gives 2, and an absent value gives 0, which looks the
        // same as a stored zero.
        return field(target, name) instanceof Number n ? n.intValue() : 0;
    }

    /**
     * Invokes the public methods named {@code name} with matching arity and returns
     * the first non-null result, or {@code null}.
     */
    public static Object call(Object target, String name, Object... args) {
        if (target == null) return null;
        Object result = null;
        for (Method m : target.getClass().getMethods()) {
            if (!m.getName().equals(name)) continue;
            if (m.getParameterCount() != args.length) continue;
            try {
                // Every public method with this name and arity is tried in getMethods order,
                // matched by parameter count only, until one returns non-null. Throwing or void
                // ones are skipped, so one call may run several methods.
                result = m.invoke(target, args);
                if (result != null) break;
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    public static float floatField(Object target, String name) {
        // NaN rather than 0 marks absence; callers must test with Float.isNaN, since NaN never
        // equals itself.
        return field(target, name) instanceof Number n ? n.floatValue() : Float.NaN;
    }

    /** Numeric view of a method's result. */
    public static float number(Object target, String getter) {
        // No arguments are passed, so only zero-parameter methods with this name are tried.
        Object v = call(target, getter);
        return v instanceof Number n ? n.floatValue() : Float.NaN;
    }
}
