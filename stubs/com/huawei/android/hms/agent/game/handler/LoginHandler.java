/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.android.hms.agent.game.handler;

import com.huawei.hms.support.api.entity.game.GameUserData;

public interface LoginHandler {
	void onResult(int retCode, GameUserData user);

	void onChange();
}
