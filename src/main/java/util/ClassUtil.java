package util;

public final class ClassUtil {

    private ClassUtil() {
    }

    /**
     * Whether the named class is type or extends it. An unknown name gives false.
     */
    public static boolean isSubclassOf(String className, Class<?> type) {
        if (className == null || type == null) {
            return false;
        }
        try {
            return type.isAssignableFrom(Class.forName(className, false, type.getClassLoader()));
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }

    public static boolean isSameClass(String className, Class<?> type) {
        return type != null && type.getName().equals(className);
    }
}
