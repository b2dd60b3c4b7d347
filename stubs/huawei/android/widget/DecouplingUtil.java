// Stand-in for the vendor UI's DecouplingUtil: reflection helpers over java.lang.reflect.
package huawei.android.widget;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Helpers for reaching members that a class keeps private.
 */
public class DecouplingUtil {
    private DecouplingUtil() {
    }

    /**
     * Reads fields and calls methods declared by a given class, whatever their access.
     */
    public static class ReflectUtil {
        private ReflectUtil() {
        }

        /**
         * Returns the value of the field that the class declares, read from the object, or null
         * when there is no such field.
         */
        public static Object getObject(Object object, String fieldName, Class<?> declaringClass) {
            try {
                Field field = declaringClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(object);
            } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * Calls the method that the class declares on the object and returns its result, or null
         * when the call fails. Null parameter types and arguments stand for none.
         */
        public static Object callMethod(Object object, String methodName, Class<?>[] parameterTypes,
                Object[] args, Class<?> declaringClass) {
            try {
                Method method = declaringClass.getDeclaredMethod(methodName, parameterTypes);
                method.setAccessible(true);
                return method.invoke(object, args);
            } catch (ReflectiveOperationException | SecurityException | IllegalArgumentException e) {
                return null;
            }
        }
    }
}
