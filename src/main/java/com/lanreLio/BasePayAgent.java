/*
 * Base for a pay channel. A subclass's init reads its fee data with initFeeInfo and marks itself
 * ready with onInitFinish, and each finished pay goes through onPayFinish to the PayManager
 * singleton. The lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.lanreLio;

import android.app.Activity;

import java.io.InputStream;

/**
 * 支付渠道的基类：读取计费数据，支付结果交给 PayManager
 */
public abstract class BasePayAgent {
	protected Activity mActivity;
	protected FeeInfo  mFeeInfo;
	private   boolean  mInited = false;

	public abstract boolean init(Activity activity);

	public abstract void pay(Activity activity, PayParams payParams);

	public abstract String getFeeInfoFileName();

	public abstract int getPayAttribute();

	public abstract int getPayType();

	protected boolean initFeeInfo(Activity activity) {
		mActivity = activity;
		// try-with-resources closes the asset named by getFeeInfoFileName. Any failure, such as a
		// missing asset or bad XML, gives false and leaves mFeeInfo as it was.
		try (InputStream in = activity.getAssets().open(getFeeInfoFileName())) {
			mFeeInfo = new FeeInfo(in);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	protected void onInitFinish() {
		mInited = true;
	}

	public boolean isInited() {
		return mInited;
	}

	protected void onPayFinish(PayParams payParams) {
		PayManager.getInstance().onPayFinish(payParams);
	}

	public void onResume(Activity activity) {
	}

	public void onPause(Activity activity) {
	}

	public void onDestroy(Activity activity) {
	}
}
