// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, billing, not served): the WeChat API handle.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean sendReq(BaseReq req);
}
