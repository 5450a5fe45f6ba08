/*
 * Answer to a payment confirmation, holding only the inherited code and msg.
 */
package com.bw.gamecomb.lite.model;

/**
 * Adds nothing to CommnResp.
 */
public class ConfirmResp extends CommnResp {
}
