/*
 * Holds one string constant naming the app's Google Maps receive permission; no logic.
 */
package com.obbenex.cabbymeter;

public final class Manifest {

    public static final class permission {

        /**
         * Permission to receive Google Maps
         */
        public static final java.lang.String MAPS_RECEIVE = "com.obbenex.cabbymeter.permission.MAPS_RECEIVE";
    }
}
