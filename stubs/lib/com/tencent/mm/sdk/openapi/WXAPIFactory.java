// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, billing, not served): no WeChat app here, so nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	/** The last request handed to WeChat, for a test to look at. */
	public static volatile BaseReq lastReq;

	private static boolean nextAnswer;

	/** For a test only: whether the next sendReq is taken by WeChat (then it is refused again). */
	public static synchronized void answerNext(boolean taken) {
		nextAnswer = taken;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				// False by default; WeChat's own sendReq is true once the request goes out.
				lastReq = req;
				synchronized (WXAPIFactory.class) {
					boolean taken = nextAnswer;
					nextAnswer = false;
					return taken;
				}
			}
		};
	}
}
