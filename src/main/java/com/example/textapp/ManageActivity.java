/*
 * Shows a grid of twelve image buttons whose targets depend on the user's permissions. onCreate
 * reads the server address and login token from the application object and registers
 * permission-code-to-destination entries in rightMapList. It then starts a rights lookup and sizes
 * each button, adding it to imgBtnList. When the lookup returns through onPostExecute, granted
 * entries fill the buttons in slot order, and each button is tagged with its Intent. A click
 * either opens the target directly or first runs an async check that reports back to
 * onPostExecute; every target is started for result with SCAN_REQUEST_CODE.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.MyIntent;
import com.example.classes.MyIntentManager;
import com.example.classes.PermissList;
import com.example.gps.Locator;
import com.example.myasynctask.CheckEnterpriseAsyncTask;
import com.example.myasynctask.CheckForbidPersonInfoAsyncTask;
import com.example.myasynctask.GetRightAsyncTaskEx;
import com.example.myasynctask.IActivityAsyncTask;
import com.example.myasynctask.PostResult;
import com.example.qr_codescan.MipcaActivityCapture;
import com.example.qr_codescan.SampleMgeActivityCapture;

import java.util.ArrayList;
import java.util.Map;

 /**
* <p>更多</p>
*/
public class ManageActivity extends Activity implements IActivityAsyncTask{
		 /**
		  * Slots in the order setButtonLayoutParams added them; onPostExecute assigns granted
		  * entries to these by index.
		  */
		 private ArrayList<ImageButton>imgBtnList=new ArrayList<ImageButton>();
		 /**
		  * Equals REQ_RIGHTS, but the two never meet: this one keys onActivityResult, and the REQ_
		  * codes key onPostExecute.
		  */
		 private static final int SCAN_REQUEST_CODE = 1;
		 private ImageButton back; 
		 private static int REQ_RIGHTS=1;
		 private static int REQ_CHECK_ENTERPRISE=5;
		 private static int REQ_CHECK_FORBID_PERSON=4;
		 private int width;
		 private AppData ad;
		 /**
		  * Keyed by permission code; the iteration order of getDatas() decides which button each
		  * granted entry lands on.
		  */
		 private MyIntentManager rightMapList=new MyIntentManager();
		 private ProgressDialog mDialog;
		 private String address="";
		 private String token="";
		 

