/*
 * Displays one leak record passed in through the launching Intent. onCreate picks the token and
 * server addresses, then getData fills the text fields, binds the operation history and starts
 * LeakGetLeakPicsThread with the record's guid and picture list. That thread replies through
 * handler, which closes the shared progress dialog and either toasts a message or puts the
 * returned PicInfoList into the record and the grid's MyImageAdapter. Tapping a thumbnail runs
 * DownImageTask, which reuses the same mDialog, loads one bitmap off the main thread and shows it
 * in a dialog. While the screen lives, it is also the process-wide uncaught-exception handler.
 */
package com.example.textapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.LeakData;
import com.example.classes.LeakOperInfo;
import com.example.classes.LeakOperInfoList;
import com.example.classes.PicInfo;
import com.example.classes.PicInfoList;
import com.example.database.DataBase;
import com.example.myThread.LeakGetLeakPicsThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

/**
 * Shows one leak record passed in under LEAKDATAKEY. Its pictures load on a background thread,
 * and its operation history is listed below the record's fields.
 */
public class LeakDataShowActivity extends Activity implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Extras key under which the caller puts a Serializable LeakData; onCreate reads it with
	 * getSerializable, and the saved-state methods reuse the same key.
	 */
	public static final String LEAKDATAKEY = "LeakDataKey";

	private ImageButton back;
	private TextView title;
	/**
	 * One progress dialog shared by getLeakPics, DownImageTask and handler; it is created lazily
	 * and dismissed in onDestroy.
	 */
	private ProgressDialog mDialog;
	/**
	 * Both addresses take the config reader's value first, and AppData's value only fills a null
	 * or empty one.
	 */
	private String address = "";
	private String pictrueAddress = "";
	private String token;
	/**
	 * Default handler captured in onCreate before this activity replaces it, kept so exceptions
	 * can be passed on and the handler restored in onDestroy.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	/**
	 * Record being shown; handler replaces its picture list once the background load replies.
	 */
	private LeakData Task;
	private TextView edt_workDate;
	private TextView edt_buildingNo;
	private TextView tv_description;
	private TextView leak_fill_zfyq;
	private TextView leak_fill_tpyq;
	private GridView gv_pic;
	private ListView lv_leakoperlist;
	private LinearLayout taskFillOpers;

	private MyImageAdapter imageAdapter;
	private MyOperAdapter operAdapter;

	private DataBase db;

	private AppData app;

	/**
	 * Runs on the main thread, where the picture thread posts its replies. Each message first
	 * cancels mDialog, so mDialog must exist before any reply; getLeakPics creates it before
	 * starting the thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();

			switch (msg.what) {
			// Code 0 carries a text under "result", which is only toasted.
			case 0:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				break;
			// Code 2 carries the loaded PicInfoList under "LeakData". It replaces the record's
			// list, and only now is the adapter attached to the grid and given that list, whose
			// notifyDataSetChanged redraws the cells.
			case 2:
				PicInfoList dataList = (PicInfoList) msg.getData()
						.getSerializable("LeakData");
				Task.setPics(dataList);
				gv_pic.setAdapter(imageAdapter);
				imageAdapter.addDatas(Task.getPics());
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaktask_show);
		// This replaces the default handler for the whole process, so uncaught exceptions on any
		// thread without their own handler end up in uncaughtException below, which hands them on
		// to the handler found here.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("LeakDataShowActivity", "LeakDataShowActivity->onCreate");

		app = (AppData) this.getApplication();
		// The stored user's token wins; only when it is null or empty does the login user's code
		// from AppData stand in.
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		if (token == null || "".equals(token)) {
			token = app.getLoginUser().getCode();
		}
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if (address == null || "".equals(address)) {
			address = app.getAddress();
		}
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress)) {
			pictrueAddress = app.getPictrueAddress();
		}
		
		db = DataBase.getInstance(getApplicationContext());

		// The caller must put a LeakData under LEAKDATAKEY, because Task is dereferenced right
		// below for the title and in getData.
		Intent in = this.getIntent();
		Bundle mybundle = in.getExtras();
		Task = (LeakData) mybundle.getSerializable(LEAKDATAKEY);

		back = (ImageButton) this.findViewById(R.id.btn_leakfillback);
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				LeakDataShowActivity.this.finish();
			}
		});

		title = (TextView) this.findViewById(R.id.leakfilltitle);
		title.setText(Task.getProjectName());

		getData(Task);
	}

	/**
	 * Binds the views and fills them from task. Date, building part and description are set only
	 * when getIsAdd is false. The two requirement texts turn each literal backslash-n pair into a
	 * real line break, so "a\\nb" shows as two lines; a null or empty text shows as empty.
	 */
	private void getData(LeakData task) {
		edt_workDate = (TextView) findViewById(R.id.edt_workDate);
		edt_buildingNo = (TextView) findViewById(R.id.edt_buildingNo);
		tv_description = (TextView) findViewById(R.id.tv_description);
		leak_fill_zfyq = (TextView) findViewById(R.id.leak_fill_zfyq);
		leak_fill_tpyq = (TextView) findViewById(R.id.leak_fill_tpyq);
		gv_pic = (GridView) findViewById(R.id.pic);
		lv_leakoperlist = (ListView) findViewById(R.id.lv_leakoperlist);
		taskFillOpers = (LinearLayout) findViewById(R.id.taskFillOpers);

		if (!task.getIsAdd()) {
			edt_workDate.setText(task.getWorkDate());
			// Shown as building;floor;axis, e.g. building 3, floor 2, axis A gives "3;2;A".
			edt_buildingNo.setText(task.getBuildingNo() + ";"
					+ task.getFloor() + ";" + task.getAxis());
			tv_description.setText(task.getDescription());

		}
		leak_fill_zfyq
				.setText(StringUtils.isNullOrEmpty(task.getMetDescription()) ? ""
						: task.getMetDescription().replace("\\n", "\n"));
		leak_fill_tpyq
				.setText(StringUtils.isNullOrEmpty(task.getPicDescription()) ? ""
						: task.getPicDescription().replace("\\n", "\n"));
		// The adapter starts with the record's current pictures, but the grid gets it only when
		// handler receives the loaded list.
		imageAdapter = new MyImageAdapter(task.getPics());
		getLeakPics();
		

		// With no operations the whole history block is hidden and no operation adapter is made.
		if (task.getOpers().size() == 0) { 
			taskFillOpers.setVisibility(View.GONE);
		} else {
			taskFillOpers.setVisibility(View.VISIBLE);
			operAdapter = new MyOperAdapter(task.getOpers());
			lv_leakoperlist.setAdapter(operAdapter); 
		}

	}

	/**
	 * Shows the progress dialog unless the activity is finishing or the dialog is already up, then
	 * starts the picture thread with the record's guid, its current picture list and handler for
	 * the reply.
	 */
	private void getLeakPics() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// 开启新线程来加载数据
		new Thread(new LeakGetLeakPicsThread(Task.getGuid(), Task.getPics(),
				handler)).start();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the values written by onSaveInstanceState under the same keys, before the
		// base class restores view state.
		this.address = savedInstanceState.getString("address");
		this.token = savedInstanceState.getString("token");
		this.Task = savedInstanceState.getParcelable(LEAKDATAKEY);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable(LEAKDATAKEY, Task);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Token and address chosen in onCreate (or restored) stay; AppData's values fill only an empty
	 * one.
	 */
	@Override
	protected void onResume() {

		super.onResume();

		AppData ad = (AppData) this.getApplication();

		if (StringUtils.isNullOrEmpty(token))
			this.token = ad.getLoginUser().getCode();
		if (StringUtils.isNullOrEmpty(address))
			this.address = ad.getAddress();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a still-open progress dialog from outliving the activity's window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Restores the captured handler only if this activity is still the installed default, so a
		// handler installed later elsewhere stays in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * 线程
	 * */
	public class DownImageTask extends AsyncTask<String, Integer, Bitmap> {

		/**
		 * Record guid and picture to fetch are fixed at construction, so execute() is called with
		 * no parameters and doInBackground ignores params.
		 */
		private String guid;
		private PicInfo data;
		

		public DownImageTask(String guid, PicInfo data) {
			this.guid = guid;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the load; creates the shared dialog if no earlier
			// step has, and shows it unless it is already up.
			if (mDialog == null) {
				mDialog = new ProgressDialog(LeakDataShowActivity.this);
			}
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Runs on a worker thread; a null bitmap is passed on to onPostExecute, which only
			// logs it.
			return LeakGetLeakPicsThread.loadBitmap(guid, data,true);
		}

		protected void onPostExecute(Bitmap result) {
			mDialog.cancel();
			// A null bitmap is only logged, and no dialog opens; none opens either once the screen
			// is being left.
			if (result != null && !isFinishing()) {
				showLargeImage(result);
			} else {
				Log.i("loadBitmap", "map is null");
			}
		}

	}

	/***************************************** MyImageAdapter ***********************************************/
	class ViewHolder {
		ImageView img;
	}

	public class MyImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(LeakDataShowActivity.this);
		/**
		 * Replaced as a whole by addDatas; getCount and getView read it directly.
		 */
		private PicInfoList DList;

		public MyImageAdapter(PicInfoList list) {
			DList = list;
		}

		// 向adapter中添加List数据源
		public void addDatas(PicInfoList list) {
			// Replaces rather than appends, then tells the grid to redraw every cell from the new
			// list.
			DList = list;
			this.notifyDataSetChanged();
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
			// A new cell inflates leak_image_item and stores its holder in the view's tag; a
			// recycled cell reuses that holder, so findViewById runs once per cell.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_image_item,
						null);
				view = new ViewHolder();
				view.img = (ImageView) convertView
						.findViewById(R.id.img_pic);
				convertView.setTag(view);

			} else {
				view = (ViewHolder) convertView.getTag();
			}
			PicInfo dev = DList.get(position);
			// A picture with no bitmap yet shows the xzsb drawable instead.
			if (dev.getBitmap() != null) {
				view.img.setImageBitmap(dev.getBitmap());
			} else {
				view.img.setImageResource(R.drawable.xzsb);
			}
			// The PicInfo rides on the image's tag, so a click fetches the picture that the
			// recycled view shows now, not the one it was first made for.
			view.img.setTag(dev);
			view.img.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap starts a new task for the record's guid and that picture; the task
					// shows the shared dialog while it loads.
					new DownImageTask(Task.getGuid(), (PicInfo) v
							.getTag()).execute();
				}
			});
			return convertView;
		}
	}

	class OperHolder {
		TextView tv_PersonName;
		TextView tv_SubmitTime;
		TextView tv_StepName;
		TextView tv_Conclusion;
		TextView tv_Opinion;
	}

	/**
	 * List adapter over the record's operations; unlike the picture adapter its list is fixed at
	 * construction and never replaced.
	 */
	public class MyOperAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(LeakDataShowActivity.this);
		private LeakOperInfoList DList;

		public MyOperAdapter(LeakOperInfoList list) {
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
			OperHolder view;
			// Same holder reuse as the picture grid: the five text views are looked up only when
			// the row is first inflated.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.leak_task_oper, null);
				view = new OperHolder();
				view.tv_PersonName = (TextView) convertView.findViewById(R.id.tv_PersonName);
				view.tv_SubmitTime = (TextView) convertView.findViewById(R.id.tv_SubmitTime);
				view.tv_StepName = (TextView) convertView.findViewById(R.id.tv_StepName);
				view.tv_Conclusion = (TextView) convertView.findViewById(R.id.tv_Conclusion);
				view.tv_Opinion = (TextView) convertView.findViewById(R.id.tv_Opinion);
				convertView.setTag(view);
			} else {
				view = (OperHolder) convertView.getTag();
			}
			LeakOperInfo dev = DList.get(position);
			view.tv_PersonName.setText(dev.getPersonName());
			view.tv_SubmitTime.setText(dev.getSubmitTime());
			view.tv_StepName.setText(dev.getStepName());
			view.tv_Conclusion.setText(dev.getConclusion());
			view.tv_Opinion.setText(dev.getOpinion());
			
			return convertView;
		}
	}

	/**
	 * Logs the exception, then hands it on to the handler that was the default before this screen.
	 */
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->LeakDataShowActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Shows the bitmap in an AlertDialog built from dialog_photo with a transparent window
	 * background; tapping the image closes it.
	 */
	private void showLargeImage(Bitmap bitmap) {
		View imgEntryView = LayoutInflater.from(this).inflate(
				R.layout.dialog_photo, null); // 加载自定义的布局文件
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		ImageView img = (ImageView) imgEntryView.findViewById(R.id.large_image);
		img.setImageBitmap(bitmap);
		dialog.setView(imgEntryView);

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		dialog.show();

		// The dialog reference is final so this listener can cancel that same dialog.
		img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
}
