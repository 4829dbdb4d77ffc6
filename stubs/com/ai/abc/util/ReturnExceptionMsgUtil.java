/*
 * Stand-in for the error reply of the AsiaInfo "abc" framework, which no registry serves:
 * written from its callers in the controllers.
 */
package com.ai.abc.util;

import javax.servlet.http.HttpServletResponse;

public class ReturnExceptionMsgUtil {

	/** Sets status 500 and returns the message of the exception's deepest cause. */
	public static String getExceptionMsg(HttpServletResponse response, Exception e) {
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		Throwable cause = e;
		while (null != cause.getCause()) {
			cause = cause.getCause();
		}
		return cause.getMessage();
	}

}
