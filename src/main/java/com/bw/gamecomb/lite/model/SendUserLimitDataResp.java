/*
 * Answer to the spending-record upload, holding only the inherited code and msg.
 */
package com.bw.gamecomb.lite.model;

public class SendUserLimitDataResp extends CommnResp {
}
