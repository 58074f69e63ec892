/*
 * A singleton that the game calls. init stores the activity, sets up the platform Utils and
 * creates a HuaweiAgent, returning that agent's init result. pay and the lifecycle methods forward
 * to the agent. The agent reports back through onPayFinish and onGotInventoryFinish, which pass
 * results on to the game's callback. Calling pay or a lifecycle method before init throws, since
 * mPayAgent is still null.
 */
package com.lanreLio;

import android.app.Activity;

import com.google.extra.platform.Utils;
import com.lanreLio.PayAgents.HuaweiAgent;

import java.util.HashMap;

/**
 * 游戏的支付入口：启动支付渠道，通过它支付，并把结果交回游戏
 */
public class PayManager {
	public interface PaySecondCallback {
		void onPay(PayParams payParams);
	}

	/**
	 * 游戏的结果回调：支付结果，以及启动时补发的已支付订单
	 */
	public interface PayResultCallback {
		void onPayFinish(PayParams payParams);

		void onGotInventoryFinish(HashMap<String, String> payParams);
	}

	private static final PayManager        instance = new PayManager();
	private              Activity          mActivity;
	private              BasePayAgent      mPayAgent;
	private              PayResultCallback mResultCallback;
	private              PaySecondCallback mSecondCallback;
	/**
	 * Stays 0 until setSecondPay is called, and since payTimes starts at 1, no failure goes to the
	 * second-pay callback at 0.
	 */
	private              int               mSecondPay;

	public static PayManager getInstance() {
		return instance;
	}

	public boolean init(Activity activity) {
		mActivity = activity;
		Utils.init(activity);
		mPayAgent = new HuaweiAgent();
		return mPayAgent.init(activity);
	}

	public void pay(PayParams payParams) {
		mPayAgent.pay(mActivity, payParams);
	}

	public void setPayResultCallback(PayResultCallback callback) {
		mResultCallback = callback;
	}

	public void setSecondPay(int times) {
		mSecondPay = times;
	}

	public void setPaySecondCallback(PaySecondCallback callback) {
		mSecondCallback = callback;
	}

	/**
	 * 失败（1）且次数未满的支付交给二次支付，其余交给游戏
	 */
	public void onPayFinish(PayParams payParams) {
		// With setSecondPay(2), a failure at payTimes 1 goes to the second-pay callback, while a
		// failure at payTimes 2 or any other result goes to the game. The second-pay callback must
		// be set before a failure can be routed to it, or this line throws. Without a result
		// callback, the game's results are dropped silently.
		if (payParams.getPayResult() == 1 && payParams.getPayTimes() < mSecondPay)
			mSecondCallback.onPay(payParams);
		else if (mResultCallback != null)
			mResultCallback.onPayFinish(payParams);
	}

	public void onGotInventoryFinish(HashMap<String, String> payParams) {
		if (mResultCallback != null)
			mResultCallback.onGotInventoryFinish(payParams);
	}

	public void onResume(Activity activity) {
		mPayAgent.onResume(activity);
	}

	public void onPause(Activity activity) {
		mPayAgent.onPause(activity);
	}

	public void onDestroy(Activity activity) {
		mPayAgent.onDestroy(activity);
	}
}
