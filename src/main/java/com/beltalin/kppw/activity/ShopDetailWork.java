/*
 * Lists the shop's works in a grid and opens WorkDetail for a tapped item. Loading is lazy:
 * onCreateView marks the view ready and calls LazyLoad, which proceeds only when isInit and the
 * inherited isVisible flag are both true. It then fetches the works through
 * ShopDetailDP.getShopWork, builds the adapter and clears isInit, so the fetch runs at most once
 * per created view.
 */
package com.beltalin.kppw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.ShopWorkItemAdapter;
import com.beltalin.kppw.control.LazyFragment;
import com.beltalin.kppw.dataprocess.ShopDetailDP;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 店铺详情作品
 */
public class ShopDetailWork extends LazyFragment {
    View view;
    /**
     * Only this first page is ever requested.
     */
    int page = 1;
    ArrayList<HashMap<String, Object>> workList;
    ShopWorkItemAdapter shopWorkItemAdapter;
    GridView gridView;
    private boolean isInit = false;
    String strShopId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shop_detail_work, container,
                false);
        // The shop id comes from the host activity's intent, so the host must be started with a
        // "shopId" extra.
        strShopId = getActivity().getIntent().getStringExtra("shopId");
        isInit = true;
        LazyLoad();
        return view;
    }

    private void initView() {
        shopWorkItemAdapter = new ShopWorkItemAdapter(getActivity(), workList);
        gridView = (GridView) view.findViewById(R.id.gridView1);
        gridView.setAdapter(shopWorkItemAdapter);
        gridView.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(getActivity(), WorkDetail.class);
            // position indexes workList directly because the adapter was built on that same list;
            // each item needs an "id" entry.
            intent.putExtra("id", workList.get(position).get("id").toString());
            intent.putExtra("type", "1");// 1店铺 2 服务

            startActivity(intent);
        }

    }

    @Override
    public void LazyLoad() {
        if (!isInit || !isVisible) {

            return;
        }
        workList = ShopDetailDP.getShopWork(strShopId, page, getActivity());
        initView();
        // Cleared after loading so later LazyLoad calls return early instead of fetching again.
        isInit = false;
        Log.i("haha", "load data");
    }


}
