/*
 * Calls LazyLoad whenever the fragment is reported visible to the user, and keeps the latest
 * visibility in isVisible for subclasses.
 */
package com.beltalin.kppw.control;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：页面对用户可见时才调用LazyLoad加载数据
 */
public abstract class LazyFragment extends Fragment {
	/**
	 * 是否对用户可见。与Fragment的userVisibleHint一样默认为true：放在ViewPager里时适配器会先调用
	 * setUserVisibleHint(false)，选中时再调用true；直接放进Activity时不会调用，
	 * 子类在onCreateView里调用的LazyLoad就会加载一次。
	 */
	protected boolean isVisible = true;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The value is stored before LazyLoad runs so the subclass sees it. LazyLoad runs on every
		// later true, not only the first.
		isVisible = isVisibleToUser;
		if (isVisible) {
			LazyLoad();
		}
	}

	/**
	 * 加载数据；子类自己判断视图是否已初始化
	 */
	protected abstract void LazyLoad();
}
