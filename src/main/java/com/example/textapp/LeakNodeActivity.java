/*
 * Shows the leak categories and their nodes for one project, fetched from a server, and starts a
 * new leak record when a node is tapped. onCreate reads a token and server address, taking stored
 * user and config values first and the application object second. It also reads the project id and
 * name from the launching intent, then starts a fetch, and onResume fetches again. A
 * LeakGetLeakNodesThread answers through handler, which closes the progress dialog and either
 * shows an error or installs a category adapter. Each category row holds a grid of node buttons
 * that carry their LeakNode as tag and route clicks to this activity's onClick, which opens
 * LeakDataFillActivity.
 */
package com.example.textapp;

import java.lang.Thread.UncaughtExceptionHandler;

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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTask;
import com.example.classes.LeakData;
import com.example.classes.LeakNode;
import com.example.classes.LeakNodeList;
import com.example.database.DataBase;
import com.example.myThread.LeakGetLeakNodesThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

/**
 * Serves as the click listener for every node button built by LeakNodeListAdapter, besides
 * handling uncaught exceptions while it is the default handler.
 */
public class LeakNodeActivity extends Activity implements UncaughtExceptionHandler, OnClickListener {
	/**
	 * Intent extra keys, also used as saved-state keys; LeakTaskListActivity writes its extras
	 * under constants with the same strings, so both pairs must stay equal.
	 */
	public final static String PROJECTINFOGUID = "ProjectInfoGuid";
	public final static String PROJECTINFONAME = "ProjectInfoName";

	private DataBase db;
	private AppData app;

	private ProgressDialog mDialog;

	private String projectGuid;
	private String projectName;

	private ImageButton back;
	private TextView title;
	private ListView listView;

	private LeakCategoryListAdapter categoryListAdapter;
	/**
	 * Starts empty; getData starts no request while it is still null or empty after onCreate.
	 */
	private String address = "";
	private String pictrueAddress = "";

