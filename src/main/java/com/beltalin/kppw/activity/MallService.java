/*
 * Lists service works from MallDP with pull-to-refresh, a tap-to-load-more footer, four sort tabs
 * and search filters that arrive as EventBus events. LazyLoad fetches the first page once the view
 * exists and the fragment is visible, then setMallShop wires the adapter and listeners. Every
 * later load clears and refills the one shared workList and the current page, key, category and
 * sort flags, then messages myHandler so the adapter repaints. Refresh and load-more fetch on
 * worker threads and post their list changes through myHandler, while tab clicks and search events
 * fetch on the calling thread.
 */
package com.beltalin.kppw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.WorkItemAdapter;
import com.beltalin.kppw.control.LazyFragment;
import com.beltalin.kppw.control.RTPullListView;
import com.beltalin.kppw.dataprocess.MallDP;
import com.beltalin.kppw.eventbean.TestEvent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MallService extends LazyFragment
{
	View view,Lastview;
	RTPullListView pullListView;
	ProgressBar moreProgressBar;
	WorkItemAdapter itemAdapter;
	/**
	 * Created by LazyLoad and given to the adapter; later loads clear and refill it in place, so
	 * the adapter keeps seeing the same list.
	 */
	ArrayList<HashMap<String, Object>> workList;
	TextView txAll,txNew,txSales,txCash;
	String strKey,strCateId;
	/**
	 * Marks a freshly created view whose list has not been set up yet.
	 */
	private boolean isInit = false;
	/**
	 * page is the last page held in workList; the three flags are sent with every request, with
	 * intSales and intCash cycling through 1 and 2 when their tabs are tapped.
	 */
	int page=1,intNew=0,intOrder=0,intSales=0,intCash=0;
	/**
	 * The message codes myHandler acts on.
	 */
	private static final int LOAD_MORE_SUCCESS=3,LOAD_NEW_INFO=5;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.mall_works, container,false);
		isInit = true;
		// isInit must be set first or LazyLoad returns at once, and view must already be inflated
		// because setMallShop looks the list up in it.
		LazyLoad();
		initView();
		// The check prevents a second registration when the view is rebuilt, since unregistering
		// happens in onDestroy, not when the view goes.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return view;
	}
	
	private void initView(){
		txAll = (TextView) view.findViewById(R.id.tx_all);
		txNew = (TextView) view.findViewById(R.id.tx_new);
		txSales = (TextView) view.findViewById(R.id.tx_sales);
		txCash = (TextView) view.findViewById(R.id.tx_cash);
		
		//绑定事件
		txAll.setOnClickListener(listener);
		txNew.setOnClickListener(listener);
		txSales.setOnClickListener(listener);
		txCash.setOnClickListener(listener);
	}
	
	public void setMallShop()
	{	
		pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
		itemAdapter = new WorkItemAdapter(getActivity(), workList);
		pullListView.setAdapter(itemAdapter);
		
		Lastview=LayoutInflater.from(getActivity()).inflate(R.layout.list_footview, null);
		RelativeLayout footerView=(RelativeLayout)Lastview.findViewById(R.id.list_footview);
		moreProgressBar=(ProgressBar)Lastview.findViewById(R.id.footer_progress);
        pullListView.addFooterView(footerView);
		
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
				.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(),WorkDetail.class);
				intent.putExtra("id", item.get("id").toString());
				intent.putExtra("type", "2");
				startActivity(intent);
			}        	

        }); 
        
        pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {  
            @Override  
            public void onRefresh() {  
            	// The refresh waits two seconds off the UI thread, then fetches page 1 with the
            	// current key, category and sort flags.
            	new Thread(
         			   new Runnable() {
         				   @Override
         				   public void run() {
         				    try {
         				     Thread.sleep(2000);
         				     ArrayList<HashMap<String, Object>> fresh = MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash,1,getActivity());
         				     // the shown list changes on the UI thread, before the adapter is told
         				     myHandler.post(new Runnable() {
         				      @Override
         				      public void run() {
         				       workList.removeAll(workList);
         				       // The replaced list holds only page 1, so load-more must continue
         				       // from 2.
         				       page=1;
         				       workList.addAll(fresh);
         				      } });
         				     myHandler.sendEmptyMessage(LOAD_NEW_INFO);
         				    } catch (InterruptedException e) {
         				     e.printStackTrace();
         				    }
         				   } }).start();  
            }  
        }); 
        
		footerView.setOnClickListener(new View.OnClickListener() {  
		   @Override
		   public void onClick(View v) {  
		    moreProgressBar.setVisibility(View.VISIBLE);
		    // the next page is chosen here; a second tap's repeat, or a page overtaken by a refresh or sort, is not added
		    int next = page + 1;
		    new Thread(
		      new Runnable() {  
		       @Override  
		       public void run() { 
		        try {           
		         Thread.sleep(2000);  
		         ArrayList<HashMap<String, Object>> more = MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash,next,getActivity());
		         myHandler.post(new Runnable() {
		          @Override
		          public void run() {
		           // Example: with page 3 a tap picks next = 4; if a refresh sets page back to 1
		           // first, 4 is not 2 and the rows are dropped, and of two taps both picking 4,
		           // the second sees page 4 and 4 is not 5.
		           if (next == page + 1) {
		            page = next;
		            workList.addAll(more);
		           }
		          } });
		         // Sent whether or not the page was kept, so the footer spinner is hidden either
		         // way.
		         myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);  
		        } catch (InterruptedException e) {  
		         e.printStackTrace();  
		        }
		       } }).start();  
		   } });         
	}
	View.OnClickListener listener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each tab highlights itself, greys the other three, returns to page 1 and reloads on
			// the click's thread before LOAD_NEW_INFO repaints; only All also clears the search
			// key and category.
			switch (v.getId()) {
			case R.id.tx_all:
				txAll.setTextColor(getResources().getColor(R.color.header_bg));
				txNew.setTextColor(getResources().getColor(R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(R.color.light_gray3));
				txCash.setTextColor(getResources().getColor(R.color.light_gray3));
				page=1;
				intNew=0;
				intSales=0;
				intCash=0;
				strCateId="";
				strKey="";
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break; 
			case R.id.tx_new:
				txAll.setTextColor(getResources().getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(R.color.header_bg));
				txSales.setTextColor(getResources().getColor(R.color.light_gray3));
				txCash.setTextColor(getResources().getColor(R.color.light_gray3));
				page=1;
				intNew=1;
				intSales=0;
				intCash=0;
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break; 
			case R.id.tx_sales:
				txAll.setTextColor(getResources().getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(R.color.header_bg));
				txCash.setTextColor(getResources().getColor(R.color.light_gray3));
				page=1;
				intNew=0;
				intCash=0;
				// Repeated taps step the flag 1, 2, 1, 2: from 2 the increment gives 3, which
				// wraps back to 1.
				intSales++;
				if(intSales > 2)
					intSales=1;
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break; 
			case R.id.tx_cash:
				txAll.setTextColor(getResources().getColor(R.color.light_gray3));
				txNew.setTextColor(getResources().getColor(R.color.light_gray3));
				txSales.setTextColor(getResources().getColor(R.color.light_gray3));
				txCash.setTextColor(getResources().getColor(R.color.header_bg));
				page=1;
				intNew=0;
				intSales=0;
				intCash++;
				if(intCash > 2)
					intCash=1;
				workList.removeAll(workList);
				workList.addAll(MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity()));
				myHandler.sendEmptyMessage(LOAD_NEW_INFO);
				break; 
			default:
				break;
			}
		}
	};
	
	/**
	 * Built without a Looper, so it belongs to the thread that creates the fragment; the worker
	 * threads run their list changes and repaints through its queue, in the order they post them.
	 */
	private Handler myHandler = new Handler()   
	{  
		 @Override  
		 public void handleMessage(Message msg)   
		 {  
			super.handleMessage(msg);  	        
	        switch(msg.what)   
	        {   
	        case LOAD_NEW_INFO:  
	        	 // Also ends the pull-to-refresh indicator, so tab and search reloads through this
	        	 // code clear it as well.
	        	 itemAdapter.notifyDataSetChanged(); 
	        	 pullListView.onRefreshComplete();
	        	 break;
	        case LOAD_MORE_SUCCESS:
	        	moreProgressBar.setVisibility(View.GONE); 
	        	itemAdapter.notifyDataSetChanged(); 
	        	pullListView.setSelectionfoot();
	            break;
	        }
       }
   };

    @Subscribe
	public void onEvent(TestEvent em) {
    	// Only refresh events take the new category and search key; the sort flags set by the tabs
    	// are kept for the reload.
    	if(em.isServiceRefesh()){
    		strCateId=em.getCateId();
    		strKey=em.getSearchKey();
    		workList.removeAll(workList);
     		page=1;
         	workList.addAll(MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity()));
         	myHandler.sendEmptyMessage(LOAD_NEW_INFO);
    	}
	}
    
    @Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void LazyLoad() {
		// Returns until the view has been created and the fragment is visible, so no request is
		// made for a fragment that is not shown.
		if (!isInit || !isVisible) {
			return;
		}
		workList = MallDP.getMallWork(2, strKey, strCateId,intNew,intSales,intCash, page,getActivity());
		setMallShop();
		// Clearing the flag makes later calls return early, so the list and its listeners are set
		// up once per created view.
		isInit = false;
		Log.i("haha", "load data");
	}

}
