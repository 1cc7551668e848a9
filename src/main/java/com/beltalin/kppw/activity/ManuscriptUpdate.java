/*
 * Lets the user fill three image slots from the camera or the gallery, uploads each picked file
 * and submits the uploaded values for one task. A tap on a slot stores its number in photoSlot and
 * opens a popup with camera, album and cancel choices. The chosen picker returns through
 * onActivityResult, which shows the local image and starts HireDP.fileUpload, whose callback
 * writes the returned value into strPath1, strPath2 or strPath3. submitManuscript joins those
 * values and passes them to ManuscriptDP.updateWinBid with the task id from the launching intent.
 * photoSlot and photoSaveName are the state shared between the click, the picker and the result,
 * and both are kept across recreation.
 */
package com.beltalin.kppw.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.kppw.R;
import com.beltalin.kppw.dataprocess.HireDP;
import com.beltalin.kppw.dataprocess.HireDP.Callback;
import com.beltalin.kppw.dataprocess.ManuscriptDP;
import com.beltalin.kppw.dataprocess.TestData;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Screen for attaching up to three screenshots to a task and submitting them; each slot is empty
 * until its upload callback fills it with the returned value.
 */
public class ManuscriptUpdate extends Activity {
	TextView textTitle;
	ImageView imgBack;
	EditText editManuDesc;
	ImageView imgAdd1;
	ImageView imgAdd2;
	ImageView imgAdd3;
	/**
	 * Read from the "task_id" intent extra and passed unchanged to ManuscriptDP.updateWinBid on
	 * submit.
	 */
	String strTaskId;
	/**
	 * Built by string concatenation, so a missing "task_id" extra gives "status_null" rather than
	 * null.
	 */
	String status_id;
	String pull_id;
	String task_id;
	/**
	 * A null slot value means either nothing was picked or the upload for that slot has not called
	 * back yet.
	 */
	String strPath1;
	String strPath2;
	String strPath3;
	Button btnManuSubmit;
	/**
	 * File name the camera writes to; the PHOTOTAKE result rebuilds the path from it, so it must
	 * still hold the same name when the result arrives.
	 */
	private String photoSaveName;
	/**
	 * Ends with "/", so appending photoSaveName directly forms a full file path.
	 */
	private String photoSavePath;
	private PopupWindow popWindow;
	private LayoutInflater layoutInflater;
	private LinearLayout cancel;
	private TextView photograph;
	private TextView albums;
    /**
     * Holds 1, 2 or 3 once a slot is tapped; while it is still 0, no slot branch in
     * onActivityResult matches and the picked image is dropped.
     */
    private int photoSlot;
    /**
     * PHOTOZOOM is the request code for the gallery pick and PHOTOTAKE for the camera;
     * onActivityResult switches on these values.
     */
    public static final int PHOTOZOOM = 0; // 相册
    public static final int PHOTOTAKE = 1;  
    public static final int IMAGE_COMPLETE = 2; // 结果
    public static final int CROPREQCODE = 3;  
    /**
     * Local file path of the most recent pick or capture, shown in the slot and handed to the
     * upload.
     */
    private String path;
  
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manuscript_add);
        strTaskId=getIntent().getStringExtra("task_id");
        status_id="status_"+strTaskId;
        // ViewInit runs before the restore below, so a saved photoSaveName replaces the fresh one
        // ViewInit generates.
        ViewInit();
        // A capture or pick that was under way when the screen was recreated still fills its slot.
        if (savedInstanceState != null) {
            photoSlot = savedInstanceState.getInt("photoSlot");
            photoSaveName = savedInstanceState.getString("photoSaveName");
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera or gallery app can cause this activity to be destroyed while it is in front;
        // without these two values the result would land in slot 0 and look for a differently
        // named file.
        outState.putInt("photoSlot", photoSlot);
        outState.putString("photoSaveName", photoSaveName);
    }
    private void ViewInit(){
    	imgBack=(ImageView)findViewById(R.id.img_back);
    	textTitle=(TextView)findViewById(R.id.header_title);
    	editManuDesc=(EditText)findViewById(R.id.edit_manu_desc);
    	btnManuSubmit=(Button)findViewById(R.id.btn_manu_submit);
    	imgAdd1=(ImageView)findViewById(R.id.img_manuAdd_1);
    	imgAdd2=(ImageView)findViewById(R.id.img_manuAdd_2);
    	imgAdd3=(ImageView)findViewById(R.id.img_manuAdd_3);
    	textTitle.setText("任务截图上传");
    	imgBack.setOnClickListener(listener);
    	imgAdd1.setOnClickListener(listener);
    	imgAdd2.setOnClickListener(listener);
    	imgAdd3.setOnClickListener(listener); 
    	btnManuSubmit.setOnClickListener(listener);
        // 获取系统服务  
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        
    	// The folder is created up front because the camera is told to write straight into it; the
    	// result of mkdirs is not checked.
    	File file = new File(Environment.getExternalStorageDirectory(),  
                "kppw/cache/");  
        if (!file.exists()) {  
            file.mkdirs();  
        }  
        photoSavePath = Environment.getExternalStorageDirectory()  
                + "/kppw/cache/";  
        // Only an initial value: each camera tap replaces it with a new timestamp name, so
        // successive photos do not overwrite one another.
        photoSaveName = System.currentTimeMillis() + ".png";  
    	  
    }
    /**
     * Each image slot records its number in photoSlot before opening the picker, so onActivityResult
     * knows which slot the result belongs to.
     */
    OnClickListener listener=new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.img_back:
				finish();
				break;
			case R.id.img_manuAdd_1:
				photoSlot=1;
				showPopupWindow(imgAdd1);
				break;
			case R.id.img_manuAdd_2:
				photoSlot=2;
				showPopupWindow(imgAdd2);
				break;
			case R.id.img_manuAdd_3:
				photoSlot=3;
				showPopupWindow(imgAdd3);
				break;
			case R.id.btn_manu_submit:
				submitManuscript();
			}

		} 		
    };


    /**
     * Values are joined with "_" after slots 1 and 2 and nothing after slot 3: a, b, c gives
     * "a_b_c", a and c gives "a_c", a alone gives "a_". Submission goes ahead only when slot 1
     * holds a value longer than five characters; otherwise, including while slot 1's upload has
     * not yet called back, a toast is shown instead.
     */
    protected void submitManuscript() {
    	String paths="";
    	if (strPath1!=null)
    	{
    		paths+=strPath1+"_";
    	}
    	if (strPath2!=null)
    	{
    		paths+=strPath2+"_";
    	}
    	if (strPath3!=null)
    	{
    		paths+=strPath3;
    	}
    	Log.i("aaa", paths);
    	if(strPath1!=null && strPath1.length()>5){
    		ManuscriptDP.updateWinBid("任务截图", strTaskId, paths, this);	
    	}
    	else{
    		Toast.makeText(this, "必须要有图片后，才能提交成功", Toast.LENGTH_SHORT).show();
    	}
	}

