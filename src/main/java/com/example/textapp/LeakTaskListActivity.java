/*
 * Lists the leak records of one project, optionally filtered by keyword, and sends each record to
 * a fill, audit or display screen. onCreate takes token and address from the application object
 * and the project id, name and role from the intent. Both onResume and the search button call
 * getData, which starts a LeakQueryLeakDataListThread. Its reply reaches handler, which closes the
 * dialog and installs a new LeakTaskListAdapter or shows an error. The add button is visible for
 * only one role value and opens LeakNodeActivity to choose a node for a new record.
 */
package com.example.textapp;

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

public class LeakTaskListActivity extends Activity {
	/**
	 * Keys read from LeakProjectListActivity's intent and written for LeakNodeActivity, whose own
	 * constants use the same strings.
	 */
	public final static String PROJECTINFOGUID = "ProjectInfoGuid";
	public final static String PROJECTINFONAME = "ProjectInfoName";
	public final static String PROJECTINFOROLE = "ProjectInfoRole";

	private Button btnAdd;
	private Button btnSearch;
	private ImageButton back;
	private TextView title;
	private ListView listView;

	private AppData ad;
	private LeakTaskListAdapter adap;
	private String address = "";

	private String token;
	private ProgressDialog mDialog;
	private EditText et_keyWord;

	private String projectGuid;
	private String projectName;
	private LeakDataList LeakDatas;
	private String category;
	private String node;
	private String stepName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaktasklist);

		ad = (AppData) getApplication();
		this.token = ad.getLoginUser().getCode();
		this.address = ad.getAddress();

		// 获取参数
		Intent in = getIntent();
		// getExtras is dereferenced at once, so the activity must be launched with extras.
		Bundle extData = in.getExtras();
		projectGuid = extData.getString(PROJECTINFOGUID);
		projectName = extData.getString(PROJECTINFONAME);

		back = (ImageButton) findViewById(R.id.btn_leaktasklistback);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeakTaskListActivity.this.finish();
			}
		});

		title = (TextView) findViewById(R.id.leaktasklisttitle);
		title.setText(projectName);

		et_keyWord = (EditText) findViewById(R.id.et_keyWord);
		listView = (ListView) findViewById(R.id.leaktasklist);
		listView.setEmptyView(findViewById(R.id.empty));

		btnSearch = (Button) findViewById(R.id.btn_query);
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-runs the query with the keyword currently in the field.
				getData();
			}
		});

		btnAdd = (Button) findViewById(R.id.btn_Add);
		btnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bd = new Bundle();
				bd.putString(PROJECTINFOGUID, projectGuid);
				bd.putString(PROJECTINFONAME, projectName);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(LeakTaskListActivity.this, LeakNodeActivity.class);
				startActivity(intent);
			}
		});
		// The add button is visible only when the role extra equals this exact string; any other
		// value, including a missing one, hides it. Calling equals on the literal avoids a null
		// dereference.
		if ("质量员".equals(extData.getString(PROJECTINFOROLE))) {
			btnAdd.setVisibility(View.VISIBLE);
		} else {
			btnAdd.setVisibility(View.GONE);
		}
		Log.i("LeakTaskListActivity", "LeakTaskListActivity->onCreate");
	}

	/**
	 * Only address and token come from saved state; project id and name are read again from the
	 * intent in onCreate, which runs before this.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.address = savedInstanceState.getString("address");
		this.token = savedInstanceState.getString("token");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putString(PROJECTINFOGUID, projectGuid);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-queries on every resume, so changes made in a screen opened from here appear on
		// return.
		getData();
	}

	/**
	 * Runs on the UI thread because it is created on the main thread. what 0 shows the "error"
	 * text; what 1 replaces the adapter with one over the serialized LeakDataList.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mDialog.cancel();
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("error"), Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();
				Bundle bundle1 = msg.getData();
				LeakDatas = (LeakDataList) bundle1.getSerializable("LeakDataList");
				adap = new LeakTaskListAdapter(LeakDatas);
				listView.setAdapter(adap);
				break;
			}
		}
	};

	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Shown only when not already showing and not finishing, so a search during a running
		// request reuses the same dialog.
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}

		// The keyword is read at call time and is an empty string when the field is empty;
		// category, node and stepName are passed as the fields hold them.
		new Thread(new LeakQueryLeakDataListThread(address, token, projectGuid, et_keyWord.getText().toString(),
				stepName, category, node, 0, handler)).start();
	}

	@Override
	protected void onDestroy() {
		// Dismissed so a dialog still showing for an unanswered request does not outlive the window.
		if (mDialog != null)
			mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Adapter over the fetched records; each row shows category, node, location, step, work date
	 * and an action button.
	 */
	public class LeakTaskListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater.from(LeakTaskListActivity.this);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Refers to this activity's inner ViewHolder, which caches the six child views of a
			// task row.
			ViewHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_task_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.Category = (TextView) convertView.findViewById(R.id.tv_leakCategory);
				view.Node = (TextView) convertView.findViewById(R.id.tv_leakNode);
				view.Part = (TextView) convertView.findViewById(R.id.tv_leakPart);
				view.StepName = (TextView) convertView.findViewById(R.id.tv_leakStepName);
				view.WorkDate = (TextView) convertView.findViewById(R.id.tv_leakWorkDate);
				view.leakOpt = (Button) convertView.findViewById(R.id.bt_leakOpt);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			LeakData dev = DList.get(position);
			view.Category.setText(dev.getCategoryName());
			view.Node.setText(dev.getNodeName());
			// Joins building number, floor and axis with semicolons; for example, building 3,
			// floor 2 and axis A give "3;2;A".
			view.Part.setText(new StringBuilder(String.valueOf(dev.getBuildingNo())).append(";").append(dev.getFloor())
					.append(";").append(dev.getAxis()).toString());
			view.StepName.setText(dev.getStepName());
			view.WorkDate.setText(dev.getWorkDate());

			view.leakOpt.setText(dev.getOptTitle());
			// The record rides on the button's tag, and the listener reads it back from there
			// instead of capturing position, because recycled rows are rebound to other records.
			view.leakOpt.setTag(dev);
			view.leakOpt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					LeakData dev = (LeakData) v.getTag();

					// optAct 1 reopens the fill form for an existing record with isAdd false, 2
					// opens the audit screen, and any other value opens the display screen; each
					// passes the record under LeakDataKey.
					if (dev.getOptAct() == 1) {
						dev.setIsAdd(false);
						Bundle bd = new Bundle();
						bd.putSerializable("LeakDataKey", dev);
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(LeakTaskListActivity.this, LeakDataFillActivity.class);
						startActivity(intent);
					} else if (dev.getOptAct() == 2) {
						Bundle bd = new Bundle();
						bd.putSerializable("LeakDataKey", dev);
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(LeakTaskListActivity.this, LeakDataAuditActivity.class);
						startActivity(intent);
					} else {
						Bundle bd = new Bundle();
						bd.putSerializable("LeakDataKey", dev);
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(LeakTaskListActivity.this, LeakDataShowActivity.class);
						startActivity(intent);
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Cached child views of one leak_task_item row, stored as the row's tag.
	 */
	class ViewHolder {
		TextView Category;
		TextView Node;
		TextView Part;
		TextView StepName;
		TextView WorkDate;
		Button leakOpt;
	}
}
