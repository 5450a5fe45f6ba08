/*
 * Holds a custom permission name as a nested string constant.
 */
package com.cydevan.rcs;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.callaria.popcorn.permission.C2D_MESSAGE";
    }
}
