/*
 * Module that hands a deep link and its launch method, converted to an integer code, to native
 * code when create is called.
 */
package com.talnelix.module;

public class Zapcode extends Module
{
    private String           mDeepLink     = "";
    private LaunchMethod     mLaunchMethod = LaunchMethod.Unknown;
    
    public Zapcode(String aDeepLink, LaunchMethod aLaunchMethod)
    {
        mDeepLink       = aDeepLink;
        mLaunchMethod   = aLaunchMethod;
    }
    
    public void create()
    {
        // toInt converts the enum, so e.g. Scan reaches native code as 1.
        nativeConstructModule(mDeepLink, mLaunchMethod.toInt());
    }

    public native void nativeConstructModule(String aDeepLink, int aLaunchMethod);
}
