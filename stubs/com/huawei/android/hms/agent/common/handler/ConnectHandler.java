/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
	void onConnect(int rst);
}
