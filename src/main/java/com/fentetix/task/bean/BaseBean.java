package com.fentetix.task.bean;

/**
 * What every answer of the server carries: status 1 is success, 2 is success on the last page,
 * anything else is an error with msg telling why. A call that got no answer is failed.
 */
public class BaseBean {

	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_END_PAGE = 2;

	private int status;
	private String msg;
	private transient boolean failed;

	public boolean isStatusSuccess() {
		return status == STATUS_SUCCESS;
	}

	public boolean isStatusEndPage() {
		return status == STATUS_END_PAGE;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getMsg() {
		return msg;
	}
}
