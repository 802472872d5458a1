/*
 * Exception wrapping a RespMsg: its result and message feed the parent exception, and the whole
 * response stays readable via getError.
 */
package cn.ralravex.applestore.exception;

import cn.buding.common.exception.CustomException;
import cn.ralravex.applestore.model.RespMsg;

public class APIException extends CustomException {

	private static final long serialVersionUID = 6614398731749019651L;

	private RespMsg mError;
	
	public APIException(RespMsg error) {
		super(error.result, error.errormsg);
		mError = error;
	}
	
	public RespMsg getError() {
		return mError;
	}
	
}
