/*
 * Connects a game to the Huawei HMS SDK for login and in-app payment, with a remote server signing
 * each order and each order query. init loads the fee file, connects HMS, starts login, registers
 * a second-pay callback and re-queries orders left from earlier runs. pay makes sure the player is
 * logged in, fetches a signed PayReq on a background thread, then huaweiPay launches HMS payment
 * and checks its signature with the app key. Unverified or unresolved payments go through checkPay
 * and huaweiCheckPay, which fetch a signed order query and ask HMS for the order detail. Pending
 * request ids and their PayParams persist in SharedPreferences until a final result removes them.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.google.dmservice.Base64;
import com.huawei.android.hms.agent.HMSAgent;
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
import com.lanreLio.BasePayAgent;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.libVigame.base.HttpUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiAgent extends BasePayAgent {
	/**
	 * Name of the fee file, handed back by getFeeInfoFileName.
	 */
	public static final  String PAYFILE                = "feedata_huawei.xml";
	public static final  int    PAYTYPE                = 113;
	public static final  int    PAYATTR                = 3;
	private static final String TAG                    = "HuaweiAgent";
	/**
	 * These defaults are replaced in init from the fee info: company name, app id, the merchantId
	 * value and the app key; COMPANY becomes merchantName on every PayReq.
	 */
	private              String COMPANY                = "Example Merchant";
	private              String APP_ID                 = "YOUR_APP_ID";
	private              String MerchantId             = "YOUR_MERCHANT_ID";
	/**
	 * Public key given to PaySignUtil.checkSign for both pay results and order details; init takes
	 * it from the fee info's app key.
	 */
	private              String PAY_RSA_PUBLIC         = "";
	/**
	 * Becomes true only after the login server answers rtnCode 0; pay defers itself while it is
	 * false, and a 7004 login result with the dialog enabled resets it.
	 */
	private              boolean isLogined =false;
	/**
	 * Filled by getPayInfo and read by createPayReq and getSign; each getPayInfo call replaces it,
	 * so it holds only the latest order.
	 */
	private              HashMap<String, Object> params;

	/**
	 * 未检验的支付订单
	 */
	private static final String UNCHECKPAYREQUESTID  = "UN_CHECK_PAY_REQUEST_IDS";
	/**
	 * In-memory copy of the persisted pending set; it stays null until checkCachedPayRequest runs
	 * in init, so addRequestIdToCache and removeCacheRequestId need a successful init first.
	 */
	Set<String>                 unCheckPayRequestId = null;
	/**
	 * True only when the fee info's login value equals "1" ignoring case; it enables the retry
	 * dialog after login returns 7004.
	 */
	private              boolean isNeedLoginDialog   = false;

	/**
	 * Run on the main thread once the login server accepts the player; pay uses it to re-enter
	 * itself.
	 */
	protected interface OnLoginAuthCallback {
		void onSuccess();
	}


	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean init(final Activity activity) {
		// All SDK setup below depends on the fee info loading; without it init returns false and
		// nothing else happens.
		if (super.initFeeInfo(activity)) {

			//初始化sdk
			HMSAgent.init(activity);
			// Login starts only once the HMS connect callback fires, whatever rst is, and runs
			// with no follow-up callback.
			HMSAgent.connect(activity, new ConnectHandler() {
				@Override
				public void onConnect(int rst) {
					Log.i(TAG, "HMS connect end:" + rst);
					huaweiLogin(activity, null);
				}
			});
			HMSAgent.checkUpdate(activity, null);

			PayManager.getInstance().setSecondPay(2);
			// The second-pay hook rebuilds the request with payTimes 2 and this agent attached,
			// and only for a pay id and price pair the fee info knows.
			PayManager.getInstance().setPaySecondCallback(new PayManager.PaySecondCallback() {
				@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void onPay(PayParams payParams) {
					if (mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice()) != null) {
						PayParams params = new PayParams();
						params.setContext(payParams.getContext());
						params.setPayId(payParams.getPayId());
						params.setPayPrice(payParams.getPayPrice());
						params.setPayDesc(payParams.getPayDesc());
						params.setPayTimes(2);
						params.setUserdata(payParams.getUserdata());
						params.setPayAgent(HuaweiAgent.this);
						pay(activity, params);
					}
				}
			});

			// Config is read before checkCachedPayRequest because the queries it starts use
			// MerchantId and PAY_RSA_PUBLIC.
			COMPANY = mFeeInfo.getCompany();
			APP_ID = mFeeInfo.getAppId();
			MerchantId = mFeeInfo.getValue("merchantId");
			isNeedLoginDialog = (mFeeInfo.getValue("login")!=null && mFeeInfo.getValue("login").equalsIgnoreCase("1"));
			PAY_RSA_PUBLIC = mFeeInfo.getAppKey();
			onInitFinish();
			// Must run in init: besides recovering earlier orders it creates the
			// unCheckPayRequestId set that every later payment writes to.
			checkCachedPayRequest(activity);
			return true;
		}
		return false;
	}

	/**
	 * Overload that passes the configured isNeedLoginDialog.
	 */
	private void huaweiLogin(final Activity activity, final OnLoginAuthCallback authCallback) {
		Log.i(TAG, "game login: begin");
		huaweiLogin(activity, authCallback, isNeedLoginDialog);
	}

	/**
	 * Modal prompt whose only button retries login with the same callback; neither a touch outside
	 * nor the back key closes it.
	 */
	private void showLoginDialog(final Activity activity, final OnLoginAuthCallback authCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("尚未登陆，请登陆");
		builder.setNegativeButton("登陆", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				huaweiLogin(activity, authCallback, isNeedLoginDialog);
				dialog.cancel();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		alertDialog.setCancelable(false);
	}


	private void huaweiLogin(final Activity activity, final OnLoginAuthCallback authCallback, final Boolean needDialog) {
		// 帐号登录
		HMSAgent.Game.login(new LoginHandler() {
			@Override
			public void onResult(int retCode, GameUserData user) {
				if (retCode == 0 && user != null) {
					Log.i(TAG, "game login: onResult: retCode=" + retCode + "  user=" + user.getDisplayName() + "|" +
							user.getPlayerId() + "|" + user.getIsAuth() + "|" + user.getPlayerLevel());
					// Only players whose isAuth is 1 go to the login server; any other value
					// leaves isLogined unchanged and the callback never runs.
					if (user.getIsAuth() == 1) {
						new AsyncTask<Void, Void, String>() {
							@Override
							protected String doInBackground(Void... voids) {
								// The game auth sign is Base64-encoded before it goes into the
								// query string, next to ts, playerId, level and the app id.
								String url = "http://pay-server.example:8998/hwLoginAuth?ts=" + user.getTs() + "&playerId="
										+ user.getPlayerId() + "&playerSSign=" + Base64.encode(user.getGameAuthSign().getBytes())
										+ "&playerLevel=" + user.getPlayerLevel()
										+ "&appid=" + com.google.extra.platform.Utils.get_appid();
								String loginResult = HttpUtil.get(url);
								Log.e(TAG, "url------" + url);
								Log.e(TAG, "loginResult------" + loginResult);

								return loginResult;
							}

							@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
							@Override
							protected void onPostExecute(String s) {
								super.onPostExecute(s);
								try {
									// onPostExecute runs on the main thread, so isLogined and the
									// callback change there; a body that is not valid JSON only
									// prints a stack trace and leaves the player logged out.
									JSONObject dataObj = new JSONObject(s);
									int rtnCode = dataObj.optInt("rtnCode");
									if (rtnCode == 0) {
										isLogined = true;
										if (authCallback != null)
											authCallback.onSuccess();
										Log.e(TAG, "onPostExecute onSuccess"+isLogined);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.execute();
					}
				} else {
					Log.i(TAG, "game login: onResult: retCode=" + retCode);
					// Code 7004 shows the retry dialog only when it is enabled; every other
					// failure code is just logged.
					if (retCode == 7004) {
						if(isNeedLoginDialog) {
							Log.i(TAG, "huaweiLogin onResult: 取消登陆" + retCode);
							isLogined=false;
							showLoginDialog(activity, authCallback);
						}
					}
				}
			}

			@Override
			public void onChange() {
				// 切换账号
				Log.i(TAG, "game login: login changed!");
				// An account switch repeats login without a callback; isLogined becomes true again
				// once the new player is accepted.
				huaweiLogin(activity, null);
			}
		}, 1);
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void pay(final Activity activity, final PayParams payParams) {
		// Before init the result is -2 and is reported at once.
		if (!isInited())
		{
			payParams.setPayResult(-2);
			onPayFinish(payParams);
			return;
		}
		// An unknown pay id or price makes the method return without reporting any result.
		if (mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice()) != null) {
			// The order is deferred: pay is re-entered from the auth callback, which by then runs
			// with isLogined true.
			if (!isLogined){
				huaweiLogin(activity, new OnLoginAuthCallback() {
					@Override
					public void onSuccess() {
						pay(activity,payParams);
					}
				});
				return;
			}
			// 充值
			new AsyncTask<Void, Void, PayReq>() {
				// The progress dialog spans the sign-server round trip; onPostExecute dismisses it
				// before HMS payment, and a null PayReq ends the flow with no result reported.
				ProgressDialog dialog = null;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					dialog = ProgressDialog.show(activity, "提示", "正在获取支付信息...");
				}

				@Override
				protected void onPostExecute(PayReq payReq) {
					super.onPostExecute(payReq);
					if (dialog != null)
						dialog.dismiss();
					if (payReq != null) {
						huaweiPay(payReq, payParams);
					}
				}

				@Override
				protected void onCancelled() {
					super.onCancelled();
				}

				@Override
				protected PayReq doInBackground(Void... voids) {
					// The order fields are joined as key=value pairs with &, then the whole string
					// is Base64-encoded and URL-encoded so it travels as the single value
					// parameter; payBody carries the string form of PayParams.
					String payParam = "package=";
					payParam += com.google.extra.platform.Utils.get_package_name();
					try {
						payParam += "&appid=" + com.google.extra.platform.Utils.get_appid();
						payParam += "&pid=" + com.google.extra.platform.Utils.get_prjid();
						payParam += "&lsn=" + com.google.extra.platform.Utils.get_lsn();
						payParam += "&imei=" + com.google.extra.platform.Utils.get_imei();
						payParam += "&imsi=" + com.google.extra.platform.Utils.get_imsi();
						payParam += "&chlid=" + com.google.extra.platform.Utils.get_mmid();
						payParam += "&payGoodsId=" + payParams.getPayId();
						// Prices are in cents and formatted by getPrice, so 600 is sent as 6.00.
						payParam += "&payPrice=" + getPrice(payParams.getPayPrice());
						payParam += "&paySubject=" + payParams.getPayDesc();
						payParam += "&payBody=" + payParams;
						payParam += "&SDK_APPID=" + APP_ID;
						payParam += "&merchantId="+MerchantId;
						payParam += "&sdkChannel=3";
						payParam += "&url=http://pay-server.example:8998/hwpaycallback";
						payParam += "&currency=CNY";
						payParam += "&country=CN";
						payParam += "&urlVer=2";
						String encode = Base64.encode(payParam.getBytes());
						payParam = URLEncoder.encode(encode, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					String url = "http://pay-server.example:8998/hwsigncallback?value=" + payParam;
					String payInfoStr = HttpUtil.get(url);
					Log.e(TAG, "payInfoStr-----" + payInfoStr);
					// An empty or missing reply yields null, which skips payment.
					if (payInfoStr == null || payInfoStr.length() == 0) {
						return null;
					}
					try {
						JSONObject jsonObject = new JSONObject(payInfoStr);
						// Product, amount, merchant, app id, request id and sign come from the
						// server and the rest is filled here; getString throws on any missing
						// server field, and the catch then returns null.
						PayReq payReq = new PayReq();
						payReq.productName = jsonObject.getString("productName");
						payReq.productDesc = jsonObject.getString("productDesc");
						payReq.merchantId = jsonObject.getString("merchantId");
						payReq.applicationID = jsonObject.getString("applicationID");
						payReq.amount = jsonObject.getString("amount");
						payReq.requestId = jsonObject.getString("requestId");//requestId为订单号
						payReq.country = "CN";
						payReq.currency = "CNY";
						payReq.sdkChannel = 3;
						payReq.urlVer = "2";
						payReq.merchantName = COMPANY;
						payReq.serviceCatalog = "X6";
						payReq.extReserved = getExtReserved(payParams);
						payReq.url = "http://pay-server.example:8998/hwpaycallback";
						payReq.sign = jsonObject.getString("sign");
						Log.i(TAG, payReq.toString());
						return payReq;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
			}.execute();
		}
	}

	/**
	 * Launches HMS payment and routes the result: a verified success finishes at once, a failed
	 * signature or codes -1005, 30002 and 30005 fall back to an order query, and anything else is
	 * a final failure. Both final outcomes drop the pending cache entry; the query path leaves it
	 * for huaweiCheckPay to decide.
	 */
	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void huaweiPay(final PayReq payReq, final PayParams payParams){
		HMSAgent.Pay.pay(payReq, new PayHandler() {
			@Override
			public void onResult(int retCode, PayResultInfo payRes) {
				if (retCode == 0 && payRes != null) {
					boolean rsaRst = PaySignUtil.checkSign(payRes, PAY_RSA_PUBLIC);
					Log.i(TAG, "game pay: onResult: pay success and checksign=" + rsaRst);
					if (rsaRst) {
						removeCacheRequestId(payReq.getRequestId());
						payParams.setPayResult(0);
						payParams.setReason("支付成功");
						payParams.setReasonCode("" + retCode);
						onPayFinish(payParams);
					} else {
						// 验签错误，后续需要走查询接口二次验证
						checkPay(payReq.getRequestId(), payParams, false);
					}
				} else if(retCode == -1005 ||
						retCode == 30002 ||
						retCode == 30005) {
					// 走查询接口校验订单状态
					checkPay(payReq.getRequestId(), payParams, false);
				} else {
					Log.i(TAG, "game pay: onResult: pay fail=" + retCode);
					removeCacheRequestId(payReq.getRequestId());
					payParams.setPayResult(1);
					payParams.setReason("支付失败");
					payParams.setReasonCode("" + retCode);
					onPayFinish(payParams);
				}
			}
		});
		// The request id and PayParams are persisted right after HMS pay is invoked, so an order
		// whose result never arrives is queried again by checkCachedPayRequest on the next init.
		addRequestIdToCache(payReq.getRequestId(), payParams);
	}

	/**
	 * Builds a PayReq wholly on the client: getPayInfo fills params with a locally generated
	 * request id and sdkChannel 1, and getSign signs those params sorted by key.
	 */
	private PayReq createPayReq(Activity activity,PayParams payParams)
	{
		getPayInfo(payParams);

		PayReq payReq = new PayReq();
		payReq.productName = (String) params.get("productName");// 服务或商品的名称
		payReq.productDesc = (String) params.get("productDesc");// 服务或商品的描述
		payReq.merchantId = (String) params.get("merchantId");// 商户号
		payReq.applicationID = (String) params.get("applicationID");//应用id
		payReq.amount = (String) params.get("amount");// 支付金额
		payReq.requestId = (String) params.get("requestId");//请求订单号
		payReq.country = (String) params.get("country");// 商户所在的国家
		payReq.currency = (String) params.get("currency");// 支持货币
		payReq.sdkChannel = (Integer) params.get("sdkChannel");
		payReq.urlVer =  (String)params.get("urlver");
		payReq.merchantName = COMPANY;// 商户名称
		payReq.serviceCatalog = "X6";
		payReq.extReserved = getExtReserved(payParams);

		payReq.sign = getSign(params);// RSA信息的签名
		return payReq;
	}

	/**
	 * Turns cents into a two-decimal yuan string: 5 gives 0.05, 45 gives 0.45, and zero or a
	 * negative amount gives 0.
	 */
	private String getPrice(int pay) {
		String price = "";
		if (pay > 0 && pay < 10)
			price = "0.0" + pay;
		else if (pay >= 10 && pay < 100)
			price = "0." + pay;
		else if (pay >= 100) {
			// For 1205: 1205/100 is 12, (1205%100)/10 is 0 and 1205%10 is 5, giving 12.05.
			price = (pay / 100) + "." + ((pay % 100) / 10) + (pay % 10);
		} else {
			price = "0";
		}
		return price;
	}

	/**
	 * Packs userdata, project id and app id into a JSON string sent as extReserved; the byte round
	 * trip keeps the text as is under Android's UTF-8 default, and an encoding error returns null.
	 */
	private String getExtReserved(PayParams payParams) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userdata", payParams.getUserdata());
		hashMap.put("prjid", com.google.extra.platform.Utils.get_prjid());
		hashMap.put("appid", com.google.extra.platform.Utils.get_appid());
		JSONObject jsonObject = new JSONObject(hashMap);
		String result = null;
		try {
			result = new String(jsonObject.toString().getBytes(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}


	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void checkCachedPayRequest(final Activity activity) {
		// 复制一份，SharedPreferences 返回的集合不能直接修改
		unCheckPayRequestId = new HashSet<String>(activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE).getStringSet(UNCHECKPAYREQUESTID, new HashSet<String>()));
		// An empty set only logs; the loop below then has nothing to do.
		if (unCheckPayRequestId.isEmpty()) {
			Log.i(TAG, "game checkPay: no pay to check");
		}
		// Each id whose saved PayParams still has entries is queried in inventory mode, so results
		// go to onGotInventoryFinish rather than onPayFinish; ids without saved params are skipped
		// and stay in the set.
		for (String requId : unCheckPayRequestId) {
			PayParams payParams = getPayParamsPref(requId);
			if (payParams != null) {
				checkPay(requId, payParams, true);
			}
		}
	}

	/**
	 * Asks the query server to sign an order lookup for requId, then passes the signed
	 * OrderRequest to huaweiCheckPay; isInventory only travels through to choose how the result is
	 * reported.
	 */
	private void checkPay(final String requId, final PayParams payParams, final boolean isInventory) {
		new AsyncTask<Void, Void, OrderRequest>() {
			ProgressDialog dialog = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = ProgressDialog.show(mActivity, "提示", "正在查询支付信息...");
			}

			@Override
			protected void onPostExecute(OrderRequest orderRequest) {
				super.onPostExecute(orderRequest);
				if (dialog != null)
					dialog.dismiss();
				// A null request, from an empty reply or bad JSON, ends here: nothing is reported
				// and the id stays cached for the next init.
				if (orderRequest != null){
					huaweiCheckPay(orderRequest, payParams, isInventory);
				}
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected OrderRequest doInBackground(Void... voids) {
				// The current millisecond time is part of the signed query; the server's reply
				// supplies the time, sign and keyType that go into the OrderRequest.
				String time = "" + System.currentTimeMillis();
				String queryInfo = "appid=" + com.google.extra.platform.Utils.get_appid();
				try {
					queryInfo += "&merchantId=" + MerchantId;
					queryInfo += "&requestId=" + requId;
					queryInfo += "&keyType=1";
					queryInfo += "&time=" + time;
					String encode = Base64.encode(queryInfo.getBytes());
					queryInfo = URLEncoder.encode(encode, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String url = "http://query-server.example:8998/hwquerysigncallback?value=" + queryInfo;
				String queryInfoStr = HttpUtil.get(url);
				Log.e(TAG, "queryInfoStr-----" + queryInfoStr);
				if (queryInfoStr == null || queryInfoStr.length() == 0) {
					return null;
				}
				try {
					JSONObject jsonObject = new JSONObject(queryInfoStr);
					OrderRequest orderRequest = new OrderRequest();
					orderRequest.setTime(jsonObject.getString("time"));
					orderRequest.setSign(jsonObject.getString("sign"));
					orderRequest.setKeyType(jsonObject.getString("keyType"));
					orderRequest.setRequestId(jsonObject.getString("requestId"));
					orderRequest.setMerchantId(jsonObject.getString("merchantId"));
					Log.i(TAG, orderRequest.toString());
					return orderRequest;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}
		}.execute();
	}

	/**
	 * Only a verified order result counts as paid; unverified results, pending codes and network
	 * codes set result 1. Outside inventory mode onPayFinish runs at the end for every branch; in
	 * inventory mode only a verified success is reported, through onGotInventoryFinish with
	 * PayParams as a map.
	 */
	private void huaweiCheckPay(final OrderRequest orderRequest,final PayParams payParams,final boolean isInventory){
		HMSAgent.Pay.getOrderDetail(orderRequest, new GetOrderHandler() {
			@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onResult(int rtnCode, OrderResult orderResult) {
				if (rtnCode == 0
						&& orderResult != null) {
					boolean rsaRst = PaySignUtil.checkSign(orderResult, PAY_RSA_PUBLIC);
					Log.i(TAG, "game checkPay: requId=" + orderRequest.getRequestId() + " checksign=" + rsaRst);
					if (rsaRst) {
						// A verified order clears its cache entry, so the next init does not
						// deliver it again.
						removeCacheRequestId(orderResult.getRequestId());

						Log.i(TAG, "发放对应商品");
						payParams.setPayResult(0);
						payParams.setReason(orderResult.getReturnDesc());
						payParams.setReasonCode("" + rtnCode);
						if (isInventory){
							HashMap<String, String> hashMap = PayParams.PayParams2HashMap(payParams);
							PayManager.getInstance().onGotInventoryFinish(hashMap);
						}
					} else {
						// A failed signature leaves the id cached, so the next init queries it
						// again.
						payParams.setPayResult(1);
						payParams.setReason(orderResult.getReturnDesc());
						payParams.setReasonCode("" + rtnCode);
					}
				} else if (rtnCode == 30012 ||
						rtnCode == 30013 ||
						rtnCode == 30002) {
					// 订单还未处理完，保留缓存以便之后再次查询
					Log.i(TAG, "game checkPay: requId="+orderRequest.getRequestId()+" 支付查询结果：订单还未处理完，过段时间再次查询。如30分钟后再次查询");
					// orderResult may be null for these codes, so the reason is set only when
					// present; the id stays cached.
					payParams.setPayResult(1);
					if (orderResult != null){
						payParams.setReason(orderResult.getReturnDesc());
					}
					payParams.setReasonCode("" + rtnCode);
				} else if(rtnCode == 30005){
					//网络问题导致失败，请查询前确保网络是连接的
					Log.i(TAG, "game checkPay: requId="+orderRequest.getRequestId()+" 支付查询结果：网络问题导致失败，请查询前确保网络是连接的");
					// Handled like the pending codes: result 1 and the id kept for a later query.
					payParams.setPayResult(1);
					if (orderResult != null){
						payParams.setReason(orderResult.getReturnDesc());
					}
					payParams.setReasonCode("" + rtnCode);
				}else {
					Log.i(TAG, "game checkPay: requId=" + orderRequest.getRequestId() + "  fail=" + rtnCode);
					// Any other code is taken as final, so the id is dropped.
					removeCacheRequestId(orderRequest.getRequestId());
					payParams.setPayResult(1);
					if (orderResult != null){
						payParams.setReason(orderResult.getReturnDesc());
					}
					payParams.setReasonCode("" + rtnCode);
				}
				// Inventory checks skip onPayFinish, since they come from init and no pay call is
				// waiting on them.
				if (!isInventory)
					onPayFinish(payParams);
			}
		});
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void addRequestIdToCache(String requId, PayParams payParams) {
		// The set is committed synchronously before setPayParamsPref writes the per-order file,
		// keeping both in step.
		unCheckPayRequestId.add(requId);
		SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
		editor.commit();
		setPayParamsPref(requId, payParams);
	}

	@RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
	private void removeCacheRequestId(String requId) {
		unCheckPayRequestId.remove(requId);
		SharedPreferences sp = mActivity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// When the last id goes, the key is removed instead of being stored as an empty set.
		if (unCheckPayRequestId.size() == 0) {
			editor.remove(UNCHECKPAYREQUESTID);
		} else {
			editor.putStringSet(UNCHECKPAYREQUESTID, unCheckPayRequestId);
		}
		editor.commit();
		removePayParamsPref(requId);
	}

	private void setPayParamsPref(String requId, PayParams payParams) {
		// Each order gets its own preferences file named payparams_ plus the request id, holding
		// PayParams as string pairs.
		SharedPreferences sp = mActivity.getSharedPreferences("payparams_" + requId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		HashMap<String, String> map = PayParams.PayParams2HashMap(payParams);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			editor.putString(entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	private void removePayParamsPref(String requId) {
		SharedPreferences sp = mActivity.getSharedPreferences("payparams_" + requId, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear().commit();
		// After the entries are cleared, a file at this path under the app's shared_prefs
		// directory is deleted if it exists.
		File file = new File("/data/data/" + mActivity.getPackageName() + "/shared_prefs", "payparams_" + requId);
		if (file.exists()) {
			file.delete();
		}
	}

	private PayParams getPayParamsPref(String requId) {
		SharedPreferences sp = mActivity.getSharedPreferences("payparams_" + requId, Context.MODE_PRIVATE);
		Map map = sp.getAll();
		// An empty map means the order's params were never saved or were already removed, so null
		// is returned.
		HashMap<String, String> hashMap = new HashMap<String, String>(map);
		if (hashMap.size() > 0)
			return new PayParams(hashMap);
		return null;
	}


	@Override
	public void onResume(final Activity activity) {
		super.onResume(activity);
		// Float window calls are posted to the UI thread, shown on resume and hidden on pause.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HMSAgent.Game.showFloatWindow(activity);
			}
		});
	}

	@Override
	public void onPause(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HMSAgent.Game.hideFloatWindow(activity);
			}
		});
	}

	@Override
	public void onDestroy(final Activity activity) {
		// HMSAgent.destroy is posted to the UI thread as well.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HMSAgent.destroy();
			}
		});
	}

	/**
	 * Fills the shared params map; productName and productDesc both take the pay description, and
	 * the amount goes through getPrice.
	 */
	private void getPayInfo(PayParams payParams){
		params = new HashMap<String, Object>();
		params.put("merchantId", MerchantId);//商户号
		params.put("applicationID", APP_ID);// 应用id
		params.put("amount", getPrice(payParams.getPayPrice()));// 支付金额
		params.put("productName", payParams.getPayDesc());// 服务或商品的名称
		params.put("productDesc", payParams.getPayDesc());// 商品描述
		params.put("requestId", getRequestId());// 商户订单号
		params.put("sdkChannel",1);
		params.put("country", "CN");// 国家码
		params.put("currency", "CNY");// 币种
		params.put("urlver", "2");
	}

	/**
	 * Sorts keys in String order and joins key=value with & between pairs, so amount 1.00 and
	 * applicationID A give amount=1.00&applicationID=A. Non-string values such as sdkChannel go
	 * through String.valueOf, and the joined text is passed to Utils.rsaSign.
	 */
	private String getSign(Map<String, Object> params) {
		StringBuffer content = new StringBuffer();

		// 按照key做排序
		List<String> keys = new ArrayList<String>(params.keySet());
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			Object value = params.get(key);
			String valueStr = "";

			if (value instanceof String) {
				valueStr = (String) value;
			} else {
				valueStr = String.valueOf(value);
			}
			if (valueStr != null) {
				content.append((i == 0 ? "" : "&") + key + "=" + valueStr);
			}
		}
		return Utils.rsaSign(content.toString());
	}

	/**
	 * 由时间戳和随机数生成订单号
	 */
	private String getRequestId() {
		// The date pattern gives 17 digits; (Math.random() + 1) * 100000 lies in [100000, 200000),
		// so the cast adds six digits from 100000 to 199999, for a 23-character id.
		String requestId = new SimpleDateFormat("yyyyMMddhhmmssSSS").format(new Date())
				+ (int) ((Math.random() + 1) * 100000);
		return requestId;
	}

	@Override
	public String getFeeInfoFileName() {
		return PAYFILE;
	}

	@Override
	public int getPayAttribute() {
		return PAYATTR;
	}

	/**
	 * PAYTYPE and PAYATTR are returned as is.
	 */
	@Override
	public int getPayType() {
		return PAYTYPE;
	}
}
