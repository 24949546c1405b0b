/*
 * Exposes a custom permission name as a compile-time string constant.
 */
package br.com.draderex.love.app;

public final class Manifest {
    public static final class permission {
        /**
         * Begins with the same package name as BuildConfig.APPLICATION_ID.
         */
        public static final String C2D_MESSAGE = "br.com.draderex.dinoquest.permission.C2D_MESSAGE";
    }
}
