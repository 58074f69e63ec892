/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
	public String productName, productDesc, merchantId, applicationID, amount, requestId, country, currency;
	public String urlVer, merchantName, serviceCatalog, extReserved, url, sign;
	public int    sdkChannel;

	public String getRequestId() { return requestId; }
}
