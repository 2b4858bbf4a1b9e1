package com.melvedor.thinkapps.irctc;

/**
 * Stub class for package-based resource access.
 */
public final class Manifest {

    /**
     * Stub class for package-based permission access.
     */
    public static final class permission {
        /**
         * Both names carry the application package as their prefix, so each must match the
         * permission declared under that package.
         */
        public final static String C2D_MESSAGE = "com.melvedor.thinkapps.irctc.permission.C2D_MESSAGE";
        public final static String MAPS_RECEIVE = "com.melvedor.thinkapps.irctc.permission.MAPS_RECEIVE";
    }
}
