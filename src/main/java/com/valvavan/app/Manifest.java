/*
 * Holds the MIPUSH_RECEIVE permission name as a string constant.
 */
package com.valvavan.app;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.valvavan.app.permission.MIPUSH_RECEIVE";
    }
}
