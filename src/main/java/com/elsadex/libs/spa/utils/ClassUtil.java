package com.elsadex.libs.spa.utils;

public class ClassUtil {
    /** True when the named class can be loaded, i.e. the optional library is linked in. */
    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
