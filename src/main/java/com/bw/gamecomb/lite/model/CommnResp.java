package com.bw.gamecomb.lite.model;

/**
 * Common part of every server answer: code 0 is success, msg describes the result.
 */
public class CommnResp {
	/**
	 * JsonDecoder matches fields by name, so renaming one changes the member it reads.
	 */
	private int code;
	private String msg;

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
