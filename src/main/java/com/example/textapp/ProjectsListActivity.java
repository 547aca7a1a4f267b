/*
 * Fetches the project list from the server on a worker thread every time the screen resumes, then
 * flattens it into rows: each project followed by its child projects. The handler runs on the UI
 * thread; it closes the progress dialog and either shows the error text or rebuilds rows and
 * redraws. A tap passes the row's id, name and point to the screen built by open(), which a
 * subclass overrides to send taps elsewhere.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.ChildProjectInfo;
import com.example.classes.ProjectInfo;
import com.example.classes.ProjectInfoList;
import com.example.myThread.LeakGetProjectInfoThread;

import java.util.ArrayList;

/**
 * 见证取样：选择工程项目（子项目列在其项目下），显示未见证样品数，点击进入见证列表
 */
public class ProjectsListActivity extends Activity {

	/** 每行：projectId, projectName, BaiduPoint, 未见证数, 显示名称 */
	private ArrayList<String[]> rows = new ArrayList<String[]>();
	private ProjectAdapter adap = new ProjectAdapter();
	/**
	 * Created once in onCreate and reused by every onResume.
	 */
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_projects_list);
		((TextView) findViewById(R.id.tv_title)).setText("见证取样");
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.lv_projects);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		listView.setAdapter(adap);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes rows directly; a child row carries its child code as the
				// projectId.
				String[] row = rows.get(position);
				Intent intent = open();
				intent.putExtra("projectId", row[0]);
				intent.putExtra("projectName", row[1]);
				intent.putExtra("BaiduPoint", row[2]);
				// The shared static tab index is reset to 0 before each navigation.
				AppData.TabIndex = 0;
				startActivity(intent);
			}
		});
		mDialog = new ProgressDialog(this);
	}

	/** 点击工程打开的界面：见证列表（检验工程管理换成样品列表） */
	protected Intent open() {
		return new Intent(this, WitnessTabActivity.class);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 每次回到本页都重新获取，未见证数随见证而变
		AppData ad = (AppData) getApplication();
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Not shown while finishing, and not shown a second time while a fetch is still running.
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Each resume starts another fetch, and the handler cancels the dialog when a reply
		// arrives.
		new Thread(new LeakGetProjectInfoThread(ad.getAddress(), ad.getLoginUser().getCode(), handler)).start();
	}

	@Override
	protected void onDestroy() {
		// Dismissed so the dialog window is not left attached to a destroyed activity.
		mDialog.dismiss();
		super.onDestroy();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.cancel();
			// 1 is success; any other code carries its text under the "error" key.
			if (msg.what != 1) {
				Toast.makeText(getApplicationContext(), msg.getData().getString("error"), Toast.LENGTH_LONG).show();
				return;
			}
			ProjectInfoList list = (ProjectInfoList) msg.getData().getSerializable(LeakGetProjectInfoThread.PROJECTINFOLIST_KEY);
			// Cleared first, so a repeat fetch replaces the list instead of appending to it.
			rows.clear();
			for (ProjectInfo p : list.GetDats()) {
				// Child rows use the child code as their id and get an indent marker in front of
				// the display name.
				rows.add(new String[] { p.getId(), p.getProjectName(), p.getBaiduPoint(),
						String.valueOf(p.getUnWitnessedSamplsCount()), p.getProjectName() });
				for (ChildProjectInfo c : p.getBidProjects().GetDats()) {
					rows.add(new String[] { c.getChildCode(), c.getChildName(), c.getChildPoints(),
							String.valueOf(c.getChildCounts()), "　└ " + c.getChildName() });
				}
			}
			adap.notifyDataSetChanged();
		}
	};

	class ProjectAdapter extends BaseAdapter {
		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view; only the two texts change.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.projects_item, null);
			}
			String[] row = rows.get(position);
			((TextView) convertView.findViewById(R.id.tv_projectname)).setText(row[4]);
			((TextView) convertView.findViewById(R.id.tv_projectcount)).setText("未见证：" + row[3]);
			return convertView;
		}
	}
}
