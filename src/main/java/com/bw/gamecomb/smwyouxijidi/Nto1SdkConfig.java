/*
 * Holds the channel configuration as one JSON string constant, which GameCombSDKSub.loadArgs
 * parses.
 */
package com.bw.gamecomb.smwyouxijidi;

public class Nto1SdkConfig {

    /**
     * loadArgs reads only payCodes, paytypesupported and isNeedLogin from this string. Each
     * payCodes key is an amount written as a decimal string.
     */
    public final static String args_json = 
    		"{\"cid\":\"1174\",\"gid\":\"245\",\"isNeedLogin\":\"false\",\"payCodes\":{\"1200\":[{\"code\":\"003\",\"kw\":\"大量宝石\"}],\"1800\":[{\"code\":\"006\",\"kw\":\"早起鸟儿包\"}],\"2800\":[{\"code\":\"004\",\"kw\":\"小袋宝石\"}],\"300\":[{\"code\":\"009\",\"kw\":\"反弹器强化道具\"},{\"code\":\"010\",\"kw\":\"瞄准线强化道具\"}],\"400\":[{\"code\":\"011\",\"kw\":\"幽灵强化道具\"}],\"600\":[{\"code\":\"002\",\"kw\":\"小把宝石\"}]},\"paytypesupported\":\"0\",\"smwyouxijidiDay\":\"1000\",\"smwyouxijidiMonth\":\"2000\"}";
}
