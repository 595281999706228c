/*
 * Holds permission names as string constants: one specific to this app and the platform
 * INTERACT_ACROSS_USERS_FULL.
 */
package com.zenrilio.security.avoidstolenmobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zenrilio.security.avoidstolenmobile.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    }
}
