package com.talnelix;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Used to install UI packages in to the app.
 *
 */
public class PackageManager {
    /**
     * Holds the version code used by the last installPackage(context, filename, packageName) call,
     * and stays 1 until then.
     */
    public static int versionCode = 1;

    /**
     * Installs a package.
     *
     * @param context The application Context.
     * @param filename The asset file to install.
     * @param packageName The name of the package for the package system.
     * @throws IOException Throws an exception if there is an ASSET file error.
     */
    public static void installPackage(Context context, String filename, String packageName) throws IOException {
        int versionCode = 1;
        // If the app's own package info cannot be found, version code 1 is used.
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), android.content.pm.PackageManager.GET_META_DATA).versionCode;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {

        }

        PackageManager.versionCode = versionCode;
        installPackage(context, filename, packageName, versionCode);
    }

    /**
     * Installs a package.
     *
     * @param context The application Context.
     * @param filename The asset file to install.
     * @param packageName The name of the package for the package system.
     * @param versionCode The version code of the package that is installed.
     * @throws IOException Throws an exception if there is an ASSET file error.
     */
    public static void installPackage(
        Context context, String filename, String packageName, int versionCode
    ) throws IOException {
        // isPackageInstalled decides, per package name and version code, whether the copy and
        // native install are skipped.
        if (isPackageInstalled(packageName, context.getFilesDir().getAbsolutePath(), versionCode)) {
            Log.i("TalneLix", "Package already installed. Skipping.");
            return;
        }

        // Copy the package file from the ASSETS into a temporary file.
        File packageFileTmp = new File(context.getFilesDir().getAbsoluteFile() + "/insttmpfile");
        // openFd throws IOException for a missing or compressed asset, and that exception reaches
        // the caller.
        AssetFileDescriptor packageDesc = context.getAssets().openFd(filename);
        if (packageDesc == null) {
            return;
        }

        byte[] buffer = new byte[1024];
        int readSize = 0;

        FileInputStream fileIn = null;
        FileOutputStream fileOut = null;
        // A failed read or write still closes the streams and the descriptor.
        try {
            fileIn = packageDesc.createInputStream();
            fileOut = new FileOutputStream(packageFileTmp);

            // Copies in 1024-byte chunks until read returns -1.
            while ((readSize = fileIn.read(buffer)) != -1) {
                fileOut.write(buffer, 0, readSize);
            }
        } finally {
            if (fileOut != null) fileOut.close();
            if (fileIn != null) fileIn.close();
            packageDesc.close();
        }

        // Every install uses the same temporary path, so installs must not overlap. performInstall
        // must be finished with the file when it returns, because the file is deleted right after.
        performInstall(packageFileTmp.getAbsolutePath(), context.getFilesDir().getAbsolutePath(), packageName, versionCode);

        packageFileTmp.delete();
    }

    public static native void removeEntryFromPackageList(String filename, String packagesDir);

    public static native void performInstall(String filename, String packagesDir, String packageName, int versionCode);
    public static native boolean isPackageInstalled(String packageName, String packagesDir, int versionCode);
}
