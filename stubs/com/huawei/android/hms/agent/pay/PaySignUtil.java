/* Stand-in for Huawei HMS (sign-in and billing), which cannot be had here: see HMSAgent. */
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.pay.OrderResult;
import com.huawei.hms.support.api.pay.PayResultInfo;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public class PaySignUtil {
	public static String content(PayResultInfo info) {
		return "amount=" + info.amount + "&orderID=" + info.orderID + "&requestId=" + info.requestId + "&time=" + info.time;
	}

	public static String content(OrderResult result) {
		return "orderID=" + result.orderID + "&requestId=" + result.requestId + "&returnDesc=" + result.returnDesc;
	}

	public static boolean checkSign(PayResultInfo info, String publicKey) {
		return check(content(info), info.sign, publicKey);
	}

	public static boolean checkSign(OrderResult result, String publicKey) {
		return check(content(result), result.sign, publicKey);
	}

	/** SHA256WithRSA over the content with the app's public key (X.509, Base64); false on any mismatch. */
	private static boolean check(String content, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance("SHA256WithRSA");
			signature.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
			signature.update(content.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.getDecoder().decode(sign));
		} catch (Exception e) {
			return false;
		}
	}
}
