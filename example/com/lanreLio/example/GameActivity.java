/*
 * Shows two buttons, and each one builds a PayParams with a fixed pay id, a price in cents and a
 * description, then passes it to the PayManager singleton. onCreate registers the activity as the
 * result callback before calling init. The lifecycle methods forward resume, pause and destroy to
 * PayManager. Each finished pay bumps resultsHeard, which ExampleRun polls.
 */
package com.lanreLio.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanreLio.PayManager;
import com.lanreLio.PayParams;

import java.util.HashMap;

/** A game screen: starts the pay SDK, pays for items of its fee data and prints each result it hears. */
public class GameActivity extends Activity implements PayManager.PayResultCallback {
	/**
	 * Package-private so ExampleRun can poll it. Only onPayFinish increments it, so restored
	 * orders do not count.
	 */
	int resultsHeard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		// Prices are in cents, so 6 shows as 0.06 and 600 as 6.00. The tests show that a pay goes
		// ahead only when its id and price pair is found in the fee data.
		screen.addView(payButton("Buy 10 gold (0.06)", 1, 6));
		screen.addView(payButton("Buy 100 gems (6.00)", 3, 600));
		setContentView(screen);
		// Set before init, since the tests show that init can restore cached orders through
		// onGotInventoryFinish.
		PayManager.getInstance().setPayResultCallback(this);
		PayManager.getInstance().init(this);
	}

	private Button payButton(String text, int payId, int payPrice) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(view -> {
			PayParams payParams = new PayParams();
			payParams.setPayId(payId);
			payParams.setPayPrice(payPrice);
			payParams.setPayDesc(text);
			PayManager.getInstance().pay(payParams);
		});
		return button;
	}

	@Override
	public void onPayFinish(PayParams payParams) {
		resultsHeard++;
		System.out.println("pay " + payParams.getPayId() + ": result " + payParams.getPayResult() + " "
				+ payParams.getReason() + " (code " + payParams.getReasonCode() + ")");
	}

	@Override
	public void onGotInventoryFinish(HashMap<String, String> payParams) {
		// Restored orders arrive as a map of strings keyed like the fields of PayParams, so the id
		// and result are text here.
		System.out.println("restored order of pay " + payParams.get("payId") + ": result " + payParams.get("payResult"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		PayManager.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PayManager.getInstance().onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PayManager.getInstance().onDestroy(this);
	}
}
