/*
 * Embedded JSON read by this package's loadArgs: payCodes maps numeric amount keys to code/kw
 * entries, plus the paytypesupported and isNeedLogin strings.
 */
package com.bw.gamecomb.suwwoshangdian;

public class Nto1SdkConfig {
    /**
     * Key 300 lists two entries, so productName must choose between its two codes.
     */
    public static final String args_json = "{\"cid\":\"1174\",\"gid\":\"245\",\"isNeedLogin\":\"false\",\"payCodes\":{\"1200\":[{\"code\":\"011\",\"kw\":\"大量宝石\"}],\"1800\":[{\"code\":\"014\",\"kw\":\"早起鸟儿包\"}],\"2800\":[{\"code\":\"012\",\"kw\":\"小袋宝石\"}],\"300\":[{\"code\":\"017\",\"kw\":\"反弹器强化道具\"},{\"code\":\"018\",\"kw\":\"瞄准线强化道具\"}],\"400\":[{\"code\":\"019\",\"kw\":\"幽灵强化道具\"}],\"600\":[{\"code\":\"010\",\"kw\":\"小把宝石\"}]},\"paytypesupported\":\"0\",\"suwwoshangdianDay\":\"100\",\"suwwoshangdianMonth\":\"1000\"}";
}
