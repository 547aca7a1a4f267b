/*
 * Shows a welcome layout, then replaces it with a login form, checks for app updates and sends the
 * typed credentials to a server on a worker thread. onCreate finds the server address in AppData
 * or local config. The login button hands the credentials to LoginThread, which encodes them,
 * calls loginServer and reports back through shandler on the main looper. When the server's
 * metadata version differs from the locally stored one, loginServer starts UpdateDatabaseTask,
 * which refills the FormInfo, ElementInfo and OptionInfo tables and records the new version. The
 * saved user name and password in SharedPreferences refill the form.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.ResponseCode;
import com.example.classes.UserInfo;
import com.example.database.DataBase;
import com.example.manage.UpdateManager;
import com.example.myThread.GetTipsThread;
import com.example.mytools.ConfigInfo;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统的登录类
 */
public class LoginActivity extends Activity {
	/**
	 * Written by loginServer on the login thread and read right afterwards by LoginThread to build
	 * the failure message.
	 */
	private String logininfo = "";// 登录提示信息
	private String address = "";// 服务地址
	private String inputUserName="";//输入的用户名
	private String inputPswd="";//输入的密码
	private EditText et_user, et_pswd; // 用户名和密码
	private Button bt_login,bt_regist;// 登录按钮和注册按钮
	private CheckBox cb_savepswd; // 保存密码选项
	private AppData ad;// 用于保存全局变量
	/**
	 * Stays true until getLocalVersion finds a version row; UpdateDatabaseTask uses it to choose
	 * between inserting and updating that row.
	 */
	private boolean is_first_install=true;//判断是否是第一次安装
	/**
	 * Set false in onCreate when neither AppData nor the local config gives an address; login is
	 * refused until the settings screen returns a non-empty address.
	 */
	private boolean existAddress=true;//判断是否设置了地址
	/**
	 * Static handle that UpdateDatabaseTask also writes through; both users reopen it when it is
	 * null.
	 */
	private static SQLiteDatabase dbr;
	private DataBase db;
	/**
	 * Server version, taken from the third '|' field of the login response code.
	 */
	private String version="";//系统版本
	private SharedPreferences sp;//里面保存用户名和密码
	private UpdateManager manager;//检测更新
	private Handler handler;// handler,主要用来发送一些消息处理事件
	private ProgressDialog mDialog;//显示进度条
	 
	/**
	 * Filled from the parsed XML in UpdateDatabaseTask and cleared once each table has been
	 * written.
	 */
	private List<FormInfo> FormInfoList=new ArrayList<FormInfo>();
	private List<ElementInfo> ElementInfoList=new ArrayList<ElementInfo>();
	private List<OptionInfo> OptionInfoList=new ArrayList<OptionInfo>();

