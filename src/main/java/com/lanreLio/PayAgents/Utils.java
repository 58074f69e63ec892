/*
 * Signs text with the RSA private key held in the class, decoding that key again on every call.
 */
package com.lanreLio.PayAgents;

import com.google.dmservice.Base64;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class Utils {
	/**
	 * 商户私钥（PKCS8，Base64）
	 */
	private static final String PAY_RSA_PRIVATE = "YOUR_PAY_RSA_PRIVATE_KEY";

	/**
	 * SHA256WithRSA 签名，Base64；失败时为 null
	 */
	public static String rsaSign(String content) {
		try {
			byte[] key = android.util.Base64.decode(PAY_RSA_PRIVATE, android.util.Base64.DEFAULT);
			Signature signature = Signature.getInstance("SHA256WithRSA");
			signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
			// The text is signed as UTF-8 bytes, and the signature comes back as one-line Base64
			// from the dmservice wrapper.
			signature.update(content.getBytes("UTF-8"));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
