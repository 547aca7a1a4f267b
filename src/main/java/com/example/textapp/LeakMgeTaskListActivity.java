/*
 * Lists leak records fetched from the server and opens the chosen one in LeakDataShowActivity.
 * onResume and the search button both call getData, which shows a progress dialog and starts
 * LeakQueryLeakDataListThread with the address, token and keyword. The thread replies through
 * handler, which closes the dialog and either toasts an error or binds a fresh
 * LeakTaskListAdapter. Each row's button carries its LeakData in its tag and passes it on under
 * LeakDataShowActivity.LEAKDATAKEY.
 */
package com.example.textapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.LeakData;
import com.example.classes.LeakDataList;
import com.example.myThread.LeakQueryLeakDataListThread;

public class LeakMgeTaskListActivity extends Activity {

	private ListView listView;

	private ImageButton back;
	private TextView title;
	private Button btnSearch;
	/**
	 * Last list received from the query thread; each reply replaces both it and the adapter.
	 */
	private LeakDataList LeakDatas;
	private EditText et_keyWord;
	
	private String projectName;
	/**
	 * These three are handed to the query thread with the keyword in getData.
	 */
	private String stepName;
	private String category;
	private String node;

	private LeakTaskListAdapter adap;

	private ProgressDialog mDialog;
	private String address = "";
	private String token;

	private AppData ad;

	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_leakmgetasklist);

		ad = (AppData) this.getApplication();
		// Token and address come straight from AppData; onRestoreInstanceState can later overwrite
		// them with saved values.
		this.token = ad.getLoginUser().getCode();
		this.address = ad.getAddress();

		Intent in = this.getIntent();
		Bundle mybundle = in.getExtras();

		back = (ImageButton) this.findViewById(R.id.btn_leaktasklistback);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LeakMgeTaskListActivity.this.finish();
			}
		});

		title = (TextView) this.findViewById(R.id.leaktasklisttitle);
		title.setText("渗漏防治记录");

		et_keyWord = (EditText) findViewById(R.id.et_keyWord);
		
		listView = (ListView) this.findViewById(R.id.leaktasklist);
		// The empty view shows while no adapter is set or the list has no rows.
		listView.setEmptyView(this.findViewById(R.id.empty));

		btnSearch = (Button) this.findViewById(R.id.btn_query);
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeakMgeTaskListActivity.this.getData();
			}
		});
		Log.i("LeakMgeTaskListActivity", "LeakMgeTaskListActivity->onCreate");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.address = savedInstanceState.getString("address");
		this.token = savedInstanceState.getString("token");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reloads on every resume, including the first one after onCreate, so the list is fetched
	 * without a search tap.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		getData();

	}

	/**
	 * The dialog is made once and reused, and shown only if the activity is not finishing and it
	 * is not already up. The thread gets an empty string, the keyword as typed at call time, the
	 * three filter fields and a fixed 1.
	 */
	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// 开启新线程来加载数据
		new Thread(new LeakQueryLeakDataListThread(address, token, "", 
											et_keyWord.getText().toString(),stepName,category,node,1, handler)).start();

	}

	/**
	 * Runs on the main thread. Code 0 carries an error text under "error", code 1 a LeakDataList
	 * under "LeakDataList"; any other code is ignored and leaves the dialog open.
	 */
	Handler handler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("error"), Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle1 = msg.getData();
				LeakDatas = (LeakDataList) bundle1.getSerializable("LeakDataList");
				// Each reply builds a new adapter rather than updating the old one.
				adap = new LeakTaskListAdapter(LeakDatas);
				listView.setAdapter(adap);
				break;

			default:
				break;
			}
		}
	};

	/***************************************** LeakTaskListAdapter ***********************************************/
	class ViewHolder {
		TextView project;
		TextView Category;
		TextView Node;
		TextView Part;
		TextView StepName;
		TextView WorkDate;
		Button leakOpt;
	}

	public class LeakTaskListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(LeakMgeTaskListActivity.this);
		private LeakDataList DList;

		public LeakTaskListAdapter(LeakDataList list) {
			DList = list;
		}

		@Override
		public int getCount() {
			return DList.size();
		}

		@Override
		public Object getItem(int position) {
			return DList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// A new row inflates leak_mgetask_item, sets the sampletype_bg background and keeps
			// its holder in the tag; a recycled row reuses both.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.leak_mgetask_item, null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.project = (TextView) convertView
						.findViewById(R.id.tv_leakProject);
				view.Category = (TextView) convertView
						.findViewById(R.id.tv_leakCategory);
				view.Node = (TextView) convertView
						.findViewById(R.id.tv_leakNode);
				view.Part = (TextView) convertView
						.findViewById(R.id.tv_leakPart);
				view.StepName = (TextView) convertView
						.findViewById(R.id.tv_leakStepName);
				view.WorkDate = (TextView) convertView
						.findViewById(R.id.tv_leakWorkDate);
				view.leakOpt = (Button) convertView
						.findViewById(R.id.bt_leakOpt);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			LeakData dev = DList.get(position);
			view.project.setText(dev.getProjectName());
			view.Category.setText(dev.getCategoryName());
			view.Node.setText(dev.getNodeName());
			// Same building;floor;axis format as the detail screen.
			view.Part.setText(dev.getBuildingNo() + ";" + dev.getFloor() + ";"
					+ dev.getAxis());
			view.StepName.setText(dev.getStepName());
			view.WorkDate.setText(dev.getWorkDate());
			view.leakOpt.setText(dev.getOptTitle());
			// The button's tag holds the row's record, so a click opens the record that the
			// recycled row shows now.
			view.leakOpt.setTag(dev);
			
			view.leakOpt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LeakData dev = (LeakData) v.getTag();
					Bundle bd = new Bundle();
					// The record goes over as a Serializable extra, matching the getSerializable
					// read in LeakDataShowActivity.onCreate.
					bd.putSerializable(LeakDataShowActivity.LEAKDATAKEY, dev);
					Intent intent = new Intent();
					intent.putExtras(bd);
					intent.setClass(LeakMgeTaskListActivity.this, LeakDataShowActivity.class);
					LeakMgeTaskListActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}

}
