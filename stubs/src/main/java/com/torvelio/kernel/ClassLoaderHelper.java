// Stand-in for the space server's kernel helpers: class loading.
package com.torvelio.kernel;

/**
 * Loads classes through the thread's context class loader, falling back to this class's loader.
 */
public class ClassLoaderHelper {

    public static Class loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className, true, loader != null ? loader : ClassLoaderHelper.class.getClassLoader());
    }
}
