/*
 * Holds the channel's JSON settings, parsed at run time by loadArgs and loadConfig.
 */
package com.bw.gamecomb.cdangle;

/**
 * SDK 静态配置信息
 * 
 */
public class Nto1SdkConfig {
	final public static String args_json = "{\"appId\":\"YOUR_APP_ID\",\"appKey\":\"YOUR_APP_KEY\",\"cid\":\"1174\",\"gid\":\"245\",\"isNeedLogin\":\"false\",\"merchatId\":\"YOUR_MERCHANT_ID\",\"paytypesupported\":\"2\"}";
}