	private String token;
	private LeakNodeList NodeList;
	private FoundTask Task;
	/**
	 * The default handler in place before this activity replaced it; onDestroy restores it and
	 * uncaughtException forwards to it.
	 */
	private UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaknodelist);
		// This becomes the process-wide default handler. An uncaught exception on any thread
		// without its own handler is then logged in uncaughtException and handed on to the handler
		// found here.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);

		app = (AppData) getApplication();
		// The stored user's token wins, and the login user's code from the application object is
		// used only when that token is null or empty.
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		if (StringUtils.isNullOrEmpty(token))
			token = app.getLoginUser().getCode();

		// Same precedence as the token: configured address first, application address only as
		// fallback.
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if (StringUtils.isNullOrEmpty(address))
			address = app.getAddress();

		// 获取参数
		Intent in = getIntent();
		// getExtras is dereferenced at once, so the activity must be launched with extras, as the
		// add button in LeakTaskListActivity does.
		Bundle extData = in.getExtras();
		projectGuid = extData.getString(PROJECTINFOGUID);
		projectName = extData.getString(PROJECTINFONAME);

		back = (ImageButton) findViewById(R.id.btn_leakNodelistback);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LeakNodeActivity.this.finish();
			}
		});

		title = (TextView) findViewById(R.id.leakNodelisttitle);
		title.setText(projectName);

		listView = (ListView) findViewById(R.id.lv_leakNodelist);

		// The result arrives later on handler, so listView has no adapter until the worker
		// replies.
		getData();
		Log.i("LeakNodeActivity", "LeakNodeActivity->onCreate");
	}

	/**
	 * Called only when saved state exists and after onCreate, so these four values replace what
	 * onCreate read from the intent and stores.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		projectGuid = savedInstanceState.getString(PROJECTINFOGUID);
		projectName = savedInstanceState.getString(PROJECTINFONAME);
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putString(PROJECTINFOGUID, projectGuid);
		outState.putString(PROJECTINFONAME, projectName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * Created on the main thread when the activity is constructed, so messages posted by the
	 * worker run on the UI thread. what 0 carries an "error" text and an optional "goBack" flag
	 * that finishes the screen; what 1 carries the serialized LeakNodeList.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Relies on getData having created mDialog before any worker could post here; every
			// code closes the dialog first.
			mDialog.cancel();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("error"), Toast.LENGTH_LONG).show();
				if (bundle.getBoolean("goBack", false))
					finish();
				break;
			case 1:
				Bundle bundle1 = msg.getData();
				NodeList = (LeakNodeList) bundle1.getSerializable("LeakNodeList");
				categoryListAdapter = new LeakCategoryListAdapter(NodeList);
				listView.setAdapter(categoryListAdapter);
				break;
			}
		}
	};

	/**
	 * One ProgressDialog is reused across calls and shown only when not already showing and the
	 * activity is not finishing, so calls from onCreate and onResume do not stack dialogs.
	 */
	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}

		// With an empty address no request is started; the dialog closes and a toast is shown.
		if (!StringUtils.isNullOrEmpty(address)) {
			// A fresh thread per call; it receives handler so its reply is delivered on the UI
			// thread.
			new Thread(new LeakGetLeakNodesThread(address, token, handler)).start();
		} else {
			mDialog.cancel();
			Toast.makeText(getApplicationContext(), "调用地址为空", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null)
			mDialog.dismiss();
		// Restores the previous default only while this instance is still the default, so a
		// handler installed later by other code is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->LeakNodeActivity", ex.toString());
		// With no previous default the exception is only logged.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	class ViewHolder {
		TextView Category;
		GridView GvNodes;
		TextView Description;
	}

	class NodeHolder {
		Button Name;
	}

	/**
	 * One row per category LeakNode in the fetched list; rows reuse their ViewHolder through the
	 * view tag.
	 */
	public class LeakCategoryListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater.from(LeakNodeActivity.this);
		private LeakNodeList DList;

		public LeakCategoryListAdapter(LeakNodeList list) {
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
			ViewHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_category_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.Category = (TextView) convertView.findViewById(R.id.tv_leakCategory);
				view.GvNodes = (GridView) convertView.findViewById(R.id.gvleakNodes);
				view.Description = (TextView) convertView.findViewById(R.id.tv_leakDescription);
				convertView.setTag(view);
			} else {
				// A recycled row gets back the holder stored as its tag when it was first
				// inflated.
				view = (ViewHolder) convertView.getTag();
			}

			// 获取要显示的数据对象
			LeakNode category = DList.get(position);
			view.Category.setText(category.getName());
			// A new grid adapter is built on every bind because a recycled row may now show a
			// different category.
			LeakNodeListAdapter nodeAdapter = new LeakNodeListAdapter(category);
			view.GvNodes.setAdapter(nodeAdapter);

			view.Description.setText(category.getDescription());

			return convertView;
		}
	}

	/**
	 * Grid adapter over the child nodes of one category, as returned by getNodes.
	 */
	public class LeakNodeListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater.from(LeakNodeActivity.this);
		private LeakNode Data;

		public LeakNodeListAdapter(LeakNode data) {
			Data = data;
		}

		@Override
		public int getCount() {
			return Data.getNodes().size();
		}

		@Override
		public Object getItem(int position) {
			return Data.getNodes().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NodeHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_node_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				view = new NodeHolder();
				view.Name = (Button) convertView.findViewById(R.id.btn_leakNode);
				convertView.setTag(view);
			} else {
				view = (NodeHolder) convertView.getTag();
			}

			LeakNode node = Data.getNodes().get(position);
			// The parent category's guid and name are copied into the node here because onClick
			// receives only the node and reads these fields from it.
			node.setCategoryGuid(Data.getGuid());
			node.setCategoryName(Data.getName());

			view.Name.setText(node.getName());
			// The node rides on the button so the shared onClick can recover it from the tag.
			view.Name.setTag(node);
			view.Name.setOnClickListener(LeakNodeActivity.this);

			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		LeakNode node = (LeakNode) v.getTag();

		LeakData doc = new LeakData();
		// Every tap creates a separate record with a newly generated guid, combining this screen's
		// project with the tapped node's category and node fields.
		doc.setGuid(StringUtils.genUUID());
		doc.setProjectGuid(projectGuid);
		doc.setProjectName(projectName);

		doc.setCategoryGuid(node.getCategoryGuid());
		doc.setCategoryName(node.getCategoryName());
		doc.setNodeGuid(node.getGuid());
		doc.setNodeName(node.getName());
		doc.setMetDescription(node.getDescription());
		doc.setPicDescription(node.getPicDescription());
		// Marks the record as new; LeakTaskListActivity opens existing records in the same form
		// with this flag false.
		doc.setIsAdd(true);

		Bundle bd = new Bundle();
		// LeakDataFillActivity receives the record under this key, the same key
		// LeakTaskListActivity uses.
		bd.putSerializable("LeakDataKey", doc);
		Intent intent = new Intent();
		intent.putExtras(bd);
		intent.setClass(LeakNodeActivity.this, LeakDataFillActivity.class);
		startActivity(intent);
	}

}
