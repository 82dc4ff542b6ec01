/*
 * Checked failure of result work, such as a course without a finish.
 */
package com.ixrorex.rw.model.utils;

public class ResultException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResultException(String message) {
		super(message);
	}

}
