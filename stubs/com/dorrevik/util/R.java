/*
 * Stand-in for the pay SDK's resource ids (com.dorrevik.util.R): the app's strings from
 * res/values/pay.xml.
 */
package com.dorrevik.util;

public final class R {
    public static final class string {
        public static final int dcn_pay_parameter_error = com.callaria.popcorn.R.string.dcn_pay_parameter_error;
        public static final int dcn_pay_getinfo_fail = com.callaria.popcorn.R.string.dcn_pay_getinfo_fail;
        public static final int dcn_pay_fail = com.callaria.popcorn.R.string.dcn_pay_fail;
    }
}
