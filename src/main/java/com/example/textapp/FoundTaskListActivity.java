/*
 * Shows a server-side list of foundation detection tasks, filtered by pile number, detection
 * method and state, and lets the user open, start, stop or change equipment for each task. The
 * list carried in the launching intent is stored, but the ListView gets an adapter only when a
 * task query answers. onResume starts a task query and a method query on background threads. Both
 * post to the shared handler, which closes the progress dialog and updates the list or the method
 * spinner. A method result or a start result each trigger another task query, so one resume ends
 * with two task queries.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTask;
import com.example.classes.FoundTaskList;
import com.example.myThread.GetDetectMethodsThread;
import com.example.myThread.GetDetectTasksThread;
import com.example.myThread.StartTaskThread;
import com.example.mytools.UtilTool;

public class FoundTaskListActivity extends Activity {
	
	/**
	 * Login user's code, passed to every request thread.
	 */
	private String token;
	/**
	 * Server address from AppData, kept across instance-state saves.
	 */
	private String address = "";
	
	/**
	 * Replaced by each task-query result (what 3).
	 */
	private FoundTaskList FoundTasks;
	
	private ListView listView;
	private Button btnSearch;
	private EditText et_PileNum;
	private ImageButton back;

	/**
	 * One dialog shared by all three request methods, created lazily and closed in every handler
	 * case.
	 */
	private ProgressDialog mDialog;

	/**
	 * Stays null until the state spinner reports a selection, so a query that runs earlier passes
	 * null.
	 */
	private String CurrentState;
	/**
	 * Same as CurrentState: null until the method spinner reports a selection.
	 */
	private String DetectionMethod;
	
	/**
	 * Starts empty and is filled only by setJcff from the server's method list.
	 */
	private ArrayAdapter<String> jcffAdapter;
	private ArrayAdapter<String> jcztAdapter;
	
	private Spinner spStep;
	private Spinner spJcff;
	
	private FoundTaskListAdapter adap;
	
	private AppData ad;
	
	/**
	 * Scopes every task query to one foundation project.
	 */
	private String FoundationProjectGuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foundtasklist);

		ad = (AppData) getApplication();
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		
		Intent in = getIntent();
		Bundle extData = in.getExtras();
		// The launching intent must carry both extras, since getExtras is used without a check.
		FoundTasks = (FoundTaskList) extData.getSerializable("FoundTaskList");
		FoundationProjectGuid = extData.getString("FoundationProjectGuid");
		

		back = (ImageButton) findViewById(R.id.btn_foundtasklistback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		spStep = (Spinner) findViewById(R.id.sp_foundTask_step); 
		spJcff = (Spinner) findViewById(R.id.sp_foundTask_method); 
		btnSearch = (Button)findViewById(R.id.btn_query); 
		et_PileNum = (EditText)findViewById(R.id.et_foundTask_PileNum); 
		listView = (ListView) findViewById(R.id.foundtasklist);
		// Shown while the list has no adapter or an empty one.
		listView.setEmptyView(findViewById(R.id.empty));
		
		
		
		String[] dataJczt =getResources().getStringArray(R.array.jczt);
        jcztAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, dataJczt);
        jcztAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStep.setAdapter(jcztAdapter);
        // 添加事件Spinner事件监听    
        spStep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the same resource array the adapter was built from, so the position maps
				// to the text shown.
				CurrentState = getResources().getStringArray(R.array.jczt)[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        
        
        jcffAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item);
        jcffAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spJcff.setAdapter(jcffAdapter);
        // 添加事件Spinner事件监听    
        spJcff.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				 // Takes the visible text of the chosen method, as filled by setJcff.
				 DetectionMethod = jcffAdapter.getItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
        
        btnSearch.setOnClickListener(new View.OnClickListener(){
        	@Override
			public void onClick(View v) {
        		// Reruns the query with the current pile-number text and spinner values.
        		getData();
			}});

		Log.i("FoundTaskListActivity", "FoundTaskListActivity->onCreate");
	}

	/**
	 * Splits a comma-separated list: "A,B" gives two entries. Clearing first keeps repeated
	 * resumes from stacking duplicates.
	 */
	private void setJcff(String ss) {
		jcffAdapter.clear();
		jcffAdapter.addAll(ss.split(","));
		jcffAdapter.notifyDataSetChanged();

	}

	/**
	 * Only these three strings are restored; the task list and filters are rebuilt by the requests
	 * in onResume.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		FoundationProjectGuid = savedInstanceState.getString("FoundationProjectGuid");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putString("FoundationProjectGuid", FoundationProjectGuid);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Created as a field on the main thread, so every message from the request threads is handled
	 * on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 0:
				// mDialog exists here because every message answers a request method that created
				// it.
				mDialog.cancel();

				bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("error"), Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();

				bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				// Reloads the list after a start so the row's buttons reflect the task's new
				// state.
				getData();
				break;
				
			case 2:
				mDialog.cancel();

				bundle = msg.getData();
				// Fills the method spinner, then queries tasks again with the refreshed filters.
				setJcff(bundle.getString("result"));
				getData();
				break;
			case 3:
				mDialog.cancel();

				bundle = msg.getData();
				FoundTasks = (FoundTaskList) bundle
						.getSerializable("FoundTaskList");
				// Each result gets a fresh adapter, discarding the previous list.
				adap = new FoundTaskListAdapter(FoundTasks);
				listView.setAdapter(adap);

				break;
			}
		};

	};

	/**
	 * The pile-number text is read here on the UI thread, before the worker starts.
	 */
	private void getData() {
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Skips show() while the activity is closing or the dialog is already up from another
		// request.
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new GetDetectTasksThread(address, token,
				FoundationProjectGuid, et_PileNum.getText().toString(), DetectionMethod, CurrentState,
				handler)).start();
	}

	/**
	 * Asks the server to start one task; its answer arrives through the shared handler.
	 */
	private void startTask(String guid) {
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new StartTaskThread(address, token, guid, handler)).start();
	}
	
	/**
	 * Loads the detection-method list that feeds the method spinner.
	 */
	private void getDetectMethods() {
		if (mDialog == null)
			mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new GetDetectMethodsThread(address, token,  handler)).start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	
		
		// Runs on every return to this screen, so edits made in the task screens show up without a
		// manual search.
		getData();
		getDetectMethods();
	}
	/**
	 * Renders one FoundTask per row and wires its buttons to the task screens or to startTask.
	 */
	public class FoundTaskListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(FoundTaskListActivity.this);

		private FoundTaskList DList;

		public FoundTaskListAdapter(FoundTaskList list) {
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

		/**
		 * True if any task with a different guid is selected and differs in method or state. For
		 * example, another selected task with the same method and state does not count.
		 */
		private boolean existsOtherSelected(String guid, String method,
				String state) {
			boolean result = false;
			for (FoundTask item : DList.GetDats()) {
				if (!item.getGuid().equals(guid) && item.getSelected()) {

					if (!(item.getDetectionMethod().equals(method) && item
							.getStateName().equals(state))) {
						result = true;
						break;
					}
				}
			}
			return result;
		}

		/**
		 * True if any task with a different guid is selected.
		 */
		private boolean existsOtherSelected(String guid) {
			boolean result = false;
			for (FoundTask item : DList.GetDats()) {
				if (!item.getGuid().equals(guid) && item.getSelected()) {

					result = true;
					break;
				}
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;

			// Inflates only for a new row; recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.foundation_task_item, null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				view = new ViewHolder();
				view.Guid = (TextView) convertView
						.findViewById(R.id.tv_foundTaskGuid);
				view.PileNum = (TextView) convertView
						.findViewById(R.id.tv_foundTaskPileNum);
				view.DocumentNum = (TextView) convertView
						.findViewById(R.id.tv_foundTaskDocumentNum);
				view.DetectionContent = (TextView) convertView
						.findViewById(R.id.tv_foundTaskContent);
				view.DetectionMethod = (TextView) convertView
						.findViewById(R.id.tv_foundTaskMethod);
				view.State = (TextView) convertView
						.findViewById(R.id.tv_foundTaskState);

				view.check = (Button) convertView
						.findViewById(R.id.bt_foundTask);

				view.start = (Button) convertView
						.findViewById(R.id.bt_foundTask_start);
				view.stop = (Button) convertView
						.findViewById(R.id.bt_foundTask_stop);
				view.change = (Button) convertView
						.findViewById(R.id.bt_foundTask_change);
				view.lay = (LinearLayout) convertView
						.findViewById(R.id.ly_optBtns);

				convertView.setTag(view);

			} else {
				view = (ViewHolder) convertView.getTag();
			}

			// Every field is rebound on each call because a recycled row still shows its previous
			// task.
			FoundTask dev = DList.get(position);

			view.Guid.setText(dev.getGuid());
			view.PileNum.setText(UtilTool.getBrief("检测桩号：" + dev.getPileNum(),
					17));
			view.DocumentNum.setText("检测流水号：" + dev.getDocumentNum());
			view.DetectionContent.setText("检测内容：" + dev.getDetectionContent());
			view.DetectionMethod.setText("检测方法：" + dev.getDetectionMethod());

			view.State.setText("检测状态：" + dev.getStateName());
			// Reset to visible first because a recycled row may have had the bar hidden.
			view.lay.setVisibility(View.VISIBLE);

			// Only a flag of exactly 1 shows the button; any other value hides it.
			if (dev.getEnabled() == 1) {
				view.check.setVisibility(View.VISIBLE);
				view.check.setText(dev.getTitle());
			} else {
				view.check.setVisibility(View.GONE);
			}

			if (dev.getStartEnabled() == 1) {
				view.start.setVisibility(View.VISIBLE);
			} else {
				view.start.setVisibility(View.GONE);
			}

			if (dev.getChangeEnabled() == 1) {
				view.change.setVisibility(View.VISIBLE);
			} else {
				view.change.setVisibility(View.GONE);
			}

			if (dev.getStopEnabled() == 1) {
				view.stop.setVisibility(View.VISIBLE);
			} else {
				view.stop.setVisibility(View.GONE);
			}

			// The bar hides only when all four flags are exactly 0. A flag of, say, 2 hides its
			// button but keeps the bar.
			if (dev.getEnabled() == 0 && dev.getStartEnabled() == 0
					&& dev.getStopEnabled() == 0 && dev.getChangeEnabled() == 0) {
				view.lay.setVisibility(View.GONE);
			}

			// Each listener reads its task from the button's tag, which is reset on every bind.
			view.check.setTag(dev);
			view.check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FoundTask dev = (FoundTask) v.getTag();
					// A camera flag of 1 opens the photo screen; any other value opens the fill
					// screen. Both receive the task under "FoundTaskKey".
					if (dev.getCamera() == 1) {
						Bundle bd = new Bundle();
						bd.putSerializable("FoundTaskKey", dev);
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(FoundTaskListActivity.this,
								FoundTaskTakePhotoActivity.class);
						startActivity(intent);
					} else {

						Bundle bd = new Bundle();
						bd.putSerializable("FoundTaskKey", dev);
						Intent intent = new Intent();
						intent.putExtras(bd);
						intent.setClass(FoundTaskListActivity.this,
								FoundTaskFillActivity.class);
						startActivity(intent);
					}

				}
			});

			view.start.setTag(dev);
			view.start.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FoundTask dev = (FoundTask) v.getTag();

					startTask(dev.getGuid());
				}
			});

			view.stop.setTag(dev);
			view.stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FoundTask dev = (FoundTask) v.getTag();

					Bundle bd = new Bundle();
					bd.putSerializable("FoundTaskKey", dev);
					Intent intent = new Intent();
					intent.putExtras(bd);
					intent.setClass(FoundTaskListActivity.this,
							FoundTaskStopActivity.class);
					startActivity(intent);
				}
			});

			view.change.setTag(dev);
			view.change.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FoundTask dev = (FoundTask) v.getTag();

					Bundle bd = new Bundle();
					bd.putSerializable("FoundTaskKey", dev);
					Intent intent = new Intent();
					intent.putExtras(bd);
					intent.setClass(FoundTaskListActivity.this,
							FoundEquipActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches a row's views so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView Guid;
		TextView PileNum;
		TextView DocumentNum;
		TextView DetectionContent;
		TextView DetectionMethod;
		TextView State;
		Button check;
		Button start;
		Button stop;
		Button change;
		LinearLayout lay;
	}

}