	/**
	 * 启动后调用的方法
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		ad = (AppData) getApplication();
		
		db = DataBase.getInstance(getApplicationContext());
	    dbr=db.getReadableDatabase();
	    
	    //发送检测更新请求
        handler = new Handler(Looper.getMainLooper()); //创建实例
        // The runnable runs on the main thread after onCreate returns, so the welcome layout shows
        // first; views are bound only inside it, so et_user and the other widgets are null until
        // then.
        handler.post(new Runnable() {
            public void run() {
         	   manager = new UpdateManager(LoginActivity.this, ad.getAddress(),ad);
                manager.checkUpdate(); //调用了UpdateManager的checkUpdate()方法,用来检查更新新版本
                setContentView(R.layout.activity_login);
                intializeViews();
            }
     });
        //未设置地址时，从本地配置读取登录地址和图片地址
	    if (StringUtils.isNullOrEmpty(ad.getAddress())) {
			ConfigInfo config=ConfigInfoReader.Instance(getApplicationContext()).getConfig();
			// An empty configured address counts as missing, just like a null config.
			if (config == null || "".equals(config.getAddress()))
				existAddress=false;
			else {
				ad.setAddress(config.getAddress());
				ad.setPictrueAddress(config.getPicAddress());
			}
		}
	}
	
	/**
	 * 初始化事件
	 */
	private void intializeViews()
	{
		et_user = (EditText) findViewById(R.id.user);
		Drawable drawable1 = getResources().getDrawable(
		         R.drawable.user
		   );
		// Compound drawables need explicit bounds; 40 by 55 pixels is the size they are drawn at.
		drawable1.setBounds(0, 0, 40, 55);
		et_user.setCompoundDrawables(drawable1, null, null, null);

		et_pswd = (EditText) findViewById(R.id.pswd);
		Drawable drawable2 = getResources().getDrawable(
			     R.drawable.pswd
			   );
		drawable2.setBounds(0, 0, 40, 55);
		et_pswd.setCompoundDrawables(drawable2, null, null, null);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_regist=(Button)findViewById(R.id.bt_regist);
		cb_savepswd = (CheckBox) findViewById(R.id.cb_savepswd);	
		// Read once here; onActivityResult refreshes it when the settings screen returns a new
		// address.
		address = ad.getAddress(); 
		
		sp = getSharedPreferences("Application",MODE_PRIVATE);
		String username = sp.getString("user", "");
		et_user.setText(username);
		et_pswd.setText(sp.getString("pswd", ""));
		// The box starts checked on every launch, so a successful login rewrites the stored pair
		// unless the user unchecks it.
		cb_savepswd.setChecked(true);
		et_user.addTextChangedListener(new TextWatcher() {
			
			/**
			 * 用户名改变时清空密码输入框
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!s.equals(sp.getString("user", ""))) 
				{
					et_pswd.setText("");
				}						
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			/**
			 * 当用户名相同的时候，将保存的密码加载输入框中
			 */
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after onTextChanged, so a trimmed name that matches the
				// stored one ends with the stored password back in the field.
				if (s.toString().trim().equals(sp.getString("user", ""))) 
				{
					et_pswd.setText(sp.getString("pswd", ""));
				}
			}
		});
		
