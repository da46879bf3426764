package com.valrinia;

public final class Manifest {
    public static final class permission {

        /**
         * Push-message permission string; must match the permission the manifest declares.
         */
        public static final String C2D_MESSAGE = "com.iapp.valrinia.permission.C2D_MESSAGE";
    }
}
