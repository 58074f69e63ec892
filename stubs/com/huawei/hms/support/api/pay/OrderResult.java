/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.hms.support.api.pay;

public class OrderResult {
	public String requestId, orderID, returnDesc, sign;

	public String getRequestId() { return requestId; }

	public String getReturnDesc() { return returnDesc; }
}
