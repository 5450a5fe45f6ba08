/*
 * Answer to the queued-payments upload, holding only the inherited code and msg.
 */
package com.bw.gamecomb.lite.model;

public class SendResultResp extends CommnResp {
}
