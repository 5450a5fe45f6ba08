/*
 * Exposes a single version string as a public constant for other code to read.
 */
package com.talbemex.dms;

public class Version {

    public static final String VERSION = "1.15.0.20160201135855";
}
