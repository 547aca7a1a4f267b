/*
 * Collects why a foundation task is stopped: a reason chosen from a radio group plus a typed
 * detail, sent with the task's guid to the server on a background thread. The token and the server
 * and picture addresses come first from the stored user and config readers, and fall back to
 * AppData when empty. The handler closes the progress dialog. For what 0 it shows the result and
 * finishes when the bundle sets goBack. While the activity lives, it is the process-wide
 * uncaught-exception handler, and it puts the previous one back in onDestroy.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTask;
import com.example.database.DataBase;
import com.example.myThread.FoundStopDataThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

public class FoundTaskStopActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/**
	 * Must match the key FoundTaskListActivity uses when it puts the task into the intent.
	 */
	public final static String FOUNDTASKKEY = "FoundTaskKey";

	private String token;

	private FoundTask Task;

	private AppData app;

	private DataBase db;

	private EditText etDetail;
	private RadioGroup rg;
	private String reason;

	private ImageButton btnSubmit;

	
	private String address = "";
	private String pictrueAddress = "";
	private ImageButton back;
	private ProgressDialog mDialog;
	/**
	 * The handler in place before this activity; it receives each exception after logging.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// mDialog is set because messages only follow submitData, which creates it.
			mDialog.cancel();
			Bundle bundle;
			switch (msg.what) {
			case 0:
				bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();

				// Finishes only when the bundle sets goBack; a missing flag defaults to false and
				// the form stays open.
				if (bundle.getBoolean("goBack", false))
					finish();
				break;
			case 1:
				bundle = msg.getData();

				break;

			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foundtask_stop);

		// This sets the default handler for every thread in the process, so from here on uncaught
		// exceptions anywhere are logged and handed on to the handler it replaced.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("FoundTaskStopActivity", "FoundTaskStopActivity->onCreate");

		app = (AppData) getApplication();
		// Prefers the stored user's token and falls back to the login user's code when it is null
		// or empty.
		token = UserReader.Instance(getApplicationContext()).getUser()
				.getToken();
		if (token == null || "".equals(token))
			token = app.getLoginUser().getCode();

		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig()
				.getAddress();
		if (address == null || "".equals(address))
			address = app.getAddress();

		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig()
				.getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress))
			pictrueAddress = app.getPictrueAddress();
		
		db = DataBase.getInstance(getApplicationContext());

		Intent in = getIntent();
		// The task must arrive under FOUNDTASKKEY, since getExtras is used without a check.
		Task = (FoundTask) in.getExtras().getSerializable(
				FoundTaskStopActivity.FOUNDTASKKEY);

		back = (ImageButton) findViewById(R.id.btn_foundtaskfillback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		btnSubmit = (ImageButton) findViewById(R.id.btnSubmit);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();
			}
		});

		rg = (RadioGroup) findViewById(R.id.radioGroup_gender); // 获取RadioGroup实例
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{ 
		    @Override
		    public void onCheckedChanged(RadioGroup group, int checkedId)
		    { 
		    	RadioButton rb = (RadioButton) group.findViewById(checkedId); //根据传进来的id  来获取视图中的rb对象。
		    	// Keeps reason in step with the checked button, though submitData reads the group
		    	// again.
		    	reason = rb.getText().toString();
		    	  switch(checkedId){
                  default:
                        break;  
                  }
		    } 
		}); 
		
		etDetail = (EditText) findViewById(R.id.etDetail);
		
	}

	
	/**
	 * Scans the children in order and returns the first checked button's text, or "" when none is
	 * checked. Every child must be a RadioButton because of the cast.
	 */
	private String getRadioGroupText(){
		String result="";
		for(int i = 0; i < rg.getChildCount(); i ++)
		{ 
			RadioButton rb = (RadioButton) rg.getChildAt(i);
		    if(rb.isChecked()){
		    	result =rb.getText().toString();
			break;
		    }
		}
		return result;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		Task = savedInstanceState
				.getParcelable(FoundTaskStopActivity.FOUNDTASKKEY);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable(FoundTaskStopActivity.FOUNDTASKKEY, Task);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Refills token and address from AppData when a restore left them null or empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppData ad = (AppData) getApplication();
		if (token == null || "".equals(token))
			token = ad.getLoginUser().getCode();
		if (address == null || "".equals(address))
			address = ad.getAddress();
	}
	

	private void submitData() {			
		// Re-reads the choice from the group rather than relying on the listener's field.
		reason = getRadioGroupText();
		if(StringUtils.isNullOrEmpty(reason)){
			Toast.makeText(getApplicationContext(), "请选择异常原因", Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		String detail =  etDetail.getText().toString();
		// Both inputs are required; an empty one stops with a toast before any dialog or thread
		// starts.
		if(StringUtils.isNullOrEmpty(detail)){
			Toast.makeText(getApplicationContext(), "请输入详细说明", Toast.LENGTH_LONG)
					.show();
			return;
		}
		
		
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();


		new Thread(new FoundStopDataThread(address, token,
				Task.getGuid(),reason,detail 
				 , handler)).start();

	}

	 /**
	  * Dismisses the dialog so it is not left attached to a destroyed window.
	  */
	 @Override
	 protected void onDestroy ()   
	    {   
	        if(mDialog!=null)   
	        mDialog.dismiss();   
	        // Restores the previous handler only if this activity is still installed, so a handler
	        // set later elsewhere is kept.
	        if (Thread.getDefaultUncaughtExceptionHandler() == this)
	            Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
	        super.onDestroy();   
	    }

	/**
	 * Logs, then delegates; with no previous handler, the exception is only logged.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->FoundTaskFillActivity",ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

}
