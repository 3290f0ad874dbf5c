/*
 * Holds the custom push-message permission name as a string constant.
 */
package io.zendavel.joylite;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.peltanix.joylitehome.permission.JPUSH_MESSAGE";

    }
}
