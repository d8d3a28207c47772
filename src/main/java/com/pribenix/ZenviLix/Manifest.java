package com.pribenix.ZenviLix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the custom permission name declared by the app for the Getui push service.
     */
    public final static class permission {
        public static final String GetuiService = "getui.permission.GetuiService";
    }
}
