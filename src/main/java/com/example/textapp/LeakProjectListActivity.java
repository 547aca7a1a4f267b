/*
 * Lists the projects returned by the server and opens LeakTaskListActivity for the tapped one.
 * Each onResume reads the login code and address from the application object and starts a
 * LeakGetProjectInfoThread, whose reply reaches handler on the UI thread. handler closes the
 * progress dialog and then shows either an error toast or a new ProjectInfoListAdapter. The empty
 * view appears while the list has no adapter or no items.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ProjectInfo;
import com.example.classes.ProjectInfoList;
import com.example.database.DataBase;
import com.example.myThread.LeakGetProjectInfoThread;

public class LeakProjectListActivity extends Activity {
	private ImageButton back;
	private ListView listView;

	private ProjectInfoListAdapter adap;
	private String address = "";

	private ProgressDialog mDialog;
	private DataBase db;

	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leakprojectlist);
		Log.i("LeakProjectListActivity", "LeakProjectListActivity->onCreate");

		db = DataBase.getInstance(getApplicationContext());

		back = (ImageButton) findViewById(R.id.btn_leakprojectlistback);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeakProjectListActivity.this.finish();
			}
		});

		listView = (ListView) findViewById(R.id.leakprojectlist);
		// Until handler installs an adapter, the list shows this view.
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows exist only after handler has set adap, so it is non-null here; the
				// project's id, name and roles go under LeakTaskListActivity's keys.
				ProjectInfo data = (ProjectInfo) adap.getItem(position);
				Bundle bundle = new Bundle();
				bundle.putString(LeakTaskListActivity.PROJECTINFOGUID, data.getId());
				bundle.putString(LeakTaskListActivity.PROJECTINFONAME, data.getProjectName());
				// The roles value decides on the next screen whether its add button is visible.
				bundle.putString(LeakTaskListActivity.PROJECTINFOROLE, data.getRoles());
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(LeakProjectListActivity.this, LeakTaskListActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppData ad = (AppData) getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		getData();
	}

	/**
	 * what 0 shows the "error" text from the bundle; what 1 replaces the adapter with one over the
	 * serialized ProjectInfoList.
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
				Bundle bd = msg.getData();
				ProjectInfoList dataList = (ProjectInfoList) bd.getSerializable("ProjectInfoList");
				adap = new ProjectInfoListAdapter(dataList);
				listView.setAdapter(adap);
				break;
			}
		}
	};

	/**
	 * 获取工程项目
	 */
	private void getData() {
		// The dialog is created once and reused; it is shown only when not already showing and the
		// activity is not finishing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}

		// A new worker thread per call, given handler so its reply runs on the UI thread.
		new Thread(new LeakGetProjectInfoThread(address, token, handler)).start();
	}

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	class ViewHolder {
		TextView projectName;
	}

	/**
	 * Adapter over the fetched projects; each row shows only the project name.
	 */
	class ProjectInfoListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater.from(LeakProjectListActivity.this);
		private ProjectInfoList dataList;

		public ProjectInfoListAdapter(ProjectInfoList list) {
			this.dataList = list;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.foundation_project_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.projectName = (TextView) convertView.findViewById(R.id.tv_foundationProjectName);
				convertView.setTag(view);
			} else {
				// A recycled row gets back the holder stored as its tag when it was first
				// inflated.
				view = (ViewHolder) convertView.getTag();
			}
			// 获取要显示的数据对象
			ProjectInfo project = dataList.get(position);
			view.projectName.setText(project.getProjectName());
			return convertView;
		}

	}
}
