/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.hms.support.api.pay;

public class PayResultInfo {
	public String requestId, orderID, amount, time, sign;
}
