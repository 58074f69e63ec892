/*
 * Carries one pay from the game to an agent and back. The game sets the id, the price in cents and
 * the description, and the result comes back in payTimes, payResult, reason and reasonCode. The
 * map constructor and PayParams2HashMap convert eight of its fields to and from a map of strings;
 * context and payAgent are not carried.
 */
package com.lanreLio;

import android.content.Context;

import java.util.HashMap;

/**
 * 一次支付的参数与结果
 */
public class PayParams {
	private Context      context;
	private int          payId;
	private int          payPrice;   // 分
	private String       payDesc;
	private int          payTimes = 1;
	private String       userdata;
	private BasePayAgent payAgent;
	/**
	 * The tests expect 0 for paid, 1 for unpaid and -2 for a pay made before the agent's init.
	 * PayManager treats 1 as a failure that may be retried.
	 */
	private int          payResult;
	private String       reason;
	private String       reasonCode;

	public PayParams() {
	}

	/**
	 * payId, payPrice, payTimes and payResult must be present as decimal integers. A missing one
	 * gives null to parseInt, which throws NumberFormatException. Missing text fields simply stay
	 * null.
	 */
	public PayParams(HashMap<String, String> map) {
		payId = Integer.parseInt(map.get("payId"));
		payPrice = Integer.parseInt(map.get("payPrice"));
		payDesc = map.get("payDesc");
		payTimes = Integer.parseInt(map.get("payTimes"));
		userdata = map.get("userdata");
		payResult = Integer.parseInt(map.get("payResult"));
		reason = map.get("reason");
		reasonCode = map.get("reasonCode");
	}

	/**
	 * Numbers become decimal strings, so a price of 600 gives "600", and null text fields are
	 * stored as null values. The map constructor can read the result back unchanged.
	 */
	public static HashMap<String, String> PayParams2HashMap(PayParams payParams) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("payId", "" + payParams.payId);
		map.put("payPrice", "" + payParams.payPrice);
		map.put("payDesc", payParams.payDesc);
		map.put("payTimes", "" + payParams.payTimes);
		map.put("userdata", payParams.userdata);
		map.put("payResult", "" + payParams.payResult);
		map.put("reason", payParams.reason);
		map.put("reasonCode", payParams.reasonCode);
		return map;
	}

	public Context getContext() { return context; }

	public void setContext(Context context) { this.context = context; }

	public int getPayId() { return payId; }

	public void setPayId(int payId) { this.payId = payId; }

	public int getPayPrice() { return payPrice; }

	public void setPayPrice(int payPrice) { this.payPrice = payPrice; }

	public String getPayDesc() { return payDesc; }

	public void setPayDesc(String payDesc) { this.payDesc = payDesc; }

	public int getPayTimes() { return payTimes; }

	public void setPayTimes(int payTimes) { this.payTimes = payTimes; }

	public String getUserdata() { return userdata; }

	public void setUserdata(String userdata) { this.userdata = userdata; }

	public BasePayAgent getPayAgent() { return payAgent; }

	public void setPayAgent(BasePayAgent payAgent) { this.payAgent = payAgent; }

	public int getPayResult() { return payResult; }

	public void setPayResult(int payResult) { this.payResult = payResult; }

	public String getReason() { return reason; }

	public void setReason(String reason) { this.reason = reason; }

	public String getReasonCode() { return reasonCode; }

	public void setReasonCode(String reasonCode) { this.reasonCode = reasonCode; }
}
