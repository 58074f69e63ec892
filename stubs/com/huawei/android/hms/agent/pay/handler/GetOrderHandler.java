/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.android.hms.agent.pay.handler;

import com.huawei.hms.support.api.pay.OrderResult;

public interface GetOrderHandler {
	void onResult(int rtnCode, OrderResult orderResult);
}
