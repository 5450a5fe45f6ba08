/*
 * Holds the permission name string used for C2D messaging.
 */
package com.cydevan.abactionchina;

public final class Manifest { 
	
	
    public static final class permission 
    {
        public static final String C2D_MESSAGE="com.callaria.popcorn.permission.C2D_MESSAGE";
    }
}