	     @Override
	     protected void onCreate(Bundle savedInstanceState) {
	             super.onCreate(savedInstanceState);
	             requestWindowFeature(Window.FEATURE_NO_TITLE);
	             setContentView(R.layout.activity_manage);
	             ad = (AppData) getApplication();
	             address=ad.getAddress();
	             token=ad.getLoginUser().getCode();
	 			Log.i("ManageActivity","ManageActivity->onCreate");
	 			// finish() only schedules closing, so the setup below still runs when the token is
	 			// empty.
	 			if(token==null || "".equals(token)){
	 				finish();
	 			}
	 			Locator.instance(getApplicationContext()).startMonitor();
	 			
	 			//权限加入   
	         	//见证取样
		        MyIntent i1=new MyIntent(R.drawable.jzqy,"10260001",new Intent().setClass(ManageActivity.this, ProjectsListActivity.class).putExtra("id", R.drawable.jzqy));
		        rightMapList.add(i1);
	 			
		        //扫描二维码
	 			MyIntent i2=new MyIntent(R.drawable.sys,"10260002",new Intent().setClass(ManageActivity.this, MipcaActivityCapture.class).putExtra("id", R.drawable.sys));
		        rightMapList.add(i2);
	 			//检验工程管理
		        MyIntent i3=new MyIntent(R.drawable.jygcgl,"10260004",new Intent().setClass(ManageActivity.this, DeviceListActivity.class).putExtra("id", R.drawable.jygcgl));
		        rightMapList.add(i3);
		        //现场检查
		        MyIntent i4=new MyIntent(R.drawable.xcjc,"10260005",new Intent().setClass(ManageActivity.this,SceneTaskListActivity.class).putExtra("id", R.drawable.xcjc));
		        rightMapList.add(i4);
	 			//样本管理
		        MyIntent i5=new MyIntent(R.drawable.sygl,"10260006",new Intent().setClass(ManageActivity.this, SampleMgeActivityCapture.class).putExtra("id", R.drawable.sygl));
		        rightMapList.add(i5);
	 			//委托登记
		        MyIntent i6=new MyIntent(R.drawable.wtdj,"10260007",new Intent().setClass(ManageActivity.this, DetectUnitSampleRegTabActivity.class).putExtra("id", R.drawable.wtdj));
		        rightMapList.add(i6);
	 			//见证送样
		        MyIntent i7=new MyIntent(R.drawable.jzsy,"10260008",new Intent().setClass(ManageActivity.this, WitnessSampleMgeTabActivity.class).putExtra("id", R.drawable.jzsy));
		        rightMapList.add(i7);
	 			//见证取样
		        MyIntent i8=new MyIntent(R.drawable.jcbs,"10610001",new Intent().setClass(ManageActivity.this, WitnessSampleWallActivity.class).putExtra("id", R.drawable.jcbs));
		        rightMapList.add(i8);
	 			//见证保数
		        MyIntent i9=new MyIntent(R.drawable.jcbs,"10440080",new Intent().setClass(ManageActivity.this, WitnessSampleWallActivity.class).putExtra("id", R.drawable.jcbs));
		        rightMapList.add(i9);
	 			//地基检测
		        MyIntent i10=new MyIntent(R.drawable.djjc,"10260009",new Intent().setClass(ManageActivity.this, FoundationProjectListActivity.class).putExtra("id", R.drawable.djjc));
		        rightMapList.add(i10);
	 			//渗透封闭
		        MyIntent i11=new MyIntent(R.drawable.stfz,"10240088",new Intent().setClass(ManageActivity.this, LeakProjectListActivity.class).putExtra("id", R.drawable.stfz));
		        rightMapList.add(i11);  
		         //漏点管理
		        MyIntent i12=new MyIntent(R.drawable.stfz,"10240092",new Intent().setClass(ManageActivity.this, LeakMgeTaskListActivity.class).putExtra("id", R.drawable.stfz));
		        rightMapList.add(i12); 
	 			
	 			
	 			mDialog=new ProgressDialog(this);
	 			// Reports back to onPostExecute with REQ_RIGHTS, where the buttons collected below
	 			// are filled.
	 			GetRightAsyncTaskEx getrightEx=new GetRightAsyncTaskEx(this,REQ_RIGHTS,token,address);
	 			getrightEx.execute();			
	 			DisplayMetrics dm = new DisplayMetrics();   
	 			getWindowManager().getDefaultDisplay().getMetrics(dm);   
	 			
	 			back=(ImageButton)findViewById(R.id.img_manageback);
	 			int screenWidth = dm.widthPixels;  
	 			// Three square columns, with six pixels left over for the gaps; for example, a
	 			// 1080-pixel screen gives (1080-6)/3 = 358 pixels per side.
	 			width=(screenWidth-3*2)/3;  
	 			// The arguments after the id are the left, top, right and bottom margins, then the
	 			// side length.
	 			setButtonLayoutParams(R.id.img_i1,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i2,1,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i3,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i4,0,3,0,0,width);
	 			setButtonLayoutParams(R.id.img_i5,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i6,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i7,0,3,0,0,width);
	 			setButtonLayoutParams(R.id.img_i8,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i9,0,0,0,0,width);
	 			setButtonLayoutParams(R.id.img_i10,0,3,0,0,width);
	 			setButtonLayoutParams(R.id.img_i11,0,3,0,0,width);
	 			setButtonLayoutParams(R.id.img_i12,0,3,0,0,width);
	 		
	 		  back.setOnClickListener(new MyListener());
	     }

