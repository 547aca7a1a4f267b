/*
 * Collects a set number of supervision codes by scanning, checks each one with the server, lists
 * them, and then binds them to the sample data. onCreate reads the target count and the project,
 * material and sample values from the launching extras. Each scan opens the capture screen, and
 * onActivityResult rejects duplicates and runs ValidCodeTask, whose callback adds the code to
 * mData. Once mData reaches the target count, the same button joins the codes and starts
 * BindSuperviseCodeThread, which reports back through handler as message 0 or 1. Deleting a row
 * renumbers the rows after it and puts the button back into scan mode.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.BindSuperviseCodeThread;
import com.example.myThread.ValidCodeTask;
import com.example.qr_codescan.MipcaActivityCapture;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class SupervisionCodeActivity extends Activity {
	private CodeAdapter adap;
	private ListView listView;
	private ArrayList<HashMap<String, Object>> mData;
	private ProgressDialog mDialog;
	private Button scanCode;
	private ImageButton back;
	private AppData ad;
	private String address="";
	private String token;
	private Bundle bd;
	/**
	 * How many codes must be listed before binding is offered; read from the "Number" extra, 1
	 * when that extra is absent.
	 */
	private int codeNum=0;
	private TextView tv;
	protected static final int SCANCODE = 1;
	private String ProjectName="";
	private String ProjectGuid="";
	private String MaterialID="";
	/**
	 * Sample data from the "sampleData" extra, passed unchanged to the bind thread.
	 */
	private String data="";
	/**
	 * The last scanned code; the validation callback reads this field, not a captured copy, when
	 * it adds the row.
	 */
	private String getCode="";
	/**
	 * Runs on the main thread with BindSuperviseCodeThread's result: what 0 means success, what 1
	 * means failure with an "error" string in the message data. Both cases cancel the progress
	 * dialog made in the bind confirmation.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case 0:
				{
					mDialog.cancel();
					// Set before the choice dialog because both of its buttons finish this
					// activity, so the caller sees RESULT_OK either way.
					setResult(RESULT_OK);
					new AlertDialog.Builder(SupervisionCodeActivity.this)
					.setTitle("提示")
					.setMessage("监管码绑定成功，现在进入拍照页面吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							// The photo page needs a location fix; without one a toast is shown
							// and this activity stays open. A ParseException is only printed, and
							// the flow then goes on to the photo page.
							GpsData gpsData = Locator.instance(getApplicationContext()).getData();
							try {
								if(!gpsData.hasGPSData())
								{
									Toast.makeText(getApplicationContext(), 
											"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG)
									.show();
									return;
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
							// The launching extras are reused, so PictureActivity gets the
							// project, material and sample values plus these two entries.
							bd.putBoolean("IsOnlySend", false);
							bd.putString("materialType", "见证取样");
							Intent intent=new Intent();
							intent.putExtras(bd);
							intent.setClass(SupervisionCodeActivity.this, PictureActivity.class);
							startActivity(intent);
							overridePendingTransition(R.drawable.right_in,R.drawable.left_out);
							finish();
							
						}
						
					})
					.setNegativeButton("返回",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, 
								int which) {
							dialog.dismiss();
							// Declining goes to WitnessTabActivity with the same extras rather
							// than just closing.
							Intent win = new Intent();
							win.putExtras(bd);
							win.setClass(SupervisionCodeActivity.this,
									WitnessTabActivity.class);
							startActivity(win);
							overridePendingTransition(R.drawable.left_in,R.drawable.right_out);
							finish();
						}
					})
					.setCancelable(false)
					.show();
									
				}
					break;
				case 1:
				{
					mDialog.cancel();
					Bundle bundle = msg.getData();
					Toast.makeText(getApplicationContext(), "绑定失败！"+bundle.getString("error"), Toast.LENGTH_SHORT).show();
				}
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_supervisioncode);
		Log.i("SupervisionCodeActivity", "SupervisionCodeActivity->onCreate");
		scanCode=(Button)this.findViewById(R.id.bt_scancode);
		back = (ImageButton) this.findViewById(R.id.btn_codeback);
		listView = (ListView) this.findViewById(R.id.codelist);
		tv=(TextView)this.findViewById(R.id.codetitle);
		mData = new ArrayList<HashMap<String, Object>>();
		Intent in = this.getIntent();
		bd = in.getExtras();
		// bd must be non-null: this screen expects to be started with extras.
		codeNum=bd.getInt("Number", 1);
		ProjectName = bd.getString("projectName");
		ProjectGuid=bd.getString("projectId");
		MaterialID=bd.getString("MaterialID");
		data=bd.getString("sampleData");
		tv.setText("监管码数量："+codeNum+"个");
		ad = (AppData) this.getApplication();
		// The server address and login code from AppData are used by both the validation and bind
		// calls.
		address = ad.getAddress();
		token=ad.getLoginUser().getCode();
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scanCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The one button has two modes, chosen by its label: scanning until codeNum codes
				// are listed, then binding.
				if("扫描二维码".equals(scanCode.getText().toString()))
				{
					startScan();
				}
				else
				{
					new AlertDialog.Builder(SupervisionCodeActivity.this)
					.setTitle("提示")
					.setMessage("确定要绑定此监管码吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							//绑定sampleData到这个监管码
							String codelist="";
							// Joins codes with '|' and drops the trailing one, e.g. codes A and B
							// give "A|B|" then "A|B"; an empty list gives "".
							for(int i=0;i<mData.size();i++)
							{
								codelist +=mData.get(i).get("code").toString()+"|";
							}
							if(codelist.length()>0)
							{
								codelist=codelist.substring(0, codelist.length()-1);
							}
							// A new progress dialog is made for each bind, and handler cancels it
							// when the thread reports.
							mDialog = new ProgressDialog(SupervisionCodeActivity.this);
							mDialog.setTitle("绑定监管码");
							mDialog.setMessage("正在绑定监管码，请稍候...");
							mDialog.show();
							Thread bindCode=new Thread(new BindSuperviseCodeThread(address,
									ad.getLoginUser().getCode(),
									codelist,MaterialID,data,
									handler));
							bindCode.start();
						}
					})
					.setNegativeButton("取消",new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, 
								int which) {
							dialog.dismiss();
						}
					})
					.show();
				}
				
			}
		});
		
	}
	/**
	 * Starts reading one code; the code comes back through onActivityResult(SCANCODE, RESULT_OK)
	 * with the text in AppData.getSuperviseCode().
	 */
	protected void startScan()
	{
		Bundle bundle=new Bundle();
		bundle.putString("type", "SuperviseCode");
		Intent intent=new Intent();
		intent.putExtras(bundle);
		intent.setClass(SupervisionCodeActivity.this, MipcaActivityCapture.class);
		startActivityForResult(intent, SCANCODE);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANCODE:
		{
			if(resultCode==RESULT_OK)
			{
				// The capture screen leaves the scanned text in AppData, not in the result intent.
				getCode=ad.getSuperviseCode();
				if( getCode.length()>0)
				{
					// Duplicates are rejected locally before any server call.
					if(!Exist(getCode))
					{
						// The code is checked against ProjectGuid on the server; doWork gets isOk
						// and a message to show on failure.
						ValidCodeTask spt = new ValidCodeTask(this, token, getCode,
								address,ProjectGuid,
								new ValidCodeTask.IHandle(){
	
									@Override
									public boolean doWork(boolean isOk,
											 String Supervisecode,
											 String msg) {
									    if(!isOk)
									    {
									    	Toast.makeText(SupervisionCodeActivity.this,
									    			msg,
									    			Toast.LENGTH_LONG).show();
									    }
									    else 
									    {
									    	HashMap<String, Object> map = new HashMap<String, Object>();
											// sequenceNum is the 1-based row number, so the first
											// code gets 1.
											map.put("sequenceNum", mData.size() + 1);
											map.put("code", getCode);// 监管码
										    mData.add(map);
									    	// A new adapter over the same mData is set after each
									    	// add instead of notifying the old one.
									    	adap = new CodeAdapter(
												SupervisionCodeActivity.this,mData);
										    listView.setAdapter(adap);
										    // When the list reaches the target count, the label
										    // changes and the next press binds instead of
										    // scanning.
										    if(mData.size()==codeNum)
										    {
										    	scanCode.setText("绑定监管码");
										    }
									    }
										return false;
									}														
						});
						spt.execute();
					}
					else
					{
						Toast.makeText(this, "当前列表已存在此监管码，请重新扫描！", Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, "未扫描到有效数据或数据为空", Toast.LENGTH_LONG).show();
				}
				
			}
		}
		break;
	    default :break;
		}
	}
	/**
	 * Linear scan comparing each row's "code" text with the given code.
	 */
	private boolean Exist(String code)
	{
		boolean isExist=false;
		for(HashMap<String, Object> h:mData)
		{
			String temp=h.get("code").toString();
			if(code.equals(temp))
			{
				isExist=true;
				break;
			}
		}
		return isExist;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Shares the activity's list: data is the same ArrayList passed in, so deletions here change
	 * mData directly.
	 */
	public class CodeAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> data;
		private LayoutInflater layoutInflater;
		private Context context;

		public CodeAdapter(Context ctx,
				ArrayList<HashMap<String, Object>> codeData) {
			data = codeData;
			context = ctx;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder item = new ViewHolder();
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.supervisioncode_item, null);
				item.tv_sequenceNumber = (TextView) convertView
						.findViewById(R.id.tv_sequencenumber);
				item.tv_code = (TextView) convertView
						.findViewById(R.id.tv_codenumber);
				item.bt_delete = (Button) convertView
						.findViewById(R.id.bt_deletecode);
				convertView.setTag(item);
			} else {
				// A recycled row already carries its ViewHolder in its tag, so no lookups are
				// repeated.
				item = (ViewHolder) convertView.getTag();
			}
			item.tv_sequenceNumber.setText(data.get(position)
					.get("sequenceNum").toString());
			item.tv_code.setText((String) data.get(position).get("code"));
			item.bt_delete.setTextColor(getResources().getColor(R.color.red));
			// 1-based row number captured for this row's delete click.
			final int sequence=position+1;
			item.bt_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (sequence != 0) {
						new AlertDialog.Builder(context)
								.setTitle("提示")
								.setMessage("确定要删除第"+ sequence + "个监管码吗？")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Rows after the deleted one move up by one, e.g.
												// deleting row 2 of 1,2,3 turns 3 into 2, then index
												// 1 is removed, leaving 1,2.
												for (int i = sequence; i < data
														.size(); i++)// 把后续的sequenceNumber都前移
												{
													data.get(i)
															.put("sequenceNum",
																	Integer.parseInt(data
																			.get(i)
																			.get("sequenceNum")
																			.toString()) - 1);
												}
												data.remove(sequence - 1);// 移除
												adap = new CodeAdapter(context,data);
												listView.setAdapter(adap);
												// One fewer code than required, so the button goes
												// back to scanning.
												if("绑定监管码".equals(scanCode.getText().toString()))
										    	{
										    		 scanCode.setText("扫描二维码");
										    	}
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												dialog.dismiss();
											}
										}).show();// 在按键响应事件中显示此对话框
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's number, code and delete-button views through setTag.
	 */
	public class ViewHolder {
		public TextView tv_sequenceNumber;
		public TextView tv_code;
		public Button bt_delete;
	}
}
