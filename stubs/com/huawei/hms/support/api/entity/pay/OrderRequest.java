/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.hms.support.api.entity.pay;

public class OrderRequest {
	private String time, sign, keyType, requestId, merchantId;

	public void setTime(String time) { this.time = time; }

	public void setSign(String sign) { this.sign = sign; }

	public void setKeyType(String keyType) { this.keyType = keyType; }

	public void setRequestId(String requestId) { this.requestId = requestId; }

	public void setMerchantId(String merchantId) { this.merchantId = merchantId; }

	public String getRequestId() { return requestId; }
}
