/*
 * Carries an int result code and an errormsg string with plain accessors. The class assigns no
 * meaning to any result value and does not tie errormsg to result.
 */
package cn.ralravex.applestore.model;

import cn.buding.common.json.JSONBean;

public class RespMsg implements JSONBean{
	private static final long serialVersionUID = -4905735343319284075L;
	public int result;
	public String errormsg;
	public String getErrormsg() {
		return errormsg;
	}
	public int getResult() {
		return result;
	}
	public void setErrormsg(String errormsg) {
		this.errormsg = errormsg;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
}
