/*
 * Shows a service order's work description and up to three work attachment images inside a
 * fragment. onCreateView inflates the layout, reads the "id" extra from the host activity's
 * intent, binds the views, sets isInit and calls LazyLoad. LazyLoad proceeds only when isInit is
 * set and the inherited isVisible flag is true. It fetches a string map through
 * HireDP.employWorkDetail, sets the description and calls getAttachment. getAttachment reads the
 * "work_att" JSON array and loads the entries' urls into img1 to img3 with Glide, hiding the views
 * it does not need.
 */
package com.beltalin.kppw.activity;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beltalin.kppw.R;
import com.beltalin.kppw.control.LazyFragment;
import com.beltalin.kppw.dataprocess.HireDP;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class OrderServiceDetailWork extends LazyFragment{
    View view;
    TextView tvContent;
    ImageView img1;
    ImageView img2;
    ImageView img3;
    /**
     * Id from the host activity's intent extra "id", passed to HireDP; it is null if the extra is
     * absent.
     */
    String strId;
    /**
     * Assigned in LazyLoad before getAttachment reads it; getAttachment must not run earlier.
     */
    Map<String,String> resMap;

    /**
     * True only between view creation and the first completed load; it guards against using
     * unbound views and against loading twice.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        view=inflater.inflate(R.layout.order_service_detail_work,container,false);
        strId = getActivity().getIntent().getStringExtra("id");
        initView();
        // Set before the LazyLoad call so an already visible fragment loads right away; otherwise
        // a later LazyLoad call made while visible does the load.
        isInit = true;
        LazyLoad(); //数据的加载

        return view;
    }

    /**
     * Depends on view already being inflated, since every lookup goes through it.
     */
    private void initView() {
        tvContent = (TextView)view.findViewById(R.id.tv_content);

        img1=(ImageView)view.findViewById(R.id.imageView2);
        img2=(ImageView)view.findViewById(R.id.imageView3);
        img3=(ImageView)view.findViewById(R.id.imageView4);
    }

    /**
     * "[]" is compared as a raw string to skip parsing an empty list; otherwise the array length
     * picks the views to fill. For example, one entry fills img1 and hides img2 and img3. A
     * missing "work_att" key makes get return null, and the equals call then throws.
     */
    private void getAttachment() {
        if (!resMap.get("work_att").equals("[]")){

            try {
                // Bad JSON throws JSONException, caught below, which leaves all three image views
                // visible without images.
                JSONArray jsonArray = new JSONArray(resMap.get("work_att"));
                if (jsonArray.length()==1){
                    img2.setVisibility(View.GONE);
                    img3.setVisibility(View.GONE);

                    // get throws JSONException if an entry lacks "type" or "url", which aborts the
                    // remaining entries.
                    JSONObject json1 = jsonArray.optJSONObject(0);

                    if (json1.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Log.e("url",json1.get("url").toString());
                        // R.drawable.erha is shown while loading and when the url cannot be
                        // loaded.
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }else{
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }
                }

                if (jsonArray.length()==2){
                    img3.setVisibility(View.GONE);

                    JSONObject json1 = jsonArray.optJSONObject(0);

                    if (json1.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }else{
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }

                    JSONObject json2 = jsonArray.optJSONObject(1);

                    if (json2.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Glide.with(getActivity()).load(json2.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img2);
                    }else{
                        Glide.with(getActivity()).load(json2.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img2);
                    }

                }

                // All three views stay visible here. An array longer than three matches no branch
                // and loads nothing.
                if (jsonArray.length()==3){
                    JSONObject json1 = jsonArray.optJSONObject(0);

                    if (json1.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }else{
                        Glide.with(getActivity()).load(json1.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img1);
                    }

                    JSONObject json2 = jsonArray.optJSONObject(1);

                    if (json2.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Glide.with(getActivity()).load(json2.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img2);
                    }else{
                        Glide.with(getActivity()).load(json2.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img2);
                    }

                    JSONObject json3 = jsonArray.optJSONObject(2);

                    if (json3.get("type").equals("jpg")||json1.get("type").equals("png")||json1.get("type").equals("bmp")){
                        Glide.with(getActivity()).load(json3.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img3);
                    }else{
                        Glide.with(getActivity()).load(json3.get("url").toString()).placeholder(R.drawable.erha).error(R.drawable.erha).into(img3);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else{
            // No work attachments, so all three image views are removed from the layout.
            img1.setVisibility(View.GONE);
            img2.setVisibility(View.GONE);
            img3.setVisibility(View.GONE);
        }
    }

    @Override
    public void LazyLoad() {
        // isVisible is inherited from LazyFragment; loading needs both bound views and visibility.
        if (!isInit || !isVisible)//这里的isInit就是判断view是否初始化完成
        {
            return;
        }

        // Keys used from this map are "desc" and "work_att".
        resMap = HireDP.employWorkDetail(strId,getActivity());

        // Renders the description's HTML markup as styled text.
        tvContent.setText(Html.fromHtml(resMap.get("desc")));

        getAttachment();

        // Prevents further loads until onCreateView runs again and sets the flag.
        isInit = false;
        Log.i("haha", "load data" );
    }
}
