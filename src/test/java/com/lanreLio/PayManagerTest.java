/*
 * Drives PayManager the way a game does, under Robolectric. HMSAgent's static codes choose each
 * sign-in, pay and order-query answer, and PayServer records the last pay request. setUp resets
 * those codes, builds a fresh activity and registers a callback that collects results and restored
 * orders. Because PayManager is a singleton, each test calls init itself.
 */
package com.lanreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.huawei.android.hms.agent.HMSAgent;
import com.lanreLio.PayAgents.HuaweiAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import payserver.PayServer;

/** The SDK's jobs as a game calls them, against the HMS and pay-server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PayManagerTest {
	private final List<PayParams>               results   = new ArrayList<>();
	private final List<HashMap<String, String>> inventory = new ArrayList<>();
	private       Activity                      activity;

	@Before
	public void setUp() throws Exception {
		PayServer.start();
		PayServer.lastPay = null;
		HMSAgent.Game.loginCode = 0;
		// The codes are static and persist across tests, so they are set back to the defaults:
		// sign-in succeeds, and both pay and order query answer UNPAID.
		HMSAgent.Pay.payCode = HMSAgent.UNPAID;
		HMSAgent.Pay.orderCode = HMSAgent.UNPAID;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PayManager.getInstance().setPayResultCallback(new PayManager.PayResultCallback() {
			public void onPayFinish(PayParams payParams) { results.add(payParams); }

			public void onGotInventoryFinish(HashMap<String, String> payParams) { inventory.add(payParams); }
		});
	}

	@Test
	public void initReadsFeeDataConnectsAndSignsIn() throws Exception {
		assertTrue(PayManager.getInstance().init(activity));
		assertTrue(HMSAgent.connected);
		// Sign-in answers arrive later on the main looper, so the flag is polled rather than
		// checked once.
		await(this::loggedIn);
	}

	@Test
	public void cancelledLoginShowsDialogWhoseButtonSignsInAgain() throws Exception {
		// A nonzero login code makes sign-in answer with no user, and the test expects the agent
		// to show a dialog asking the player to sign in.
		HMSAgent.Game.loginCode = 7004;
		PayManager.getInstance().init(activity);
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("尚未登陆，请登陆", shadowOf(dialog).getMessage().toString());
		// Reset before the click, so that the sign-in started by the negative button succeeds.
		HMSAgent.Game.loginCode = 0;
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(this::loggedIn);
	}

	@Test
	public void paidPayReachesGameAndLeavesNoCachedOrder() throws Exception {
		HMSAgent.Pay.payCode = 0;
		start();
		PayManager.getInstance().pay(item(3, 600));
		await(() -> results.size() == 1);
		assertEquals(0, results.get(0).getPayResult());
		assertEquals("支付成功", results.get(0).getReason());
		assertTrue(cachedOrders().isEmpty());
		assertEquals("com.lanreLio", PayServer.lastPay.get("package"));
		assertEquals("g10001", PayServer.lastPay.get("appid"));
		assertEquals("100000001", PayServer.lastPay.get("SDK_APPID"));
	}

	@Test
	public void payAskingForQueryIsSettledByOrderQuery() throws Exception {
		// The pay answer asks for a query, and the order query then answers 0, so the game hears
		// paid and no order stays cached.
		HMSAgent.Pay.payCode = -1005;
		HMSAgent.Pay.orderCode = 0;
		start();
		PayManager.getInstance().pay(item(1, 6));
		await(() -> results.size() == 1);
		assertEquals(0, results.get(0).getPayResult());
		assertTrue(cachedOrders().isEmpty());
	}

	@Test
	public void unpaidPayIsTriedAgainAndGameHearsOneResult() throws Exception {
		// With the default codes, the pay answers unpaid, and the test expects the agent to try
		// once more by itself, so the single result shows payTimes 2.
		start();
		PayManager.getInstance().pay(item(1, 6));
		await(() -> results.size() == 1);
		idle();
		assertEquals(1, results.size());
		assertEquals(2, results.get(0).getPayTimes());
		assertEquals(1, results.get(0).getPayResult());
		assertEquals("支付失败", results.get(0).getReason());
	}

	@Test
	public void pendingOrderStaysCachedAndIsRestoredAtNextInit() throws Exception {
		// With these two codes the game hears a failure, and two request ids stay cached after
		// this one pay.
		HMSAgent.Pay.payCode = 30005;
		HMSAgent.Pay.orderCode = 30012;
		start();
		PayManager.getInstance().pay(item(2, 60));
		await(() -> results.size() == 1);
		assertEquals(1, results.get(0).getPayResult());
		assertEquals(2, cachedOrders().size());

		// A second init with the order query now answering paid restores both cached ids through
		// onGotInventoryFinish as paid and empties the cache. It adds nothing to onPayFinish.
		HMSAgent.Pay.orderCode = 0;
		PayManager.getInstance().init(activity);
		await(() -> inventory.size() == 2);
		assertEquals("2", inventory.get(0).get("payId"));
		assertEquals("0", inventory.get(0).get("payResult"));
		assertTrue(cachedOrders().isEmpty());
		assertEquals(1, results.size());
	}

	@Test
	public void lifecycleShowsAndHidesFloatWindowAndDestroysHms() {
		PayManager.getInstance().init(activity);
		PayManager.getInstance().onResume(activity);
		assertTrue(HMSAgent.Game.floatWindowShown);
		PayManager.getInstance().onPause(activity);
		assertFalse(HMSAgent.Game.floatWindowShown);
		PayManager.getInstance().onDestroy(activity);
		assertFalse(HMSAgent.connected);
	}

	@Test
	public void payBeforeInitGivesMinusTwoAndUnknownItemIsNotPaid() throws Exception {
		// An agent that never ran init answers at once, with no looper pump, which is why results
		// can be read on the next line.
		new HuaweiAgent().pay(activity, item(1, 6));
		assertEquals(-2, results.get(0).getPayResult());
		start();
		// Item 1 at 600 and item 4 at 6 find no fee item, so neither pay reaches PayServer or the
		// game.
		PayManager.getInstance().pay(item(1, 600));
		PayManager.getInstance().pay(item(4, 6));
		idle();
		assertEquals(1, results.size());
		assertNull(PayServer.lastPay);
	}

	@Test
	public void priceIsSentInYuan() throws Exception {
		start();
		// Cents are sent as yuan with two decimals: 6 gives 0.06, 60 gives 0.60 and 600 gives
		// 6.00.
		int[] prices = {6, 60, 600};
		String[] sent = {"0.06", "0.60", "6.00"};
		for (int i = 0; i < prices.length; i++) {
			PayManager.getInstance().pay(item(i + 1, prices[i]));
			int paid = i + 1;
			await(() -> results.size() == paid);
			assertEquals(sent[i], PayServer.lastPay.get("payPrice"));
		}
	}

	@Test
	public void failedOrderQueryDropsTheCachedOrder() throws Exception {
		// The pay asks for a query, but the order query keeps its UNPAID answer. The result
		// carries that code as reasonCode, and the cached order is dropped.
		HMSAgent.Pay.payCode = -1005;
		start();
		PayManager.getInstance().pay(item(1, 6));
		await(() -> results.size() == 1);
		assertEquals("" + HMSAgent.UNPAID, results.get(0).getReasonCode());
		assertTrue(cachedOrders().isEmpty());
	}

	private void start() throws Exception {
		assertTrue(PayManager.getInstance().init(activity));
		await(this::loggedIn);
	}

	private static PayParams item(int id, int price) {
		PayParams payParams = new PayParams();
		payParams.setPayId(id);
		payParams.setPayPrice(price);
		payParams.setPayDesc("item " + id);
		return payParams;
	}

	/**
	 * Where the agent keeps the request ids of unsettled orders; the set is empty when there are
	 * none.
	 */
	private Set<String> cachedOrders() {
		return activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE)
				.getStringSet("UN_CHECK_PAY_REQUEST_IDS", new HashSet<String>());
	}

	/**
	 * Reads HuaweiAgent's private isLogined field from the singleton's agent by reflection. A
	 * missing field fails the test with an AssertionError.
	 */
	private boolean loggedIn() {
		try {
			Field agent = PayManager.class.getDeclaredField("mPayAgent");
			agent.setAccessible(true);
			Field logined = HuaweiAgent.class.getDeclaredField("isLogined");
			logined.setAccessible(true);
			return logined.getBoolean(agent.get(PayManager.getInstance()));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, where the answers of the stand-ins and the agent's AsyncTasks arrive, until done. */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds, after which the test fails if the
		// condition still does not hold.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Thirty rounds, about 300 ms, with no condition, so that a test can check that nothing more
	 * arrives.
	 */
	private static void idle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
