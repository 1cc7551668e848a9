package com.beltalin.kppw.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.beltalin.kppw.R;

/**
 * Hosts SerivceOrderSaleManage inside the same my_order layout used for buy orders.
 */
public class MyOrderSale extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		// Allows loss of state so the commit does not throw if state was already saved.
		getSupportFragmentManager().beginTransaction()
		    .replace(R.id.frame1, new SerivceOrderSaleManage())
			.commitAllowingStateLoss();
	}

	
}