	     @Override
	     protected void onRestoreInstanceState(Bundle savedInstanceState) {
	     
	 		// Runs after onCreate, so these saved values replace the ones just read from AppData.
	 		address=savedInstanceState.getString("address");
	 		token=savedInstanceState.getString("token");
	         super.onRestoreInstanceState(savedInstanceState);
	     }
	     @Override
	     protected void onSaveInstanceState(Bundle outState) {
	     
	         outState.putString("address",address);
	         outState.putString("token",token);
	         super.onSaveInstanceState(outState);
	     }
	     /**
	      * Besides sizing the button, appends it to imgBtnList, so call order fixes slot order,
	      * and a repeated id would take two slots.
	      */
	     private void setButtonLayoutParams(int imageRid,int left,int top,int right,int bottom,int width){
	    	  
	    	 ImageButton btn=(ImageButton)findViewById(imageRid);
	    	 RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)btn.getLayoutParams();
	    	 params.setMargins(left,top,right,bottom);
	    	 params.height=width;
	    	 params.width=width;
	    	 imgBtnList.add(btn);
	     }
	     //扫描二维码返回
	     @Override
	     protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	         super.onActivityResult(requestCode, resultCode, data);
	         switch (requestCode) {
	         
	         // Every destination launched from this screen uses this request code, so any of them
	         // returning RESULT_OK is read as a scan whose text is in the "result" extra.
	         case SCAN_REQUEST_CODE:
	        	 if(RESULT_OK==resultCode) {
	        		//处理扫描结果（在界面上显示） 
	        		 String uri=data.getExtras().getString("result");
	        		 if(uri.length()>7){
	        		 if("http://".equals(uri.substring(0, 7).toLowerCase()) || uri.toLowerCase().startsWith("https://"))
	        		 { 
	        			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	        			 startActivity(intent);
	        		 }else{
	        			 Toast.makeText(ManageActivity.this, uri, Toast.LENGTH_LONG).show();
	        		 }
	        		 }else{
	        			 Toast.makeText(ManageActivity.this, uri, Toast.LENGTH_LONG).show();
	        		 }
	        	 }break;
	        
	         }
	     }

		@Override
		 public ProgressDialog getProgressDialog() {
			// onCreate already creates the dialog; this only covers a call that arrives while it
			// is null.
			if (mDialog == null) {
	    		mDialog = new ProgressDialog(this);
	    	}
	    	return mDialog;
		}

		@Override
		public void onPostExecute(int reqCode, Object r) {
			
			
			/**
			 * 判断权限
			 */
			if (REQ_RIGHTS==reqCode) {
				@SuppressWarnings("unchecked")
				PostResult<PermissList> data=(PostResult)r;
	    		// A what of 1 marks success; any other value shows the server message, and the
	    		// buttons keep their layout defaults.
	    		if(data.what==1){
	    			int location=0;
	    			for (Map.Entry<String, MyIntent> entry : rightMapList.getDatas().entrySet()) {
	    				String right=entry.getKey();
	    				MyIntent myIntent=entry.getValue();
	    				
	    			    if(data.data.hasRight(right)){	
	    			    	// location advances only for granted entries that still have a free
	    			    	// slot; with three granted codes, slots 0 to 2 are filled, the other
	    			    	// nine stay unset, and entries beyond twelve are dropped.
	    			    	if(location<imgBtnList.size()){
	    			    	imgBtnList.get(location).setImageResource(myIntent.getImageRId());
	    			    	
			    			imgBtnList.get(location).setOnClickListener(new MyListener());
			    			imgBtnList.get(location).setOnTouchListener(imageButtonTouchListener);
			    			// MyListener reads this tag to pick the destination and its pre-check.
			    			imgBtnList.get(location).setTag(myIntent.getGo());
	    			    	location++; 
	    			    	} 		
	    			    }
	    			}
	    		}else{
	    			Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_SHORT).show();
	    		}
			}else if(REQ_CHECK_ENTERPRISE==reqCode){
				@SuppressWarnings("unchecked")
				PostResult<Intent> data=(PostResult)r;
				// Negative blocks the launch; positive shows a warning but still launches; zero
				// launches silently.
				if(data.what<0){
					Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
				}else{
					if(data.what>0){
						Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
						
					}
					startActivityForResult(data.data,SCAN_REQUEST_CODE);
				}
			
			}else if(REQ_CHECK_FORBID_PERSON==reqCode){
				@SuppressWarnings("unchecked")
				PostResult<Intent> data=(PostResult)r;
				// Only a negative result blocks; otherwise the message is not shown and the target
				// opens.
				if(data.what<0){
					Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_LONG).show();
				}else{
					startActivityForResult(data.data,SCAN_REQUEST_CODE);
				}
			
			}
			
		}

		 
		 
		 private View.OnTouchListener imageButtonTouchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {

				// Only press and release change the highlight colour; returning false lets the
				// click still reach MyListener.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:{
						v.setBackgroundColor(getResources().getColor(R.color.imagebtntouch));
					}break;
					case MotionEvent.ACTION_UP:{		
						v.setBackgroundColor(getResources().getColor(R.color.white));				
					}break;
					}
					return false;
				}

		 };
		 private class MyListener implements View.OnClickListener {
				@Override
				public void onClick(View v) {
					// The back button shares this listener but has no Intent tag, so it is checked
					// by id first.
					if(v.getId()==R.id.img_manageback){  
						finish();
					}else{
						// Resets shared state in the application object before any target opens.
						ad.compareCode="";
						AppData.TabIndex=0;
						// The "id" extra is the drawable used when the entry was registered, so
						// dispatch goes by image; entries that share an image, such as i11 and
						// i12, take the same branch.
						Intent intent=(Intent)v.getTag();
						
						// Sample management and commission registration must pass the enterprise
						// check first; the result comes back to onPostExecute with REQ_CHECK_ENTERPRISE.
						if(intent.getIntExtra("id", 0)==R.drawable.sygl||intent.getIntExtra("id", 0)==R.drawable.wtdj ){
							 CheckEnterpriseAsyncTask task=new CheckEnterpriseAsyncTask(ManageActivity.this,REQ_CHECK_ENTERPRISE,token,address,intent);
				    		 task.execute();	
						}else if(intent.getIntExtra("id", 0)==R.drawable.xcjc ){
							//现场检查
							CheckForbidPersonInfoAsyncTask task=new CheckForbidPersonInfoAsyncTask(ManageActivity.this,REQ_CHECK_FORBID_PERSON,token,address,intent);
				    		 task.execute();		
						}else{
							// Targets without a pre-check open at once, with the same request code
							// as the checked paths.
							startActivityForResult(intent,SCAN_REQUEST_CODE);
						}
					
						
					}
				}
			}

	     
	}
