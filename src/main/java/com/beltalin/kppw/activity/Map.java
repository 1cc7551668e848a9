/*
 * Shows an AMap 2D map on which the user picks places by tapping markers, then returns the picks
 * to the caller. Marker data comes from the asset loc.txt, whose lines hold a name, a code, a
 * latitude and a longitude separated by single spaces; load parses it off the UI thread and hands
 * the result to ms and ids. After each camera move, addMarker replaces the shown markers with the
 * ones inside a scale-dependent radius of the screen centre. Taps toggle a name in cur and its
 * code in id, and the OK button returns both, joined, with result code 200.
 */
package com.beltalin.kppw.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.district.DistrictItem;
import com.amap.api.services.district.DistrictResult;
import com.amap.api.services.district.DistrictSearch;
import com.amap.api.services.district.DistrictSearch.OnDistrictSearchListener;
import com.amap.api.services.district.DistrictSearchQuery;
import com.beltalin.kppw.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Map extends Activity implements OnDistrictSearchListener,OnMarkerClickListener{
	MapView mapView;
	TextView tv;
	AMap aMap;
	boolean flag;
	/**
	 * Half the screen width and height in pixels, that is the screen centre that addMarker
	 * projects to a map position.
	 */
	int w,h;
	
	/**
	 * load() reads the file on a background thread; ms and ids are filled and read on the UI thread.
	 */
	ArrayList<MarkerOptions> ms=new ArrayList<MarkerOptions>();
	/**
	 * cur holds the selected marker titles in tap order and id the matching codes; onMarkerClick
	 * adds and removes from both together.
	 */
	ArrayList<String> cur=new ArrayList<String>();
	ArrayList<String> id=new ArrayList<String>();
	
	/**
	 * Maps a place name to its code; a repeated name keeps only the last code put.
	 */
	HashMap<String,String> ids=new HashMap<String,String>();
	
	/**
	 * Lines in the same "name code lat lon" form that load parses, collected by onDistrictSearched
	 * and written out by appendFile.
	 */
	ArrayList<String> data=new ArrayList<String>();
	
	// The markers addMarker put on the map, which clearMarkers removes again.
	ArrayList<Marker> shown=new ArrayList<Marker>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();   
		w= dm.widthPixels/2;   
		h= dm.heightPixels/2;   
		// Starting the read before the map exists is harmless: the UI runnable that load posts
		// cannot run until onCreate has returned and aMap is assigned.
		this.load();
		super.setContentView(R.layout.map);
		mapView = (MapView) super.findViewById(R.id.map);  
		tv = (TextView) super.findViewById(R.id.cur);  
		((TextView) findViewById(R.id.header_title)).setText("选择城市");
		TextView ok = ((TextView) findViewById(R.id.ok));
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent in=new Intent() ;
				in.putExtra("arg", tv.getText().toString());
				String t="";
				for(String str:id){
					t+=str+"_";
				}
				// The "ids" extra carries the selected codes joined into t.
				in.putExtra("ids", t);
				// The back button also returns 200 but with no extras, so a caller tells the two
				// apart only by checking for "arg" and "ids".
				setResult(200, in);
				finish();
				
			}});
		ImageView imgBack = ((ImageView) findViewById(R.id.img_back));
		imgBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(android.view.View arg0) {
				Intent in=new Intent() ;   
				setResult(200, in);
				finish();
			}});
		// MapView must be given the activity lifecycle calls; this one and onDestroy forward them.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		aMap.setTrafficEnabled(false); // 关闭实时交通状况
		aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 标准地图模式
		aMap.setOnMarkerClickListener(this);
		MyLocationStyle myLocationStyle = new MyLocationStyle(); 
		aMap.setMyLocationStyle(myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW));
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层
		aMap.setOnCameraChangeListener(new OnCameraChangeListener(){
			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
			@Override
			public void onCameraChangeFinish(CameraPosition arg0) {
				addMarker();
			}});
	}
	
	
	/**
	 * The query runs asynchronously and its result arrives in onDistrictSearched on this same
	 * activity.
	 */
	private void search(String poi) 
	{
		DistrictSearch search = new DistrictSearch(this);
		search.setOnDistrictSearchListener(this);
		DistrictSearchQuery query = new DistrictSearchQuery();
		query.setKeywords(poi);
		search.setQuery(query);
		search.searchDistrictAsyn();
	}

	@Override
	public void onDistrictSearched(DistrictResult result) {
		if (result == null) {
			return;
		}
		// Each sub-district at province, city or district level becomes a marker, a
		// name-to-citycode entry and a data line that uses the adcode for provinces and the
		// citycode for the rest. Province and city names are then searched again, so each answer
		// starts searches one level further down.
		if (result.getAMapException().getErrorCode() == AMapException.CODE_AMAP_SUCCESS) {
			List<DistrictItem> district = result.getDistrict();
			
			for(int i=0;i<district.size();i++){
				DistrictItem districtItem=district.get(i);
				List<DistrictItem> d=districtItem.getSubDistrict();
				for(int j=0;j<d.size();j++){
					DistrictItem d1=d.get(j);
					if("province".equals(d1.getLevel()) || "city".equals(d1.getLevel()) || "district".equals(d1.getLevel())){
						MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).position(new LatLng(d1.getCenter().getLatitude(),d1.getCenter().getLongitude())).draggable(false).title(d1.getName());
						ms.add(markerOption);
						ids.put(d1.getName(), d1.getCitycode());
						data.add(d1.getName()+" "+("province".equals(d1.getLevel())?d1.getAdcode():d1.getCitycode())+" "+d1.getCenter().getLatitude()+" "+d1.getCenter().getLongitude());
					}
				}
			}
			for(int i=0;i<district.size();i++){
				DistrictItem districtItem=district.get(i);
				List<DistrictItem> d=districtItem.getSubDistrict();
				for(int j=0;j<d.size();j++){
					DistrictItem d1=d.get(j);
					if("province".equals(d1.getLevel())){
						search(d1.getName());
					}else if("city".equals(d1.getLevel())){
						search(d1.getName());
					}
				}
			}
		}
	}
	private void load(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try{
					final ArrayList<MarkerOptions> read=new ArrayList<MarkerOptions>();
					final HashMap<String,String> codes=new HashMap<String,String>();
					InputStreamReader reader=new InputStreamReader(getAssets().open("loc.txt"));
					BufferedReader br=new BufferedReader(reader);
					String val;
					while((val=br.readLine())!=null){
						String[] str=val.split(" ");
						// A line with fewer than four fields or a non-numeric coordinate throws,
						// which ends the whole read in the catch below before anything is posted
						// to the UI thread.
						MarkerOptions markerOption = new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)).position(new LatLng(Float.parseFloat(str[2]),Float.parseFloat(str[3]))).draggable(false).title(str[0]);
						read.add(markerOption);
						codes.put(str[0], str[1]);
					}
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							ms.addAll(read);
							ids.putAll(codes);
							addMarker();
						}});
					reader.close();
				}catch(Exception e){
					e.printStackTrace();
				}
			}}).start();
	}
	/**
	 * Replaces the file with one CRLF-terminated line per data entry, in the format load reads
	 * back.
	 */
	private void appendFile(){
		try{
			File f=new File("mnt/shared/Other/loc.txt");
			if(f.exists()){
				f.delete();
			}
			f.createNewFile();
			FileOutputStream fos=new FileOutputStream(f);
			OutputStreamWriter bos=new OutputStreamWriter(fos);
			for (int i = 0; i < data.size(); i++) {
				bos.write(data.get(i)+"\r\n");
			}
			bos.flush();
			bos.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		String n=marker.getTitle();
		// Tapping a marker toggles it: selecting A then B shows "A,B,", and tapping A again leaves
		// "B,".
		if(cur.contains(n)){
			cur.remove(n);
			id.remove(ids.get(marker.getTitle()));
		}else{
			cur.add(n);
			id.add(ids.get(marker.getTitle()));
		}
		String t="";
		for(String str:cur){
			t+=str+",";
		}
		tv.setText(t);
		// Returning true consumes the tap, so the map's default marker behaviour does not run.
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
	
	private void addMarker(){
		clearMarkers();
		int d=0;
		// The radius in kilometres is 100 when the map's scale per pixel is at most 150, and 150
		// when zoomed further out.
		if(aMap.getScalePerPixel()<=150){
			d=100;
		}else{
			d=150;
		}
		LatLng a=aMap.getProjection().fromScreenLocation(new Point(w,h));
		for (int i = 0; i < ms.size(); i++) {
			MarkerOptions markerOption=ms.get(i);
			LatLng b=markerOption.getPosition();
			// Markers exactly on the radius are left off because the comparison is strict.
			if(getDistance(a,b)<d){
				shown.add(aMap.addMarker(markerOption));
			}
		}
	}
	private void clearMarkers(){
		for(int i=0;i<shown.size();i++){
			Marker marker=shown.get(i);
			marker.remove();
		}
		shown.clear();
		aMap.invalidate();
	}
	/**
	 * Great-circle distance in kilometres by the spherical law of cosines; two points one degree
	 * of latitude apart on one meridian give acos(cos 1°) = 0.01745 rad, times 6371, about 111.2
	 * km.
	 */
	public double getDistance(LatLng a,LatLng b){
		double EARTH_RADIUS = 6371.0;//km 地球半径 平均值，千米
		double radLon1 = (Math.PI / 180)*a.longitude;
		double radLon2 = (Math.PI / 180)*b.longitude;
		double radLat1 = (Math.PI / 180)*a.latitude;
		double radLat2 = (Math.PI / 180)*b.latitude;
		return Math.acos(Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(radLon2 - radLon1))* EARTH_RADIUS;
	}
	
}
