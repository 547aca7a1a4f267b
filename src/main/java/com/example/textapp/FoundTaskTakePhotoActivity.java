/*
 * Shows the photos stored for one found task, takes new geotagged photos, uploads them, resends or
 * deletes unsent ones, and submits the task as complete. onCreate resolves the token and server
 * addresses, reads the task from the launching intent and calls getData. getData starts a
 * background thread that reports to handler, and handler fills the grid with the stored images
 * plus a take-photo placeholder tile. A camera result is written to the local database first and
 * then passed to UploadImage, whose callback calls getData again to refresh the grid. One shared
 * ProgressDialog is shown by each request, and handler cancels it on every message it receives.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTask;
import com.example.classes.GvImageInfo;
import com.example.classes.GvPictureAdapter;
import com.example.classes.MyFunction;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.FoundCompletedPictureThread;
import com.example.myThread.GetFoundImageInfoThread;
import com.example.myThread.UpLoadPictrueTask;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;
import com.example.sqliteDb.ImageInfoManager;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

public class FoundTaskTakePhotoActivity extends Activity implements Thread.UncaughtExceptionHandler {
	private ProgressDialog mDialog;
	private String token;
	private String address="";
	private String pictrueAddress ="";

	private TextView headTitle;
	private ImageButton imageback;

	// 所有浏览图片适配器;
	private GvImageInfo gvImageInfo;
	/**
	 * Intent extra key under which the caller supplies the FoundTask; the same key is reused for
	 * saved instance state.
	 */
	public static final String FOUNDTASKKEY = "FoundTaskKey";
	private FoundTask Task;

	/**
	 * Sequence number given to the placeholder tile that AddTakePhotoImage appends to every loaded
	 * list.
	 */
	private final static int RESULT_CAPTURE_IMAGE = 750;
	private TextView picTitle;

	private ImageButton btResend;
	private ImageButton btDelete;
	private ImageButton btEnd;

	private TextView tv_PileNum;
    private TextView tv_DetectContent ;
    private TextView tv_DetectMethod ;
    private TextView tv_DocNum ;
    
	private AppData app;
	private DataBase db;
	/**
	 * The process default handler that was in place before onCreate installed this activity;
	 * uncaughtException chains to it and onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foundtask_pictures);

		// This activity becomes the process-wide default handler, so an uncaught exception on any
		// thread is logged by uncaughtException and handed on to the handler it replaced.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		Log.i("FoundTaskTakePhotoActivity", "FoundTaskTakePhotoActivity->onCreate");

		app = (AppData)this.getApplication();

		// When the stored user has a null or empty token, the logged-in user's code is used
		// instead; the two addresses below fall back to AppData in the same way.
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		if(token==null || "".equals(token)){
			token = app.getLoginUser().getCode();
		}

		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if(address==null || "".equals(address)){
			address = app.getAddress();
		}
		//读取图片发布服务器地址
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getPicAddress();
		if(pictrueAddress==null || "".equals(pictrueAddress)){
			pictrueAddress = app.getPictrueAddress();
		}

		db = DataBase.getInstance(getApplicationContext());

		Intent in = getIntent();
		// The launching intent must carry a FoundTask under FOUNDTASKKEY, because getExtras is
		// used without a null check and Task is used unchecked everywhere after this.
		Task = (FoundTask) in.getExtras().getSerializable(
				FOUNDTASKKEY);

		gvImageInfo = new GvImageInfo(Task.getType());

		imageback = (ImageButton) findViewById(R.id.btn_foundtaskPiclistback);
		imageback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		headTitle = (TextView) findViewById(R.id.foundtaskPiclisttitle);
		headTitle.setText(getResources().getText(R.string.foundTaskTitle));

		tv_PileNum = (TextView) findViewById(R.id.tv_PileNum);
		tv_PileNum.setText("桩号：" + Task.getPileNum());
		tv_DetectContent = (TextView) findViewById(R.id.tv_DetectContent);
		tv_DetectContent.setText("检测内容：" + Task.getDetectionContent());
		tv_DetectMethod = (TextView) findViewById(R.id.tv_DetectMethod);
		tv_DetectMethod.setText("检测方法：" + Task.getDetectionMethod());
		tv_DocNum = (TextView) findViewById(R.id.tv_DocNum);
		tv_DocNum.setText("检测流水号：" + Task.getDocumentNum());
		
		picTitle = (TextView) findViewById(R.id.foundtaskPicTitle);
		picTitle.setText(Task.getTitle());

		gvImageInfo.setGridView((GridView) findViewById(R.id.gvfoundPic));

		
		btResend = (ImageButton) findViewById(R.id.bt_resend);
		// Each button gets its own listener instance, and the listener dispatches on the clicked
		// view's id.
		btResend.setOnClickListener(new ButtonClickListener());
		btDelete = (ImageButton) findViewById(R.id.bt_delete);
		btDelete.setOnClickListener(new ButtonClickListener());
		btEnd = (ImageButton) findViewById(R.id.bt_end);
		btEnd.setOnClickListener(new ButtonClickListener());
		
		getData();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so these saved values replace the ones onCreate resolved.
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		Task = savedInstanceState.getParcelable(FOUNDTASKKEY);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable(FOUNDTASKKEY, Task);
		super.onSaveInstanceState(outState);
	}

	// 获取服务器基础数据
	private void getData() {
		// Only one dialog is ever created. It is shown only if it is not already showing and the
		// activity is not finishing, so overlapping refreshes reuse the same dialog.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// The image list is loaded from the local database for this task's guid and type. The
		// result reaches handler as what 1 on the main thread.
		new Thread(new GetFoundImageInfoThread(db, Task.getGuid(), Task.getType(),
				handler)).start();
	}

	// 增加默认拍照图片
	private void AddTakePhotoImage(ArrayList<ImageInfo> images,String materialType, int reqCode) {
		ImageInfo data = new ImageInfo();
		data.setMaterialType(materialType);
		data.setSequence(reqCode);
		data.setFlag(1);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.takephoto);
		data.setThumbnail(bitmap);
		images.add(data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any request that returns RESULT_OK is treated as a finished capture, because requestCode
		// is not checked. A cancelled capture does nothing.
		if (resultCode == Activity.RESULT_OK) {
			GpsData gpsData = Locator.instance(getApplicationContext()).getData();
			try {
				// A ParseException here is printed and, like missing location data, keeps the
				// photo from being saved.
				if(!gpsData.hasGPSData()){
					Toast.makeText(this.getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
					return;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
				return;
			}
			// The file path comes from UtilTool.GetFullFileName(db), not from the returned data
			// intent.
			String picturePath = UtilTool.GetFullFileName(db);
			ImageInfo attinfo = Create(gpsData);
			attinfo.setImagePath(picturePath);
			Bitmap btmp = UtilTool.generateThumbnail(this, picturePath);
			if(btmp!=null)
				attinfo.setThumbnail(btmp);
			// If hashing throws IOException, the MD5 stays unset and the record is still saved.
			try {
				File filePath = new File(picturePath);
				attinfo.setMd5(MyFunction.getFileMd5(filePath));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The record and its owner link to the task are stored before any upload is tried. The
			// photo therefore stays local, and can be resent, when the upload fails, is declined
			// or has no network.
			ImageInfoManager.insert(db, attinfo);
			ImageInfoManager.insertImageInfoOwner(db, attinfo.getGuid(), attinfo.getDataGuid());
			
			// UploadImage calls this callback on every branch, including decline and no network,
			// so the grid always reloads after a capture.
			UploadImage(attinfo,new UpLoadPictrueTask.IHandle() {
				@Override
				public boolean doWork(ImageInfo imageInfo, boolean isOK) {
					gvImageInfo.notifyDataSetChanged();
                    getData();
					return false;
				}
			});
		}
	}

	
	/**
	 * Collects every image that ImageInfoManager.select returns for this task's guid and type with
	 * the argument 1. The callback returns true for each row it receives. The delete and resend
	 * buttons both act on this list.
	 */
	private ArrayList<ImageInfo> getNoCheckedImages(){
		final ArrayList<ImageInfo> result = new ArrayList<ImageInfo>();
		ImageInfoManager.select(db, Task.getGuid(), Task.getType(), 1,  new ImageInfoManager.IHandle(){
			@Override
			public boolean doWork(ImageInfo imageInfo) {
				result.add(imageInfo);
				return true;
			}
		});
		return result;
	}
	
	// 新建照片
	private ImageInfo Create(GpsData gpsData) {
		ImageInfo attinfo = new ImageInfo();
		// A random UUID identifies the photo. isSend starts at 0, and DataGuid ties the photo to
		// this task. The location fields are filled only when gpsData is non-null.
		attinfo.setGuid(UUID.randomUUID().toString());
		attinfo.setTakeTime(UtilTool.getNowDateTime());
		attinfo.setTakePerson(app.getLoginUser().getUserName());
		attinfo.setIsSend(0);
		attinfo.setDataGuid(Task.getGuid());
		attinfo.setMaterialType(Task.getType());

		if (gpsData != null) {
			attinfo.setLatitude(gpsData.getLatitude());
			attinfo.setLongitude(gpsData.getLongitude());
			attinfo.setType(gpsData.getProvider());
			attinfo.setPosAddress(gpsData.getAddress());
			attinfo.setPosTime(gpsData.getTime());
		}
		return attinfo;
	}

	
	
	
	/**
	 * 上传图片
	 * @param attinfo
	 * @param h
	 */
	private void UploadImage(final ImageInfo attinfo,final UpLoadPictrueTask.IHandle h){
        // A state of 1 uploads at once, and a state of 2 asks for confirmation first. Any other
        // value, including 0, only shows a toast. In every branch the caller's h is reached:
        // through the upload task's callback, or directly with (null, false) when the user cancels
        // or there is no network.
        int networkState = UtilTool.getNetworkState(this);
        switch(networkState){
	        case 1:
				// The wrapper checks h for null because resend passes null for every image except
				// the first.
				new UpLoadPictrueTask(this,app.getLoginUser(),attinfo,db,token,pictrueAddress,new UpLoadPictrueTask.IHandle(){
					@Override
					public boolean doWork(ImageInfo imageInfo, boolean isOK) {
						if(h!=null)h.doWork(imageInfo, isOK);
						return false;
					}
	        	}).execute();
	        	break;
	        case 2:
	        	new AlertDialog.Builder(this)   
                .setTitle("提示")  
                .setMessage("当前网络并非WiFi状态，发送图片将耗费流量，确定要发送吗？")  
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {   
                		new UpLoadPictrueTask(FoundTaskTakePhotoActivity.this,app.getLoginUser(),attinfo,db,token,pictrueAddress,new UpLoadPictrueTask.IHandle(){
    						@Override
    						public boolean doWork(ImageInfo imageInfo,boolean isOK) {
    							if(h!=null)h.doWork(imageInfo, isOK);
    							return false;
    						}
    		        	}).execute();
                    }  
                })  
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {                			
                     @Override  
                     public void onClick(DialogInterface dialog, int which) {  
                    	 dialog.dismiss();
                         // Cancelling still reports (null, false), so the caller refreshes as it
                         // would after a failed upload.
                         if(h!=null)h.doWork(null,false);
                     }  
                }).setCancelable(false).show();
	        	break;
	        default:
	        	Toast.makeText(this.getApplicationContext(), "没有网络，图片已保存在本地，请稍后发送！", Toast.LENGTH_LONG).show();
	        	if(h!=null)h.doWork(null,false);
	        	break;
        }
	}
	
	/**
	 * 通用消息发送器
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_LONG).show();
				// Only a true "goBack" flag closes the activity. Otherwise the message is only
				// shown as a toast.
				if(bundle.getBoolean("goBack", false)){
					finish();
				}
				break;
			case 1:
				Bundle bundle1 = msg.getData();
				ArrayList<ImageInfo> allImages = bundle1.getParcelableArrayList("result");
				// The placeholder is appended after the list is loaded from the database, so it
				// always sits in the last grid cell.
				AddTakePhotoImage(allImages, Task.getType(),
						RESULT_CAPTURE_IMAGE);
				gvImageInfo.setImages(allImages);
				gvImageInfo.setAdapter(new GvPictureAdapter(FoundTaskTakePhotoActivity.this,db));
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->FoundTaskTakePhotoActivity", ex.toString());
		// With no previous handler, the exception is only logged.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	@Override
	protected void onDestroy() {
		// The old handler is restored only while this activity is still the default, so a handler
		// installed later is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}
	
	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.bt_end) {
				// 完成
				if (gvImageInfo.getSendCount() == 0) {
					Toast.makeText(FoundTaskTakePhotoActivity.this.getApplicationContext(),
							"请上传照片", Toast.LENGTH_LONG).show();
					return;
				}
				if (UtilTool
						.getNetworkState(FoundTaskTakePhotoActivity.this) == 0) {
					Toast.makeText(FoundTaskTakePhotoActivity.this.getApplicationContext(),
							"没有网络，请检查设置！", Toast.LENGTH_LONG).show();
					return;
				}
				new AlertDialog.Builder(FoundTaskTakePhotoActivity.this)
						.setTitle("提示")
						.setMessage("您确定要检测完成吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (mDialog == null) {
											mDialog = new ProgressDialog(
													FoundTaskTakePhotoActivity.this);
										}
										mDialog.setTitle("提示");
										mDialog.setMessage("正在提交数据，请稍候...");
										mDialog.show();
										// The completion request sends the server address, token,
										// task guid and app state. Its reply goes through handler,
										// where a message with what 0 and goBack set closes this
										// screen.
										new Thread(
												new FoundCompletedPictureThread(
														address, token, Task
																.getGuid(),Task.getAppState(),
														handler)).start();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setCancelable(false).show();
			}
			else if (v.getId() == R.id.bt_delete) {
				//删除所有
				ArrayList<ImageInfo> dataList = getNoCheckedImages();
				for (ImageInfo image : dataList){
					ImageInfoManager.delete(db, image.getGuid());
					ImageInfoManager.deleteImageInfoOwner(db, image.getGuid());
					//因为物理删除,所以删除本地图片上的数据
					File file = new File(image.getImagePath());
					if(file.isFile() && file.exists()){
						file.delete();
					}
				}
				getData();
			}
			else if (v.getId() == R.id.bt_resend) {
				//重新发送
				UpLoadPictrueTask.IHandle h = new UpLoadPictrueTask.IHandle() {
					 @Override
					public boolean doWork(ImageInfo imageInfo,boolean isOK) {
						getData();
						return false;
					}};
				ArrayList<ImageInfo> dataList = getNoCheckedImages();
				for (int i = 0;i<dataList.size();i++){
					ImageInfo image = dataList.get(i);
					// DataGuid is read again from the owner table before the image is uploaded.
					String ownerGuid = ImageInfoManager.selectOwnerGuid(db, image.getGuid());
					image.setDataGuid(ownerGuid);
					if(i==0){
						UploadImage(image,h);
					}
					else{
						UploadImage(image,null);
					}	
				}
			}
		}
	}
}
