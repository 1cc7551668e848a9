// Stand-in for Alipay's SDK PayTask (billing, not served): every payment answers unpaid unless a test sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	/** What pay() answers: the user left the payment, nothing was paid. */
	public static final String UNPAID = "resultStatus={6001};memo={用户中途取消};result={}";

	private static String nextAnswer;

	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** For a test only: the answer of the next pay() call (then it is unpaid again). */
	public static synchronized void answerNext(String result) {
		nextAnswer = result;
	}

	/**
	 * Ignores orderInfo and shows no Alipay payment screen.
	 */
	public String pay(String orderInfo, boolean showLoading) {
		synchronized (PayTask.class) {
			String answer = nextAnswer != null ? nextAnswer : UNPAID;
			nextAnswer = null;
			return answer;
		}
	}
}
