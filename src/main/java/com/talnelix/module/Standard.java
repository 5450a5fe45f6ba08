/*
 * Module that starts a named package from a packages directory by passing both strings to a native
 * method when create is called.
 */
package com.talnelix.module;

public class Standard extends Module
{
    private String mPackageName = "";
    private String mPackagesDirectory = "";
    
    public Standard(String aPackageName, String aPackagesDirectory) 
    {
        mPackageName        = aPackageName;
        mPackagesDirectory  = aPackagesDirectory;
    }
    
    public void create()
    {
        // Both strings are passed to native code unchanged, exactly as the constructor stored
        // them.
        nativeStartPackage(mPackageName, mPackagesDirectory);
    }
    
    private static native void nativeStartPackage(String aPackageName, String aPackagesDirectory);
}
