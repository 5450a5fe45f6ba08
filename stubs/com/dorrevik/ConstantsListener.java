/*
 * Stand-in for the channel pay SDK's listener holder (com.dorrevik.ConstantsListener): the game's
 * result listener that the pay processor reports to.
 */
package com.dorrevik;

public class ConstantsListener {
    public static OnPayResultListener resultListener;
}
