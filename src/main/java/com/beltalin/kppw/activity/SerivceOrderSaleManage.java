/*
 * Shows service orders fetched with OrderDP.getSaleOrder in a pull-to-refresh list with five
 * status tabs. onCreateView loads page 1 at once, builds the list and footer in setMallShop, then
 * attaches the tab listeners. Tab clicks, pull-to-refresh and the footer tap all share workList,
 * page and serviceStatus. Background fetches pass their results to myHandler.post, and a message
 * sent right after makes myHandler redraw the adapter.
 */
package com.beltalin.kppw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.OrderBuyAdapter;
import com.beltalin.kppw.control.RTPullListView;
import com.beltalin.kppw.dataprocess.OrderDP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 出售服务
 */
public class SerivceOrderSaleManage extends Fragment {
	private static final int LOAD_MORE_SUCCESS = 3;
	private static final int LOAD_NEW_INFO = 5;
	View view;
	TextView txAll;
	TextView tx1;
	TextView tx2;
	TextView tx3;
	TextView tx4;
	ArrayList<HashMap<String, Object>> workList;
	/**
	 * Last page loaded, from 1; a tab or refresh sets it back to 1 and each accepted footer page
	 * adds one.
	 */
	int page = 1;
	View Lastview;
	ProgressBar moreProgressBar;
	RTPullListView pullListView;
	int goodStatus = 0;
	/**
	 * Filter string passed to getSaleOrder: null for the first load, then "" for All or a list
	 * such as "3,4" from the tapped tab.
	 */
	String serviceStatus;
	OrderBuyAdapter itemAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.service_order_manage, container, false);
		// workList must exist before setMallShop, because the adapter is created from this list
		// object.
		workList = OrderDP.getSaleOrder(2, goodStatus,
				serviceStatus, page, getActivity());
		setMallShop();
		initView();
		return view;
	}

	/**
	 * 各种控件初始化
	 */
	private void initView() {
		txAll = (TextView) view.findViewById(R.id.tx_all);
		tx1 = (TextView) view.findViewById(R.id.tx_1);
		tx2 = (TextView) view.findViewById(R.id.tx_2);
		tx3 = (TextView) view.findViewById(R.id.tx_3);
		tx4 = (TextView) view.findViewById(R.id.tx_4);
		txAll.setOnClickListener(listener);
		tx1.setOnClickListener(listener);
		tx2.setOnClickListener(listener);
		tx3.setOnClickListener(listener);
		tx4.setOnClickListener(listener);
	}

	/**
	 * Every tab restarts at page 1 with its own filter, fetches synchronously on the UI thread and
	 * sends LOAD_NEW_INFO; the list is emptied and refilled in place so the adapter keeps seeing
	 * the same object.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		public void onClick(View v) {
			// Resets all tabs to grey before the matching case colors the tapped one; an unknown
			// id leaves all five grey.
			setViewColor();
			switch (v.getId()) {
			case R.id.tx_all:
				txAll.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				serviceStatus = "";
				// Passing the list to its own removeAll clears every row.
				workList.removeAll(workList);
				workList.addAll(OrderDP.getSaleOrder(
						2, goodStatus, serviceStatus,
						page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_1:
				tx1.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				serviceStatus = "0";
				workList.removeAll(workList);
				workList.addAll(OrderDP.getSaleOrder(
						2, goodStatus, serviceStatus,
						page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;

			case R.id.tx_2:
				tx2.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				serviceStatus = "1,2";
				workList.removeAll(workList);
				workList.addAll(OrderDP.getSaleOrder(
						2, goodStatus, serviceStatus,
						page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_3:
				tx3.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				serviceStatus = "3,4";
				workList.removeAll(workList);
				workList.addAll(OrderDP.getSaleOrder(
						2, goodStatus, serviceStatus,
						page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			case R.id.tx_4:
				tx4.setTextColor(getResources().getColor(R.color.header_bg));
				page = 1;
				serviceStatus = "5,6,7,8,9";
				workList.removeAll(workList);
				workList.addAll(OrderDP.getSaleOrder(
						2, goodStatus, serviceStatus,
						page, getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break;
			default:
				break;
			}

		}

		private void setViewColor() {
			txAll.setTextColor(getResources().getColor(R.color.light_gray3));
			tx1.setTextColor(getResources().getColor(R.color.light_gray3));
			tx2.setTextColor(getResources().getColor(R.color.light_gray3));
			tx3.setTextColor(getResources().getColor(R.color.light_gray3));
			tx4.setTextColor(getResources().getColor(R.color.light_gray3));

		}
	};

	public void setMallShop() {
		pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
		// Later refreshes only mutate workList and notify this adapter; no new adapter is made.
		itemAdapter = new OrderBuyAdapter(getActivity(), workList);
		pullListView.setAdapter(itemAdapter);
		Lastview = LayoutInflater.from(getActivity()).inflate(
				R.layout.list_footview, null);
		RelativeLayout footerView = (RelativeLayout) Lastview
				.findViewById(R.id.list_footview);
		moreProgressBar = (ProgressBar) Lastview
				.findViewById(R.id.footer_progress); // 进度条对象
		pullListView.addFooterView(footerView);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),
						OrderServiceDetail.class);
				// Sends the row's "id" value as a string extra named "id" to OrderServiceDetail.
				intent.putExtra("id", item.get("id").toString());
				startActivity(intent);
			}
		});

		pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
			public void onRefresh() {
				new Thread(new Runnable() {
					public void run() {
						try {
							// The refresh fetch runs on a background thread after a two-second
							// pause; the list is changed on the UI thread, then myHandler updates
							// the view.
							Thread.sleep(2 * 1000);
							ArrayList<HashMap<String, Object>> fresh = OrderDP.getSaleOrder(
									2, goodStatus,
									serviceStatus, 1, getActivity());
							// Because post and sendEmptyMessage go to the same queue in call
							// order, the rows are swapped before LOAD_NEW_INFO redraws the list
							// and ends the refresh.
							myHandler.post(new Runnable() {
								public void run() {
									workList.removeAll(workList);
									page = 1;
									workList.addAll(fresh);
								}
							});
							myHandler.sendEmptyMessage(LOAD_NEW_INFO);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

					}

				}).start();
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				moreProgressBar.setVisibility(View.VISIBLE);
				// Captured at tap time; with page 1, next is 2 and is accepted only if page is
				// still 1 when the result comes back.
				int next = page + 1;
				new Thread(new Runnable() {
					public void run() {
						try {

							Thread.sleep(2 * 1000);
							// page grows by one for each page that arrives, and the result is
							// appended to the current rows on the UI thread; a second tap's repeat,
							// or a page overtaken by a refresh or another tab, is not added.
							ArrayList<HashMap<String, Object>> more = OrderDP.getSaleOrder(
									2, goodStatus,
									serviceStatus, next, getActivity());
							myHandler.post(new Runnable() {
								public void run() {
									// Example: page 1, two quick taps both ask for page 2; the
									// first result makes page 2, and the second fails 2 == 3 and
									// is skipped.
									if (next == page + 1) {
										page = next;
										workList.addAll(more);
									}
								}
							});
							// Sent whether or not the page was appended, so the spinner shown on
							// the tap is hidden again.
							myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

				}).start();
			}

		});

	}

	/**
	 * Default-constructed, so it handles messages on the looper of the thread that creates the
	 * fragment. LOAD_MORE_SUCCESS hides the footer spinner, redraws and calls setSelectionfoot;
	 * LOAD_NEW_INFO redraws and calls onRefreshComplete.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_MORE_SUCCESS:
				moreProgressBar.setVisibility(View.GONE);
				itemAdapter.notifyDataSetChanged();
				pullListView.setSelectionfoot();
				break;
			case LOAD_NEW_INFO:
				itemAdapter.notifyDataSetChanged();
				pullListView.onRefreshComplete();
				break;
			}

		}

	};
}