//    弹出框
	private void showPopupWindow(View parent){
		// The popup is inflated once and reused for all three slots; its buttons need no slot of
		// their own because photoSlot is set before it is shown.
		if (popWindow == null) {
			layoutInflater=LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.pop_select_photo,null);
			popWindow= new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// The non-null background lets the outside-touch setting above dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The parent view only supplies the window to attach to; the popup fills the screen and is
		// centred regardless of which slot was tapped.
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
		public void initPop(View view){
			photograph= (TextView) view.findViewById(R.id.photograph);
			albums =  (TextView) view.findViewById(R.id.albums);
			cancel=  (LinearLayout) view.findViewById(R.id.cancel);
			photograph.setOnClickListener(new OnClickListener() {
					
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					photoSaveName = String.valueOf(System  
		                    .currentTimeMillis())+".png";  
		           //拍照  
		            Intent openCameraIntent = new Intent(  
		                    MediaStore.ACTION_IMAGE_CAPTURE);  
		            // EXTRA_OUTPUT makes the camera write the full image to this file instead of
		            // returning it in the result intent, which is why the PHOTOTAKE branch ignores
		            // data and reads the file.
		            Uri imageUri = Uri.fromFile(new File(photoSavePath,  
		                    photoSaveName));  
		            openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);  
		            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
		            startActivityForResult(openCameraIntent,PHOTOTAKE); 
				}
			});
			albums.setOnClickListener(new OnClickListener() {
				
				@SuppressLint("InlinedApi")
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
		            //选图  
		            Intent openAlbumIntent = new Intent(  
                    Intent.ACTION_GET_CONTENT);  
		            // The gallery hands back a content URI in data.getData(), which the PHOTOZOOM
		            // branch turns into a file path.
		            openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
		            startActivityForResult(openAlbumIntent, PHOTOZOOM);   
				    
					}
			});
			cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
					
				}
			});
			
				
	}
		/**
		 * Non-OK results, such as a cancelled picker, are ignored entirely. Each branch first
		 * shows the local file in the slot and empties the slot path, then starts an upload whose
		 * callback sets the slot path to the returned message.
		 */
		@Override 
	    protected void onActivityResult(int requestCode, int resultCode,  
	            Intent data) {   
	                    if (resultCode == RESULT_OK) {  
	                     switch (requestCode) {  
	                  case PHOTOZOOM:  
	                    if (data != null) {  
	                    // 得到图片的全路径  
	                     path = TestData.getPhotoPathFromContentUri(this, data.getData()); 
	                     Log.i("aaa",path);
		                     if(photoSlot==1){
		                       // Clearing the slot first means its earlier uploaded value cannot
		                       // be submitted alongside the newly shown picture.
		                       strPath1=null;
		                     	imgAdd1.setImageBitmap(getLoacalBitmap(path));
		                       HireDP.fileUpload(path, this, new Callback() {
								
								@Override
								public void callback(String msg) {
									strPath1=msg;	
								}
		                    	   
		                       });
		                     }
		                     else if(photoSlot==2){
	                     		strPath2=null;
		                     	imgAdd2.setImageBitmap(getLoacalBitmap(path));	
		                     	HireDP.fileUpload(path, this, new Callback() {
								
								@Override
								public void callback(String msg) {
									strPath2=msg;	
								}
		                    	   
		                       });
		                     }
		                     else if(photoSlot==3){
		                     	strPath3=null;
		                     	imgAdd3.setImageBitmap(getLoacalBitmap(path));	
		                     	HireDP.fileUpload(path, this, new Callback() {
								
								@Override
								public void callback(String msg) {
									strPath3=msg;	
								}
		                    	   
		                       });
		                     }
	                    } else {
	                     // Returns before super.onActivityResult is reached, as a non-OK result
	                     // also does.
	                     return;
	                    }
	                     break; 
	                     case PHOTOTAKE:  
	                    	  // Relies on photoSaveName being the same as when the camera was
	                    	  // launched, which the saved instance state preserves.
	                    	  path = photoSavePath + photoSaveName;  
	                          Log.i("aaa",path);
			                     if(photoSlot==1){
			                       strPath1=null;
			                     	imgAdd1.setImageBitmap(getLoacalBitmap(path));
			                       HireDP.fileUpload(path, this, new Callback() {
									
									@Override
									public void callback(String msg) {
										strPath1=msg;	
									}
			                    	   
			                       });
			                     }
			                     else if(photoSlot==2){
		                     		strPath2=null;
			                     	imgAdd2.setImageBitmap(getLoacalBitmap(path));	
			                     	HireDP.fileUpload(path, this, new Callback() {
									
									@Override
									public void callback(String msg) {
										strPath2=msg;	
									}
			                    	   
			                       });
			                     }
			                     else if(photoSlot==3){
			                     	strPath3=null;
			                     	imgAdd3.setImageBitmap(getLoacalBitmap(path));	
			                     	HireDP.fileUpload(path, this, new Callback() {
									
									@Override
									public void callback(String msg) {
										strPath3=msg;	
									}
			                    	   
			                       });
			                     }
	                     break;  
	                     
	                  // Unlike the two branches above, this one takes the "path" extra as the slot
	                  // value directly and starts no upload; it expects data to be non-null.
	                  case IMAGE_COMPLETE: 
	                	  if(photoSlot==1){
	                		  strPath1=data.getStringExtra("path");
	                      	imgAdd1.setImageBitmap(getLoacalBitmap(strPath1));
	                      }
	                      else if(photoSlot==2){
		                     strPath2=data.getStringExtra("path");
		                     imgAdd2.setImageBitmap(getLoacalBitmap(strPath2));	
		                   }
		                   else if(photoSlot==3){
		                     strPath3=data.getStringExtra("path");
		                   	imgAdd3.setImageBitmap(getLoacalBitmap(strPath3));	
		                   }
	                     break;  
	                    }  
	                    super.onActivityResult(requestCode, resultCode, data);
	               }

	              } 
			/**
			 * Returns null when the file cannot be opened or read; try-with-resources closes the
			 * stream on both paths.
			 */
			public static Bitmap getLoacalBitmap(String url) {
		        try (FileInputStream fis = new FileInputStream(url)) {
		             return BitmapFactory.decodeStream(fis);  //把流转化为Bitmap图片

		            } catch (IOException e) {
		             e.printStackTrace();
		             return null;
		            }
		      }
			/**
			 * PNG is lossless, so the quality argument of 100 has no effect; the whole encoded
			 * image is held in memory.
			 */
			public byte[] bitmap2Bytes(Bitmap bm) {  
			    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			    bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
			    return baos.toByteArray();  
			} 
			
			@Override
			public void onResume() {
				super.onResume();
				// The same page name is passed to onPageEnd in onPause, so the two calls bracket
				// one visit.
				MobclickAgent.onPageStart("投稿"); //统计页面
				MobclickAgent.onResume(this);          //统计时长
			}
			@Override
			public void onPause() {
				super.onPause();
				MobclickAgent.onPageEnd("投稿"); 
				MobclickAgent.onPause(this);
			}
}
