/*
 * Shows one hire order on two swipeable pages, service and work, with two header tabs kept in step
 * with the pager. Tapping a tab moves the pager, and each page change recolours the tabs through
 * tabShow.
 */
package com.beltalin.kppw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltalin.kppw.R;

/**
 * 雇佣订单详情：服务 / 作品 两页，页面从本页的 intent 取 "id"
 */
public class OrderServiceDetail extends FragmentActivity {

	ImageView imgBack;
	TextView textTitle, tab1, tab2;
	ViewPager viewPager;
	/**
	 * Both pages are created once with the activity; getItem returns them for positions 0 and 1.
	 */
	Fragment[] fragments = { new OrderServiceDetailService(), new OrderServiceDetailWork() };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_service_detail);
		imgBack = (ImageView) findViewById(R.id.img_back);
		textTitle = (TextView) findViewById(R.id.header_title);
		tab1 = (TextView) findViewById(R.id.tab_1);
		tab2 = (TextView) findViewById(R.id.tab_2);
		viewPager = (ViewPager) findViewById(R.id.viewpager);

		textTitle.setText("订单详情");
		// support-v4 r7 没有 getChildFragmentManager，页面挂在本页的 FragmentManager 上
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				tabShow(position);
			}
		});
		// Colours the tabs for the first page, since no page change is reported for the starting
		// page.
		tabShow(0);

		imgBack.setOnClickListener(listener);
		tab1.setOnClickListener(listener);
		tab2.setOnClickListener(listener);
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				finish();
				break;
			case R.id.tab_1:
				viewPager.setCurrentItem(0);
				break;
			case R.id.tab_2:
				viewPager.setCurrentItem(1);
				break;
			}
		}
	};

	private void tabShow(int position) {
		// The selected tab gets the header colour and the other gets light gray; for position 1,
		// tab2 is highlighted and tab1 dimmed.
		int on = getResources().getColor(R.color.header_bg);
		int off = getResources().getColor(R.color.light_gray3);
		tab1.setTextColor(position == 0 ? on : off);
		tab2.setTextColor(position == 1 ? on : off);
	}

}
