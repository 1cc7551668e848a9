/*
 * Shows a task hall: a pull-to-refresh list of tasks fetched page by page through TaskDP, three
 * filter tabs, and an industry popup that picks a category. The fields tasklist, page, intType,
 * strCate and listItemAdapter are shared by every loader, and each row view in the adapter is
 * built from the map at the same index in tasklist. Pull-to-refresh and the footer's load-more
 * fetch on worker threads. They swap or append on the UI thread, then post a handler message that
 * notifies the adapter and ends the spinner. Tab switches and category picks reload through
 * refelashTask on the caller's thread. The first fill happens in onCreateView only when
 * MainActivity.instance is null; otherwise nothing loads until loadTask is called.
 */
package com.beltalin.kppw.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltalin.kppw.R;
import com.beltalin.kppw.adapter.ListAdaptor;
import com.beltalin.kppw.bean.UserBean;
import com.beltalin.kppw.control.RTPullListView;
import com.beltalin.kppw.dataprocess.IndustryDP;
import com.beltalin.kppw.dataprocess.TaskDP;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;

/**
 * Every fetch passes strCate, intType and page together to TaskDP.getTask, so changing a filter
 * means resetting page to 1 as the handlers below do.
 */
public class FragmentTaskHall extends Fragment {

    /**
     * Message sent after a load-more page is posted; its handling hides the footer spinner and
     * moves the selection to the footer.
     */
    private static final int LOAD_MORE_SUCCESS = 3;
    /**
     * Message sent after a refresh or tab switch; its handling notifies the adapter and ends the
     * pull-to-refresh state.
     */
    private static final int LOAD_NEW_INFO = 5;

    View view;
    View Lastview;
    RTPullListView pullListView;
    TextView text_title;
    /**
     * Task maps whose "id", "title", "bounty" and "type_id" values are read here. Refresh and
     * refelashTask replace the list, and load-more appends to it.
     */
    public ArrayList<HashMap<String, Object>> tasklist;
    ListAdaptor listItemAdapter;
    Intent intent;
    TextView txAll, txNew, txCash;
    View popView;
    private PopupWindow popWindow;
    TextView textLine, textHotCate;
    MyListAdapter listAdapter;
    SimpleAdapter gridAdapter;
    ArrayList<HashMap<String, Object>> bigList;
    ArrayList<HashMap<String, Object>> smallList;
    RelativeLayout layoutCateHeaher;
    TextView tvCateTitle;
    ProgressBar moreProgressBar;
    ImageView imgCateBack;
    ListView listView;
    ListView listView2;
    GridView gridView;
    LinearLayout hotLayout;
    /**
     * One-based number of the last page shown; every fresh list sets it back to 1.
     */
    int page = 1;
    /**
     * Type filter passed to TaskDP.getTask: 0 for the all tab, 1 for the new tab, 3 for the cash
     * tab.
     */
    int intType = 0;
    /**
     * Category id from the industry grid. It is null until set, and the all tab sets it to "". The
     * new and cash tabs keep it.
     */
    String strCate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // ViewInit and every later lookup go through view, so it must be set before anything else
        // runs.
        view = inflater.inflate(R.layout.fg_task_hall, container, false);
        ViewInit();
        // When MainActivity.instance is set, the first fill is left to a call to loadTask;
        // otherwise the list is fetched here, on the UI thread.
        if (MainActivity.instance == null) {
            loadTask();
        }

