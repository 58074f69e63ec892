/*
 * Stand-in for Huawei HMS's agent (sign-in and billing), which cannot be had here. Every answer is posted to the
 * main looper after the call returns, as the real service answers later. Sign-in answers an authorised player and
 * billing answers unpaid, unless a test's own call sets another code in Game.loginCode, Pay.payCode or
 * Pay.orderCode; a paid answer is built from the request and signed with the stand-in's private key, whose public
 * key is the appkey of the fee data.
 */
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.PaySignUtil;
import com.huawei.android.hms.agent.pay.handler.GetOrderHandler;
import com.huawei.android.hms.agent.pay.handler.PayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.OrderRequest;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

public final class HMSAgent {
	/** Billing's answer while no test has set another: not paid. */
	public static final  int     UNPAID      = -1;
	private static final String  PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAMy/pBdlh1ybGPhzWn1aN2JIpOIuK8YLD55JVYkg/T5FteXTqVG1B6xvVNdTCdiVxpCiwKVKHuSHzDJQsm495vb+Pc+c1CWC6Fkyypb09sNIMYY4hDK46MhOIe7AOPcsbG8oUuEZZ26Af/6+y5hN5kUzdfj3SJLKuNb09WePlfOZAgMBAAECgYAMGSzYhxLLCY0drS9FJe4M3C8GAGVsw92N5FZuDml4YwUfCfVA0zobWc7BFHKJ/jun8z3/5lPR/CY4OOV6NyUtCvB/qWynrtxSZRdW6A6VC7oFxnj6I38X9hjBqjf5MKqE1/s9PWL6moad3grCJNGcyclSVkR7zJls5X6mk2LJswJBAPdtu3fi9dZ+hAagjqjj/if4U8zx+f7AfGEveFWPq46wM4kSbaCBBftJhZLewcoexUFSS3KSTw4SpMuK4FTSKgMCQQDT12jujEyxiVDdYctBCL98gSeLv6m0wRsosY+jX0Lp8WpcHUzsaGiehGu1UhGcBhAqUrzqXRTk/ibc3GSnMIczAkAViO9wF8jdylUjXoYMHQvZ3rssc0MW8RniO4d1qvN7j8pse7Ye6hvjKxr9FXY4aUUx0j/O0P0gdG7zaDruJvyRAkBdm17LogU1oeawnEjzCMmMW4m878kujPHSTnuZBjwMIdgMsgnOoOgxu3PYoFYVqnw0J3FA4jacZU2I5H45fnEPAkEA3GB7fTv1cAuT+RDcEbFfaecJqMAZTAtq73sSkKD4joXCukDwb2rvYbrPPse89DC2CY9zghsfeWFLc57C73QQEQ==";
	public static        boolean connected;

	public static void init(Activity activity) {
	}

	public static void connect(Activity activity, ConnectHandler handler) {
		connected = true;
		answer(() -> handler.onConnect(0));
	}

	/** The stand-in has no update to offer. */
	public static void checkUpdate(Activity activity, Object handler) {
	}

	public static void destroy() {
		connected = false;
	}

	public static final class Game {
		public static int     loginCode = 0;
		public static boolean floatWindowShown;

		public static void login(LoginHandler handler, int forceLogin) {
			int code = loginCode;
			String playerId = "player1", ts = "" + System.currentTimeMillis();
			GameUserData user = code != 0 ? null : new GameUserData(playerId, "Player One", 1, 1, ts, sign(playerId + ts));
			answer(() -> handler.onResult(code, user));
		}

		public static void showFloatWindow(Activity activity) {
			floatWindowShown = true;
		}

		public static void hideFloatWindow(Activity activity) {
			floatWindowShown = false;
		}
	}

	public static final class Pay {
		public static int payCode   = UNPAID;
		public static int orderCode = UNPAID;

		public static void pay(PayReq payReq, PayHandler handler) {
			int code = payCode;
			PayResultInfo info = null;
			if (code == 0) {
				info = new PayResultInfo();
				info.requestId = payReq.requestId;
				info.orderID = "HW" + payReq.requestId;
				info.amount = payReq.amount;
				info.time = "" + System.currentTimeMillis();
				info.sign = sign(PaySignUtil.content(info));
			}
			PayResultInfo answer = info;
			answer(() -> handler.onResult(code, answer));
		}

		public static void getOrderDetail(OrderRequest orderRequest, GetOrderHandler handler) {
			int code = orderCode;
			OrderResult result = null;
			if (code == 0) {
				result = new OrderResult();
				result.requestId = orderRequest.getRequestId();
				result.orderID = "HW" + orderRequest.getRequestId();
				result.returnDesc = "success";
				result.sign = sign(PaySignUtil.content(result));
			}
			OrderResult answer = result;
			answer(() -> handler.onResult(code, answer));
		}
	}

	private static void answer(Runnable answer) {
		new Handler(Looper.getMainLooper()).post(answer);
	}

	private static String sign(String content) {
		try {
			Signature signature = Signature.getInstance("SHA256WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signature.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
