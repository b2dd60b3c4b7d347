// Stand-in for the vendor customisation factory: makes the app's own HwCust* hooks by reflection.
package com.huawei.cust;

import java.lang.reflect.Constructor;

/**
 * Makes customisation hooks. For a hook class X it makes the app's XImpl (same package) when
 * that class exists and extends X, else X itself, with the constructor that takes the arguments.
 */
public class HwCustUtils {
    private HwCustUtils() {
    }

    /**
     * Returns a new XImpl or X for the base class X, or null when neither can be made with the
     * arguments.
     */
    public static Object createObj(Class<?> baseClass, Object... args) {
        Object object = null;
        try {
            Class<?> implClass = Class.forName(baseClass.getName() + "Impl", true, baseClass.getClassLoader());
            if (baseClass.isAssignableFrom(implClass)) {
                object = newInstance(implClass, args);
            }
        } catch (ClassNotFoundException e) {
            // No Impl class: the base class is made.
        }
        return object != null ? object : newInstance(baseClass, args);
    }

    private static Object newInstance(Class<?> clazz, Object[] args) {
        for (Constructor<?> constructor : clazz.getDeclaredConstructors()) {
            if (!fits(constructor.getParameterTypes(), args)) {
                continue;
            }
            try {
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean fits(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !types[i].isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }
}