        return view;
    }

    /**
     * Public entry for the first fill; it only delegates to setTaskListView.
     */
    public void loadTask() {
        setTaskListView();
    }

    /**
     * Wires the header, tabs, industry button, pull list and footer listeners; it fetches nothing
     * itself.
     */
    private void ViewInit() {


        text_title = (TextView) view.findViewById(R.id.header_title);
        text_title.setText("任务大厅");

        txAll = (TextView) view.findViewById(R.id.tx_all);
        txNew = (TextView) view.findViewById(R.id.tx_new);
        txCash = (TextView) view.findViewById(R.id.tx_cash);
        txAll.setOnClickListener(listener);
        txNew.setOnClickListener(listener);
        txCash.setOnClickListener(listener);
        view.findViewById(R.id.img_industry).setOnClickListener(listener);

        pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
        // The footer is inflated without a parent; its progress bar is the spinner shown while
        // another page loads.
        Lastview = LayoutInflater.from(getActivity()).inflate(R.layout.list_footview, null);
        RelativeLayout footerView = (RelativeLayout) Lastview.findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) Lastview.findViewById(R.id.footer_progress);
        pullListView.addFooterView(footerView);
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is reduced by one before indexing tasklist, so a tap at position 1
                // opens tasklist index 0. The task id goes to TaskDetails as the string extra
                // "task_id".
                HashMap<String, Object> item = tasklist.get(position - 1);
                intent = new Intent(getActivity(), TaskDetails.class);
                intent.putExtra("task_id", item.get("id").toString());
                startActivity(intent);

            }
        });
        pullListView.setonRefreshListener(new RTPullListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh runs on a new thread, which waits two seconds before fetching.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            // Page 1 is always requested with the current filters, so a refresh
                            // discards any pages the footer had appended.
                            ArrayList<HashMap<String, Object>> tasks = TaskDP.getTask(strCate, intType, 1, "", getActivity());
                            // 刷新listview的数据
                            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            // A new adapter is built on this background thread. The list, page and
                            // adapter are swapped together on the UI thread below, so the shown rows
                            // and tasklist stay matched, and LOAD_NEW_INFO arrives after the swap.
                            ListAdaptor adapter = new ListAdaptor();
                            for (int i = 0; i < tasks.size(); i++) {
                                HashMap<String, Object> o = tasks.get(i);
                                View v = inflater.inflate(R.layout.task_list_item, null);
                                TextView tvTitle = (TextView) v.findViewById(R.id.text_task_title);
                                tvTitle.setText(o.get("title").toString());
                                TextView tvBounty = (TextView) v.findViewById(R.id.textView3);
                                tvBounty.setText(o.get("bounty").toString());
                                TextView tvType = (TextView) v.findViewById(R.id.textView5);
                                // A "type_id" of "1" is labelled as a share task; any other value,
                                // such as "2", gets the other-task label.
                                tvType.setText(o.get("type_id").toString().equals("1") ? "分享任务" : "其他任务");
                                adapter.add(v);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tasklist = tasks;
                                    page = 1;
                                    listItemAdapter = adapter;
                                    pullListView.setAdapter(listItemAdapter);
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
            @Override
            public void onClick(View v) {


                moreProgressBar.setVisibility(View.VISIBLE);
                // The user counts as logged out when the FinalDb named by R.string.db_name holds
                // no UserBean row. In that case a dialog is offered instead of loading.
                FinalDb db = FinalDb.create(getActivity(), getResources().getString(R.string.db_name));
                List<UserBean> users = db.findAll(UserBean.class);
                if (users.size() == 0) {
                    new AlertDialog.Builder(getActivity()).setMessage("你还没有登录，是否去登录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens Login only; no page is fetched afterwards, so another
                                    // footer tap is needed.
                                    Intent intent = new Intent(getActivity(), Login.class);
                                    startActivity(intent);

                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();

                } else {
                    // The next page is chosen on the UI thread. Tapping twice quickly asks for
                    // the same page twice, and only the first answer is added. If a page comes
                    // back empty, the counter still advances.
                    int next = page + 1;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);

                                ArrayList<HashMap<String, Object>> tasks = TaskDP.getTask(strCate, intType, next, "", getActivity());
                                // Rows are inflated on the worker thread but handed to the adapter
                                // only inside the UI-thread block.
                                ArrayList<View> rows = new ArrayList<View>();
                                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                for (int i = 0; i < tasks.size(); i++) {
                                    HashMap<String, Object> o = tasks.get(i);
                                    View v = inflater.inflate(R.layout.task_list_item, null);
                                    TextView tvTitle = (TextView) v.findViewById(R.id.text_task_title);
                                    tvTitle.setText(o.get("title").toString());
                                    TextView tvBounty = (TextView) v.findViewById(R.id.textView3);
                                    tvBounty.setText(o.get("bounty").toString());
                                    TextView tvType = (TextView) v.findViewById(R.id.textView5);
                                    tvType.setText(o.get("type_id").toString().equals("1") ? "分享任务" : "其他任务");
                                    rows.add(v);
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // New rows are appended to both tasklist and the adapter, on
                                        // the UI thread, which keeps tasklist.get(position - 1) lined
                                        // up with the displayed rows. A page that does not follow
                                        // the last one shown (a second tap's repeat, or one overtaken
                                        // by a refresh or another tab) is dropped.
                                        if (next == page + 1) {
                                            // For example, with page 2 shown, a tap captures next
                                            // as 3. If a refresh sets page back to 1 before this
                                            // block runs, 3 is not 2 and these rows are thrown
                                            // away.
                                            page = next;
                                            tasklist.addAll(tasks);
                                            for (View v : rows) {
                                                listItemAdapter.add(v);
                                            }
                                        }
                                        // Called whether or not the rows were added.
                                        listItemAdapter.notifyDataSetChanged();
                                    }
                                });
                                //通知handler去更新视图组件
                                myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }// end of run
                    }).start();

                }
            }
        });


    }

    /**
     * Posts to the UI thread, so callers on other threads can use it. It needs the fragment
     * attached, because getActivity() supplies the thread.
     */
    public void setloc(String location) {

        super.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView tv = (TextView) view.findViewById(R.id.loc);
                tv.setText(location);
            }
        });


    }

    /**
     * Shared click handler for the industry button and the three tabs. An exception in any case is
     * caught and printed, and the rest of that case is skipped.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                switch (v.getId()) {
                    case R.id.img_industry: {
                        // Fetches the top-level categories, then the subcategories of the first
                        // one from its "children_task" value; the popup opens with that first
                        // category selected.
                        bigList = IndustryDP.getBigCate(getActivity());
                        smallList = IndustryDP.getCate(bigList.get(0).get("children_task").toString());
                        showPopupWindow();

                    }
                    break;
                    case R.id.tx_all:
                        txAll.setTextColor(getResources().getColor(R.color.header_bg));
                        txNew.setTextColor(getResources().getColor(R.color.light_gray3));
                        txCash.setTextColor(getResources().getColor(R.color.light_gray3));

                        // Empties the shown list before refelashTask replaces it with a fresh page
                        // 1.
                        tasklist.removeAll(tasklist);
                        page = 1;
                        strCate = "";
                        intType = 0;
                        // This fetch runs on the click's thread and rebuilds the shown rows.
                        refelashTask();
                        // Sent after the new adapter is set, so the handler notifies the adapter
                        // that is now shown and ends any refresh state.
                        myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                        break;
                    case R.id.tx_new:
                        txAll.setTextColor(getResources().getColor(R.color.light_gray3));
                        txNew.setTextColor(getResources().getColor(R.color.header_bg));
                        txCash.setTextColor(getResources().getColor(R.color.light_gray3));

                        tasklist.removeAll(tasklist);
                        page = 1;
                        // Only the type changes here; strCate keeps the last chosen category.
                        intType = 1;
                        refelashTask();
                        myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                        break;
                    case R.id.tx_cash:
                        txAll.setTextColor(getResources().getColor(R.color.light_gray3));
                        txNew.setTextColor(getResources().getColor(R.color.light_gray3));
                        txCash.setTextColor(getResources().getColor(R.color.header_bg));

                        tasklist.removeAll(tasklist);
                        page = 1;
                        intType = 3;
                        refelashTask();
                        myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    /**
     * Created with no looper argument, so messages run on the looper of the thread that constructs
     * the fragment.
     */
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {


                case LOAD_NEW_INFO:
                    listItemAdapter.notifyDataSetChanged();
                    pullListView.onRefreshComplete();
                    break;
                case LOAD_MORE_SUCCESS:

                    moreProgressBar.setVisibility(View.GONE);
                    listItemAdapter.notifyDataSetChanged();
                    pullListView.setSelectionfoot();
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Builds the popup once and reuses it until a grid choice sets it to null. Every call rebinds
     * the list and grid adapters to the current bigList and smallList.
     */
    private void showPopupWindow() {
        if (popWindow == null) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService((Context.LAYOUT_INFLATER_SERVICE));
            popView = inflater.inflate(R.layout.industry2, null);
            popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, true);
        }

        // 设置动画效果
        popWindow.setAnimationStyle(android.R.style.Animation);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(R.color.main_bg);
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOutsideTouchable(true);
        // 弹出窗体随软键盘调整大小
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Both sizes are FILL_PARENT, so the popup covers the screen from position 0,0.
        popWindow.showAtLocation(popView, Gravity.NO_GRAVITY, 0, 0);

        hotLayout = (LinearLayout) popView.findViewById(R.id.layout_hot_cate);
        // The hot-category section is hidden and the header is shown. Its back button only
        // dismisses the popup.
        hotLayout.setVisibility(View.GONE);
        layoutCateHeaher = (RelativeLayout) popView.findViewById(R.id.layout_heaher_title);
        tvCateTitle = (TextView) popView.findViewById(R.id.header_title);
        imgCateBack = (ImageView) popView.findViewById(R.id.img_back);
        tvCateTitle.setText("行业选择");
        layoutCateHeaher.setVisibility(View.VISIBLE);
        imgCateBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        listView2 = (ListView) popView.findViewById(R.id.listView1);

        listAdapter = new MyListAdapter(bigList);
        listView2.setAdapter(listAdapter);
        // The first category is highlighted to match smallList, which was filled from bigList
        // index 0.
        listAdapter.setSelectItem(0);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                listAdapter.setSelectItem(position);
                // smallList is refilled in place because gridAdapter holds this same list object;
                // a new list would leave the grid showing the old one.
                smallList.clear();
                smallList.addAll(IndustryDP.getCate(bigList.get(position).get("children_task").toString()));
                listAdapter.notifyDataSetChanged();
                gridAdapter.notifyDataSetChanged();


            }
        });

        gridView = (GridView) popView.findViewById(R.id.gridView1);
        gridAdapter = new SimpleAdapter(getActivity(), smallList,
                R.layout.industry_list_item, new String[]{"name"},
                new int[]{R.id.textView1});
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> item = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                // Picking a subcategory resets to page 1 with its id as strCate and keeps the
                // current type, then reloads. The popup is dropped so the next open builds a new
                // one.
                tasklist.clear();
                page = 1;
                strCate = item.get("id").toString();
                refelashTask();
                popWindow.dismiss();
                popWindow = null;
                Log.e("aaaaaaaaaaa", "" + item.get("id"));
            }

        });
    }


    /**
     * Adapter for the top-level categories. It highlights the row at selectItem, where -1 means
     * none.
     */
    private class MyListAdapter extends BaseAdapter {
        ArrayList<HashMap<String, Object>> alist;

        MyListAdapter(ArrayList<HashMap<String, Object>> list) {
            this.alist = list;

        }

        @Override
        public int getCount() {
            return alist.size();
        }

        @Override
        public Object getItem(int position) {
            return alist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private int selectItem = -1;

        public void setSelectItem(int selectItem) {
            this.selectItem = selectItem;
        }

        private ViewHolder mHolder;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row caches its two text views in its tag, and recycled rows reuse them.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.industry_list_item2, null);
                mHolder = new ViewHolder();
                mHolder.textLine = (TextView) convertView
                        .findViewById(R.id.text_line);

                mHolder.mtagName = (TextView) convertView
                        .findViewById(R.id.text_name_name);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            mHolder.mtagName.setText(alist.get(position).get("name").toString());
            // The selected row gets a blue line and the main background. Every other row gets
            // light gray on both views, which also clears the highlight from recycled rows.
            if (position == selectItem) {
                mHolder.textLine.setBackgroundResource(R.color.button_blue);
                mHolder.mtagName.setBackgroundResource(R.color.main_bg);
            } else {
                mHolder.textLine
                        .setBackgroundResource(R.color.light_gray2);
                mHolder.mtagName
                        .setBackgroundResource(R.color.light_gray2);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView textLine, mtagName;
        }

    }


    /**
     * Fetches the current page with the current filters on the calling thread, builds one row view
     * per task and sets a new adapter. tasklist is replaced by the result, so the list and the
     * adapter match when it returns.
     */
    public void refelashTask() {

        tasklist = TaskDP.getTask(strCate, intType, page, "", getActivity());

        // The list view is looked up again from view before the new adapter is attached.
        pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
        LayoutInflater inflater = (LayoutInflater) super.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listItemAdapter = new ListAdaptor();
        for (int i = 0; i < tasklist.size(); i++) {
            HashMap<String, Object> o = tasklist.get(i);
            View v = inflater.inflate(R.layout.task_list_item, null);
            TextView tvTitle = (TextView) v.findViewById(R.id.text_task_title);
            tvTitle.setText(o.get("title").toString());
            TextView tvBounty = (TextView) v.findViewById(R.id.textView3);
            tvBounty.setText(o.get("bounty").toString());
            TextView tvType = (TextView) v.findViewById(R.id.textView5);

            tvType.setText(o.get("type_id").toString().equals("1") ? "分享任务" : "其他任务");
            listItemAdapter.add(v);
        }


        pullListView.setAdapter(listItemAdapter);


    }


    /**
     * Looks up the list view, then delegates the fetch and bind to refelashTask.
     */
    public void setTaskListView() {

        pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
        refelashTask();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen start to Umeng analytics under its title. onPause reports the end
        // under the same name, so each pair matches.
        MobclickAgent.onPageStart("任务大厅");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("任务大厅");
    }


}
