/*
 * Adds a pull-to-refresh header to a ListView and moves it through the states DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. onTouchEvent turns finger travel into header
 * padding and a state. setState updates the arrow, progress bar and tip text, and sets the padding
 * for DONE and REFRESHING. Releasing in RELEASE_TO_REFRESH enters REFRESHING and calls the
 * listener. The pull logic is then skipped until the owner calls onRefreshComplete.
 */
package com.beltalin.kppw.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltalin.kppw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的ListView：头部(pulllist_head)在位置0，下拉松开后调用OnRefreshListener
 */
public class RTPullListView extends ListView {
	private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	// 手指移动距离与头部露出距离的比例
	private static final int RATIO = 3;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private int headHeight;
	private int startY = -1;	// -1 表示还没有记录下拉起点
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public RTPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pulllist_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measuring with 0 (unspecified) gives the header's natural height before layout, which a
		// negative top padding later uses to hide it.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		// The header is added as not selectable, so position 0 takes no clicks.
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state != REFRESHING) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				// 只有列表在顶部时才开始下拉
				if (startY == -1 && getFirstVisiblePosition() == 0) {
					startY = (int) event.getY();
				}
				if (startY != -1) {
					// Finger travel is divided by RATIO. With headHeight 60, a 240 px pull gives
					// dy 80, which reaches 60 and means RELEASE_TO_REFRESH. A 90 px pull gives dy
					// 30, which means PULL_TO_REFRESH.
					int dy = ((int) event.getY() - startY) / RATIO;
					setState(dy <= 0 ? DONE : dy < headHeight ? PULL_TO_REFRESH : RELEASE_TO_REFRESH);
					if (state != DONE) {
						// A top padding of dy - headHeight reveals the header along with the pull:
						// -30 for dy 30, +20 for dy 80.
						headView.setPadding(0, dy - headHeight, 0, 0);
						// Keeps the list scrolled to the header while it grows.
						setSelection(0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				} else {
					setState(DONE);
				}
				// Clearing the start point means the next pull must again begin with the list at
				// its top.
				startY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				setState(DONE);
				startY = -1;
				break;
			}
		}
		// Every event still reaches ListView, so normal scrolling works, also while refreshing.
		return super.onTouchEvent(event);
	}

	/**
	 * 刷新结束，收起头部并记下更新时间
	 */
	public void onRefreshComplete() {
		lastUpdatedTextView.setText("最近更新:" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
		setState(DONE);
	}

	/**
	 * 滚动到最后一项
	 */
	public void setSelectionfoot() {
		// getCount includes the header, so this is the last data row, or the header itself when
		// there is no data.
		setSelection(getCount() - 1);
	}

	private void setState(int newState) {
		state = newState;
		arrowImageView.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrowImageView.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
		switch (state) {
		case RELEASE_TO_REFRESH:
			tipsTextView.setText(R.string.release_to_refresh);
			break;
		case REFRESHING:
			tipsTextView.setText(R.string.refreshing);
			// Zero padding keeps the whole header showing while refreshing.
			headView.setPadding(0, 0, 0, 0);
			break;
		case DONE:
			// A negative full height hides the header again.
			headView.setPadding(0, -headHeight, 0, 0);
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		default:
			tipsTextView.setText(R.string.pull_to_refresh);
			break;
		}
	}
}