		//设置按钮事件
		findViewById(R.id.tv_setting).setOnTouchListener(new View.OnTouchListener() {				
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Intent intent=new Intent();
				intent.setClass(LoginActivity.this, SettingActivity.class);	
				// Request code 100 is matched in onActivityResult to read the new addresses.
				startActivityForResult(intent, 100);
				return false;
			}
		});
		//注册按钮事件
		bt_regist.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
            	Intent intent = new Intent();
				intent.setClass(LoginActivity.this, RegistActivity.class);
				// 切换到注册页面
				startActivity(intent);
            }
        });
		// button 登录的点击事件
		bt_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			//当判断到有新版本的时候，重新加载检测更新的方法
				if (ad.getHaveNewVersion()) 
				{
					handler = new Handler(Looper.getMainLooper()); //创建实例
			        handler.post(new Runnable() {
			            public void run() {
			         	   manager = new UpdateManager(LoginActivity.this, ad.getAddress(),ad);
			                manager.checkUpdate();
			            }
			     });
				}
				else
				{
					// Started before any validation, so it runs even when the checks below refuse
					// the login.
					new GetTipsThread(ad).start();
					inputUserName=et_user.getText().toString().trim();
					// The password is not trimmed, unlike the user name, so spaces are part of it.
					inputPswd=et_pswd.getText().toString();
					if (!existAddress) {
				        Toast.makeText(getApplicationContext(),"请先设置登录地址！",Toast.LENGTH_SHORT).show();
				        return;
					}
					// Checks run in order: address, then empty fields, then network.
					if ("".equals(inputUserName) || "".equals(inputPswd)) 
					{
						Toast.makeText(getApplicationContext(),"用户名或密码不能为空！",Toast.LENGTH_SHORT).show();
						return;
					}
					//判断网络是否可用
					ConnectivityManager connectivityManager = (ConnectivityManager) LoginActivity.this.getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo activeNetInfo =connectivityManager.getActiveNetworkInfo();
					if (activeNetInfo == null || !activeNetInfo.isAvailable()) {
						Toast.makeText(getApplicationContext(),"没有网络，请检查设置！",Toast.LENGTH_LONG).show();
					} 
					else 
					{
						//显示进度条
						mDialog=new ProgressDialog(LoginActivity.this);
						mDialog.setTitle("登录");
						mDialog.setMessage("正在登录服务器，请稍候...");
						mDialog.show();
						// The network call runs off the main thread, and the result comes back as
						// a message to shandler.
						Thread loginThread = new Thread(new LoginThread(inputUserName, inputPswd));
						loginThread.start();
					}
				}
            }		
		});		
	}
	/**
	 * Runs on the login thread with the name and password already encoded. On success the response
	 * code is split on '|' into token, display name and server version, e.g. "T|Name|3" gives
	 * token "T", name "Name" and version "3". Returns true only when the call and the parsed
	 * response both succeed; in every other case it leaves a message in logininfo.
	 */
	private boolean loginServer(String user,String pswd)
	{
		boolean loginValidate=false;
		try 
		{
			ProxyService proxy = new ProxyService();			
			ServiceResult sr = proxy.Login(address, user, pswd);			
			if (sr.getOk()) 
			{
				UserInfo u=new UserInfo();
				ResponseCode rc=new ResponseCode();				
				rc=MyFunction.Login(sr.getStream());
				sr.close();
				if (rc!=null&&rc.getSuccess()) {
					// Stores the raw typed values rather than the encoded arguments, so the form
					// can be refilled as typed.
					if (cb_savepswd.isChecked()) {
						SavePassWord(inputUserName, inputPswd);
					}
					u.setSuccess(rc.getSuccess());
					String[] info=rc.getCode().split("\\|");
					String token=info[0].toString();
					// UserReader receives the encoded user and password passed in, together with
					// the token.
					UserReader.Instance(getApplicationContext()).save(user, pswd, token);
					u.setCode(token);
					u.setUserName(info[1].toString());
					u.setLoginId(inputUserName);
					version=info[2].toString();
					// getLocalVersion also sets is_first_install, which UpdateDatabaseTask depends
					// on, so it must run before the task starts.
					ad.setVersion(getLocalVersion());
					if (!ad.getVersion().equals(version)) 
					{
						//进度条
						shandler.sendEmptyMessage(2);
						//开启任务更新数据库
						new UpdateDatabaseTask(token, version).execute();
					}
				   ad.setLoginUser(u);
				   loginValidate=true;
				}
				else if(rc!=null)
				{
					u.setError(rc.getError());
					logininfo=rc.getError();
				}
			}
			else
				logininfo="连接服务器失败！错误码："+sr.getCode()+"，消息："+sr.getMessage();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
			// Any exception, including a response code with fewer than three '|' fields, ends as a
			// failure message.
			logininfo="连接服务器异常！"+e.getMessage();
		}
		return loginValidate;
	}
	/**
	 * 获取本地版本号
	 * @return 本地版本号，没有记录时为空字符串
	 */
	private String getLocalVersion()
	{
		// Stays empty when no version row exists, so a first login with a non-empty server version
		// starts a database update.
		String ver="";
		String sql="select ConfigValue from ConfigInfo where id=?";
		if (dbr==null)
			dbr=db.getReadableDatabase();
		Cursor c=dbr.rawQuery(sql, new String[]{"2a708796-4bda-4ad3-8b33-ba31fc64b729"});
		if (c.getCount()>0) 
		{
			if (c.moveToFirst())
				ver = c.getString(0).toString();
			// An existing row marks the install as not first even if its value is not read, so the
			// task updates the row instead of inserting it.
			is_first_install=false;
		}
		c.close();
		return ver;
	}
	/**
	 * 保存密码选项的方法
	 * @param user
	 * @param pswd
	 */
	private void SavePassWord(String user, String pswd) {
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("user", user);
		edit.putString("pswd", pswd);
		// commit writes synchronously; here it is called from the login thread.
		edit.commit();
	}
	/**
	 * 处理设置界面和安装界面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode==RESULT_OK) {
				// On RESULT_OK the settings screen is expected to return both addresses as extras;
				// an empty login address leaves the current one in place.
				Bundle bundle=data.getExtras();
				String loginAddress=bundle.getString("loginAddress");
				String pictrueAddress=bundle.getString("pictrueAddress");
				if (loginAddress.length()>0) {
					ad.setAddress(loginAddress);
					ad.setPictrueAddress(pictrueAddress);
					address=loginAddress;
					existAddress=true;
				}
			}
			break;
		// When the install screen returns OK, the UpdateManager from the most recent check
		// installs its package.
		case UpdateManager.INSTALL_REQUEST://更新的Activity
			if (resultCode==RESULT_OK)
				if (manager!=null)
				  manager.installApk();//提示安装
			break;
		default:
			break;
		}
	}
	/**
	  * 登录线程：编码用户名和密码后请求服务器，并把结果发给shandler
	  */
   class LoginThread implements Runnable {
   	String userName="";
   	String passWord="";
       /**
        * Holds copies of the typed credentials so later edits to the form do not affect a login
        * already running.
        */
       public LoginThread (String name,String pswd)
   	{
   		userName=name;
   		passWord=pswd;
   	}
       public void run() {
		String encodeuser="";
		String encode_encodepswd="";//加密后的密码
           try {
        	   //对用户输入的用户名进行URL编码
				encodeuser=URLEncoder.encode(userName);
				// The password gets a fixed prefix, is hashed with MD5, Base64 encoded, stripped
				// of its trailing newline and URL encoded. A 16-byte digest becomes 24 Base64
				// characters that can contain '+', '/' or '=', which the URL encoding escapes.
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				//加密用户输入的密码
				String encodepswd=Base64.encodeToString(md5.digest(("P%y2K&ja"+passWord).getBytes()),Base64.DEFAULT);
			    if (encodepswd.endsWith("\n")) {
			    	encodepswd=encodepswd.substring(0, encodepswd.length()-1);
			    }    
				//密码中可能有+等特殊符号，再进行URL编码
			    encode_encodepswd=URLEncoder.encode(encodepswd);  
			} catch (NoSuchAlgorithmException e) 
			{
				// If MD5 is unavailable, both values stay empty and loginServer is still called
				// with them.
				e.printStackTrace();//抛出错误信息
			}
			boolean loginValidate=loginServer(encodeuser, encode_encodepswd);
			// what 0 means success; what 1 means failure and carries logininfo in the message
			// bundle.
			Message msg = shandler.obtainMessage();
			if (loginValidate) {
				msg.what = 0;
				 shandler.sendMessage(msg);//向handler发送登录成功消息
			}
			else {
				Bundle bundle=new Bundle();
				msg.what = 1;
				bundle.putString("logininfo", logininfo);
				msg.setData(bundle);
				 shandler.sendMessage(msg);//向handler发送登录失败消息
			}
   		}
   	}
	/**
	 * 主线程Handler，处理登录结果和数据库更新提示
	 */
	Handler shandler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread, so it can touch the dialog and start activities.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 登录成功
				// mDialog is created before LoginThread starts, so it is set when codes 0 and 1
				// arrive.
				mDialog.cancel();
				Toast.makeText(getApplicationContext(), "登录成功！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// ManageActivity is started without finishing this activity.
				intent.setClass(LoginActivity.this, ManageActivity.class);
				// 切换到主页面
				startActivity(intent);
				break;
			case 1: // 登录失败
				mDialog.cancel();
				String info=msg.getData().getString("logininfo");
				Toast.makeText(getApplicationContext(), info, Toast.LENGTH_SHORT).show();
				break;
			case 2: //开始更新数据库				
				// Guarded because code 2 is sent from loginServer rather than from the click
				// handler that creates the dialog.
				if (mDialog!=null) 
				{
					Toast.makeText(getApplicationContext(), "正在更新数据库…", Toast.LENGTH_SHORT).show();
					mDialog.setTitle("更新数据库");
					mDialog.setMessage("登录成功，正在更新数据库，请稍候...");
					mDialog.show();
				}
				break;
			}
		}

	};
	/**
	 * 异步任务更新数据库
	 * 从服务器获取表单、字段和选项元数据并写入本地数据库
	 */
   public class UpdateDatabaseTask extends AsyncTask<String, Integer, Boolean>
	{	
		String taskToken="";
		String taskVersion="";
		public UpdateDatabaseTask(String token,String version)
		{
			taskToken=token;
			taskVersion=version;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			boolean isSuccess = true;
			// The token is URL encoded only when it contains '+'.
			if (taskToken.indexOf("+")!= -1)
				taskToken=URLEncoder.encode(taskToken);
			try
			{
			   ProxyService proxy = new ProxyService();
			   ServiceResult sr = proxy.GetFormMetadatas(address, taskToken,taskVersion);
			   if (sr.getOk())
			   {
				   // Element 0 is the success flag; elements 1 to 3 are the form, element and
				   // option lists.
				   Object[] rst=MyFunction.readXmlWhenUpdateDB(sr.getStream());
				   if (!(Boolean)rst[0]) 
				   {
					isSuccess=false;
					return isSuccess;
				   }
				   else
				   {
					   FormInfoList=(List<FormInfo>)rst[1];
					   ElementInfoList=(List<ElementInfo>)rst[2];
					   OptionInfoList=(List<OptionInfo>)rst[3];	
					   String sql;
						try 
						{
							if (dbr==null)
								dbr=db.getReadableDatabase();
							//清除原表单元数据
							sql="delete from FormInfo";
							dbr.execSQL(sql);
							for (FormInfo f : FormInfoList) 
							{
								String insertsql="insert into FormInfo(Guid,FormId,Title,Ver,XmlNodeName,AppId) "
										+ "values(?,?,?,?,?,?)";
									// String.valueOf turns a null object from a getter into the
									// text "null" instead of a SQL NULL.
									dbr.execSQL(insertsql, new Object[]{String.valueOf(f.getGuid()),String.valueOf(f.getFormId()),String.valueOf(f.getTitle()),String.valueOf(f.getVer()),
										String.valueOf(f.getXmlNodeName()),String.valueOf(f.getAppId())});
							}
							FormInfoList.clear();
							//清除原表字段
							sql="delete from ElementInfo";
							dbr.execSQL(sql);
							for (ElementInfo e : ElementInfoList) 
							{
								String insertsql="insert into ElementInfo(Guid,ElementId,Title,XmlNodeName,Type,Description,Splitchar,FormGuid,OrderId) "
										+ "values(?,?,?,?,?,?,?,?,?)";
								dbr.execSQL(insertsql, new Object[]{String.valueOf(e.getGuid()),String.valueOf(e.getElementId()),String.valueOf(e.getTitle()),String.valueOf(e.getXmlNodeName()),
										String.valueOf(e.getType()),String.valueOf(e.getDescription()),String.valueOf(e.getSplitchar()),String.valueOf(e.getFormGuid()),String.valueOf(e.getOrderId())});
							}
							ElementInfoList.clear();
							//清除原表选项
							sql="delete from OptionInfo";
							dbr.execSQL(sql);
							for (OptionInfo o : OptionInfoList) 
							{
								String insertsql="insert into OptionInfo(Guid,OptionName,OrderId,ElementGuid,ForeignKey) "
										+ "values(?,?,?,?,?)";
								dbr.execSQL(insertsql, new Object[]{String.valueOf(o.getGuid()),String.valueOf(o.getName()),String.valueOf(o.getOrderId()),String.valueOf(o.getElementGuid()),String.valueOf(o.getForeignKey())});
							}
							OptionInfoList.clear();
							// The stored version is the activity's version field, which
							// loginServer set from the response.
							Object[] configArgs = new Object[]{String.valueOf(version)};
							// is_first_install, set by getLocalVersion, decides whether the
							// version row is inserted or updated.
							if (is_first_install)
				  				sql = "insert into ConfigInfo(id,ConfigName,ConfigValue) values('2a708796-4bda-4ad3-8b33-ba31fc64b729','Version',?)";
				  			else
				  				sql = "update ConfigInfo set ConfigValue=? where id='2a708796-4bda-4ad3-8b33-ba31fc64b729'";
							dbr.execSQL(sql, configArgs);
						}
					   catch (Exception e)
					   {
						   e.printStackTrace();
						   isSuccess = false; 
					   }
					}
				  }
				else
					   isSuccess=false;
			    }
			   catch (Exception e)
			   {
				   e.printStackTrace();
				   isSuccess=false;
			   }
			   return isSuccess;
		   }
		/**
		 * 更新成功时保存版本号，失败时提示
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the main thread; on success, AppData's version is updated to the server
			// version.
			if (result) 
				ad.setVersion(version);
			else
Toast.makeText(getApplicationContext(), "更新数据库失败！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 按返回键时提示是否退出
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens a confirmation dialog; confirming ends the whole
		// process with killProcess, not just this activity.
		if (keyCode==KeyEvent.KEYCODE_BACK) 
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定退出吗？").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
