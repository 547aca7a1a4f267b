/*
 * Shows one leak-repair record taken from the launching intent so its fields can be edited, saved,
 * submitted or deleted on a server, and so site photos can be taken, viewed and removed. Every
 * server call runs on a plain worker thread that reports back through the shared handler, which
 * closes the shared progress dialog and updates the record and the views. Photos come back from
 * the camera in onActivityResult, are tagged with the current location and uploaded, and then the
 * photo list is fetched again. The activity also replaces the process-wide uncaught-exception
 * handler while it lives and puts the earlier one back in onDestroy.
 */
package com.example.textapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.example.classes.MyFunction;
import com.example.classes.PicInfo;
import com.example.classes.PicInfoList;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.Locator;
import com.example.myThread.LeakDeleteDataThread;
import com.example.myThread.LeakDeletePicThread;
import com.example.myThread.LeakGetLeakPicsThread;
import com.example.myThread.LeakSaveDataThread;
import com.example.myThread.UpLoadPictrueTask;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.sqliteDb.ImageInfo;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * Also serves as the process-wide uncaught-exception handler from onCreate until onDestroy.
 */
public class LeakDataFillActivity extends Activity implements Thread.UncaughtExceptionHandler {

	/**
	 * Extra key under which the launching intent carries the record. The same key is used for the
	 * record in the saved instance state.
	 */
	public static final String LEAKDATAKEY = "LeakDataKey";
	
	/**
	 * Record being edited. Edit-box values are copied into it only when saving, and it is rebuilt
	 * from instance state on restore.
	 */
	private LeakData Task;
	private TextView title;
	private EditText edt_workDate, edt_buildingNo, edt_floor, edt_axis,
			edt_description;

	private TextView leak_fill_zfyq, leak_fill_tpyq;
	private GridView gv_pic;
	private MyImageAdapter imageAdapter;
	private Button btnSave, btnSubmit, btnDelete;
	private ListView lv_leakoperlist;
	private MyOperAdapter operAdapter;
	private ImageButton back;

	private LinearLayout taskFillOpers;
	private ImageView btn_WorkDate;

	/**
	 * Server address, photo-server address and token. Each is read from stored configuration
	 * first, with a fallback from AppData when that value is null or empty.
	 */
	private String address = "", token,pictrueAddress="";
	private AppData app;
	private DataBase db;
	private ProgressDialog mDialog;
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Receives replies from the worker threads. Each message first cancels mDialog, so a request
	 * must create and show the dialog before its thread starts, as every caller here does.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.cancel();
			Bundle bundle;
			switch (msg.what) {
			// A reply with goBack closes the screen. Otherwise refresh marks the record as saved,
			// and the delete button is then re-evaluated.
			case 0:
				bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"),
						Toast.LENGTH_LONG).show();
				if (bundle.getBoolean("goBack", false))
					finish();
				else if (bundle.getBoolean("refresh", false)) {
					Task.setIsSave(true);
					setDeleteButtonVisible();
				}
				break;
			// Same as case 0, except that the record is marked saved whenever goBack is absent,
			// with no need for a refresh flag.
			case 1:
				bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"),
						Toast.LENGTH_LONG).show();
				if (bundle.getBoolean("goBack", false))
					finish();
				else {
					Task.setIsSave(true);
					setDeleteButtonVisible();
				}
				break;
			// Photo list reply. A fresh blank PicInfo is appended as the last entry, and the grid
			// draws that entry as the camera button. A server list of 3 photos therefore gives 4
			// grid cells.
			case 2:
				bundle = msg.getData();
				PicInfoList dataList = (PicInfoList) bundle
						.getSerializable("LeakData");
				Task.setPics(dataList);
				Task.getPics().GetDats().add(CreateTakingPictures());
				imageAdapter.addDatas(Task.getPics());

				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaktask_fill);
		
		// This replaces the process-wide handler, so uncaught exceptions on any thread are logged by
		// uncaughtException below and handed on to the handler found here.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Registered before any thread is started, so failures on the worker threads are logged
		// here too.
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("LeakDataFillActivity", "LeakDataFillActivity->onCreate");

		app = (AppData) getApplication();
		// A null or empty stored token falls back to the logged-in user's code.
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		if (token == null || "".equals(token))
			token = app.getLoginUser().getCode();
		
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if (address == null || "".equals(address))
			address = app.getAddress();
		
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress))
			pictrueAddress = app.getPictrueAddress();
		
		db = DataBase.getInstance(this.getApplicationContext());

		Intent in = getIntent();

		// The launching intent must carry a serializable LeakData under LEAKDATAKEY. There is no
		// fallback if it is absent.
		Task = (LeakData) in.getExtras().getSerializable(LEAKDATAKEY);

		back = (ImageButton) findViewById(R.id.btn_leakfillback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title = (TextView) findViewById(R.id.leakfilltitle);
		title.setText(Task.getProjectName());

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Counts include the trailing camera entry added by handler case 2, so a size of 1
				// means there is no real photo yet and nothing is sent.
				if(Task.getPics().size() <= 1){
					Toast.makeText(getApplicationContext(), "没有现场照片",
							Toast.LENGTH_LONG).show();
					return;
				}
				saveData(false);
			}
		});

		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same photo check as Save. The only difference is that saveData is told to
				// submit.
				if(Task.getPics().size() <= 1){
					Toast.makeText(getApplicationContext(), "没有现场照片",
							Toast.LENGTH_LONG).show();
					return;
				}
				saveData(true);
			}
		});

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteData();
			}
		});

		getData(Task);
	}

	/**
	 * Binds the views, fills them from the record, starts the photo-list request and shows the
	 * operation history. This must run after Task is set, because every step reads it.
	 */
	private void getData(LeakData task) {
		edt_workDate = (EditText) findViewById(R.id.edt_workDate);
		// The field can only be set from the date dialog, because it is not focusable. Typed input
		// is never used.
		edt_workDate.setInputType(InputType.TYPE_NULL);
		edt_workDate.setInputType(InputType.TYPE_CLASS_TEXT);
		edt_workDate.setFocusable(false);

		edt_buildingNo = (EditText) findViewById(R.id.edt_buildingNo);
		btn_WorkDate = (ImageView) findViewById(R.id.btn_WorkDate);
		btn_WorkDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(LeakDataFillActivity.this);
				// 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
				View view = getLayoutInflater().inflate(
						R.layout.datetime, null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.date_picker);

				// 设置我们自己定义的布局文件作为弹出框的Content
				datePicker.setCalendarViewShown(false);
				builder.setView(view);
				builder.setTitle("选择日期");
				builder.setPositiveButton("确 定",
						new DialogInterface.OnClickListener() {

							@SuppressLint("SimpleDateFormat")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int year = datePicker.getYear();
								// DatePicker months are zero-based, so index 2 is stored as 3.
								// Month and day are not zero-padded, so the text can read
								// year-3-5.
								int month = datePicker.getMonth() + 1;
								int day = datePicker.getDayOfMonth();
								String selDate = new StringBuilder()
										.append(year).append("-").append(month)
										.append("-").append(day).toString();
								String today = new SimpleDateFormat(
										"yyyy-MM-dd").format(new Date());
								// A chosen date later than today is replaced by today, so the
								// field never holds a future date.
								if (StringUtils.isDateOneBigger(selDate, today))
									edt_workDate.setText(today);
								else
									edt_workDate.setText(selDate);
								dialog.cancel();
							}
						});
				builder.setNegativeButton("取 消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.create().show();
			}
		});

		edt_floor = (EditText) findViewById(R.id.edt_floor);
		edt_axis = (EditText) findViewById(R.id.edt_axis);
		edt_description = (EditText) findViewById(R.id.edt_description);

		leak_fill_zfyq = (TextView) findViewById(R.id.leak_fill_zfyq);
		leak_fill_tpyq = (TextView) findViewById(R.id.leak_fill_tpyq);

		gv_pic = (GridView) findViewById(R.id.pic);
		lv_leakoperlist = (ListView) findViewById(R.id.lv_leakoperlist);

		taskFillOpers = (LinearLayout) findViewById(R.id.taskFillOpers);

		// A new record (getIsAdd true) keeps empty fields. An existing record shows its stored
		// values.
		if (!task.getIsAdd()) {
			edt_workDate.setText(task.getWorkDate());
			edt_buildingNo.setText(task.getBuildingNo());
			edt_floor.setText(task.getFloor());
			edt_axis.setText(task.getAxis());
			edt_description.setText(task.getDescription());
		}

		// Stored requirement texts contain the two characters backslash and n. These are turned
		// into real line breaks, and a null or empty text shows as blank.
		leak_fill_zfyq.setText(StringUtils.isNullOrEmpty(task
				.getMetDescription()) ? "" : task.getMetDescription().replace(
				"\\n", "\n"));
		leak_fill_tpyq.setText(StringUtils.isNullOrEmpty(task
				.getPicDescription()) ? "" : task.getPicDescription().replace(
				"\\n", "\n"));

		// The grid starts on the record's current list. Handler case 2 later swaps in the list
		// returned from the server, with the camera entry appended.
		imageAdapter = new MyImageAdapter(task.getPics());
		gv_pic.setAdapter(imageAdapter);

		getLeakPics();

		// Once retainLast has run, an empty operation list hides the whole history section, and no
		// adapter is created for it.
		task.getOpers().retainLast();
		if (task.getOpers().size() == 0) {
			taskFillOpers.setVisibility(View.GONE);
		} else {
			taskFillOpers.setVisibility(View.VISIBLE);
			operAdapter = new MyOperAdapter(task.getOpers());
			lv_leakoperlist.setAdapter(operAdapter);
		}

		setDeleteButtonVisible();
	}

	/**
	 * The delete button is hidden whenever any operation exists. With no operations it is shown
	 * for an existing record, shown for a new record only after a successful save, and hidden
	 * otherwise.
	 */
	private void setDeleteButtonVisible() {
		if (Task.getOpers().size() > 0)
			btnDelete.setVisibility(View.GONE);
		else if (!Task.getIsAdd())
			btnDelete.setVisibility(View.VISIBLE);
		else if (Task.isIsSave())
			btnDelete.setVisibility(View.VISIBLE);
		else
			btnDelete.setVisibility(View.GONE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the four values that onSaveInstanceState writes. The keys must stay the same
		// in both methods.
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		Task = savedInstanceState.getParcelable(LEAKDATAKEY);
		fullFileName = savedInstanceState.getString("fullFileName");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable(LEAKDATAKEY, Task);
		outState.putString("fullFileName", fullFileName);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Grid adapter for the photos. The last position is always treated as the camera button,
	 * whatever that entry holds.
	 */
	public class MyImageAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private PicInfoList DList;

		public MyImageAdapter(PicInfoList list) {
			mLayoutInflater = LayoutInflater.from(LeakDataFillActivity.this);
			DList = list;
		}

		/**
		 * Replaces the backing list instead of merging into it, then redraws the grid.
		 */
		public void addDatas(PicInfoList list) {
			DList = list;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder view;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_image_item,
						null);

				view = new ViewHolder();

				view.img = (ImageView) convertView.findViewById(R.id.img_pic);
				view.btnDel = (Button) convertView.findViewById(R.id.bt_del);

				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			// The last cell opens the camera and has no delete button. Recycled views must reset
			// the visibility of btnDel in both branches, and both branches do.
			if (position == DList.size() - 1) {
				view.btnDel.setVisibility(View.GONE);
				view.img.setImageResource(R.drawable.pz);
				view.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 摄像头
						StartTakingPictures(Task.getGuid(), REQCODE);
					}
				});
			} else {
				PicInfo dev = DList.get(position);
				if (dev.getBitmap() != null)
					view.img.setImageBitmap(dev.getBitmap());
				else
					view.img.setImageResource(R.drawable.xzsb);

				// The PicInfo is stored in the view's tag so the click reads the item currently
				// bound to a recycled view, not the one it was first created for.
				view.img.setTag(dev);
				view.img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Fetches the full image in the background and shows it in a dialog when
						// it arrives.
						new DownImageTask(Task.getGuid(), (PicInfo) v.getTag())
								.execute();
					}
				});
				view.btnDel.setVisibility(View.VISIBLE);
				// Delete asks the server to remove the photo by its guid. The grid changes only if
				// the handler later receives a new list.
				view.btnDel.setTag(dev);
				view.btnDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PicInfo tmp = (PicInfo) v.getTag();
						deletePicData(tmp.getGuid());
					}
				});
			}

			return convertView;
		}
	}

	class ViewHolder {
		ImageView img;
		Button btnDel;
	}

	/**
	 * Read-only list of operation records. Each row shows person, submit time, step, conclusion
	 * and opinion.
	 */
	public class MyOperAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private LeakOperInfoList DList;

		public MyOperAdapter(LeakOperInfoList list) {
			mLayoutInflater = LayoutInflater.from(LeakDataFillActivity.this);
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
			OperHolder view;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.leak_task_oper, null);

				view = new OperHolder();

				view.tv_PersonName = (TextView) convertView
						.findViewById(R.id.tv_PersonName);
				view.tv_SubmitTime = (TextView) convertView
						.findViewById(R.id.tv_SubmitTime);
				view.tv_StepName = (TextView) convertView
						.findViewById(R.id.tv_StepName);
				view.tv_Conclusion = (TextView) convertView
						.findViewById(R.id.tv_Conclusion);
				view.tv_Opinion = (TextView) convertView
						.findViewById(R.id.tv_Opinion);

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

	class OperHolder {
		TextView tv_PersonName;
		TextView tv_SubmitTime;
		TextView tv_StepName;
		TextView tv_Conclusion;
		TextView tv_Opinion;
	}

	/**
	 * Shows the progress dialog, copies the five edit boxes into Task and serializes the record on
	 * the UI thread. The worker thread therefore gets a fixed XML string, not the live object.
	 */
	private void saveData(boolean isSubmit) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(LeakDataFillActivity.this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		Task.setWorkDate(edt_workDate.getText().toString());
		Task.setBuildingNo(edt_buildingNo.getText().toString());
		Task.setFloor(edt_floor.getText().toString());
		Task.setAxis(edt_axis.getText().toString());
		Task.setDescription(edt_description.getText().toString());

		// isSubmit selects save or submit. The reply arrives in handler, where goBack or refresh
		// decides whether the screen closes or the delete button is updated.
		new Thread(new LeakSaveDataThread(address, token, isSubmit, Task.GetXMLText(), handler)).start();
		
	}

	/**
	 * Asks the server to delete the whole record by its guid, using the same dialog-then-thread
	 * pattern.
	 */
	private void deleteData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(LeakDataFillActivity.this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new LeakDeleteDataThread(address, token, Task.getGuid(), handler)).start();

	}

	/**
	 * Asks the server to delete one photo. The record guid and the photo guid are both sent.
	 */
	private void deletePicData(String guid) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(LeakDataFillActivity.this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new LeakDeletePicThread(address, token, Task.getGuid(), guid, handler)).start();
	}

	/**
	 * Fetches the photo list for the record, which handler case 2 then receives. It runs once from
	 * getData and again after each upload finishes.
	 */
	private void getLeakPics() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(LeakDataFillActivity.this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing())
			mDialog.show();

		new Thread(new LeakGetLeakPicsThread(address, token, Task.getGuid(), handler)).start();
	}

	// 初始化拍照对象
	private PicInfo CreateTakingPictures() {
		// Blank entry that the grid shows as the camera button.
		return new PicInfo();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// The earlier handler is restored only while this activity is still the registered one, so
		// a handler installed later elsewhere is not overwritten.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * Logs the failure and passes it on to the earlier handler. When there was none, the exception
	 * goes no further than this log.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->FoundTaskFillActivity",ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Loads one full-size photo off the UI thread and shows it enlarged. It uses the same shared
	 * progress dialog as the thread requests.
	 */
	public class DownImageTask extends
			AsyncTask<String, Integer, Bitmap> {
		
		private String guid;
		private PicInfo data;

		public DownImageTask(String guid, PicInfo data) {
			this.guid = guid;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {
			if (mDialog == null)
				mDialog = new ProgressDialog(LeakDataFillActivity.this);
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			if (!mDialog.isShowing())
				mDialog.show();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// The final true argument is passed through to loadBitmap unchanged.
			return LeakGetLeakPicsThread.loadBitmap(guid, data, true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The dialog is closed whether or not a bitmap came back. A null result is only
			// logged.
			mDialog.cancel();
			// Nothing is shown once the screen is being left.
			if (result != null && !isFinishing()) {
				showLargeImage(result);
			} else {
				Log.i("loadBitmap", "map is null");
			}
		}
	}

	/**
	 * Shows the bitmap in a dialog with a transparent window background. Tapping the image closes
	 * the dialog.
	 */
	private void showLargeImage(Bitmap bitmap) {

		View imgView = LayoutInflater.from(this).inflate(R.layout.dialog_photo,
				null);

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		ImageView img = (ImageView) imgView.findViewById(R.id.large_image);

		img.setImageBitmap(bitmap);
		dialog.setView(imgView);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.show();

		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * The path is kept in a field because the camera result does not return it. onActivityResult
	 * reads it back from here; it is saved with the instance state, so it survives the activity
	 * being recreated while the camera is open.
	 */
	private String fullFileName;
	/**
	 * Request code passed to the camera intent. onActivityResult acts on any result with RESULT_OK
	 * and does not compare this code.
	 */
	private int REQCODE = 11;

	/**
	 * 点开摄像头去拍照,调用摄像头的方法
	 */
	// 开始拍照
	public String StartTakingPictures(String dataGuid, int reqCode) {

		// 在指定的SD卡目录下创建存放图片的目录
		File path = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + dataGuid);
		// Photos go into a folder named after the record guid at the root of external storage, and
		// the folder is created when missing.
		if (!path.exists() || !path.isDirectory()) {
			path.mkdirs();
		}

		// 文件名称
		String picName = StringUtils.genUUID() + ".jpg";

		try {
			// fullFileName is set before the camera starts, because onActivityResult reads it from
			// the field. A failed launch still leaves it pointing at the new name.
			fullFileName = path + File.separator + picName;

			File filename = new File(fullFileName);
			UtilTool.StartTakingPictures(this, filename, reqCode);

		} catch (Exception e) {
			Toast.makeText(this, "启动相机失败:" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}

		// The file name is returned even if starting the camera threw. The grid click ignores the
		// return value.
		return picName;
	}

	/**
	 * 1、点击图像后，返回调用摄像头拍照进入该方法 2、返回选择照相界面，调用onActivityResult(int requestCode,int
	 * resultCode, Intent data)
	 * 
	 * @param requestCode
	 *            请求码
	 * @param resultCode
	 *            结果码{@link Activity.RESULT_OK,
	 *            Activity.RESULT_CANCELED,RESULT_FIRST_USER}
	 * @param data
	 *            启动的Intent 返回内容
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled or failed capture ends here, so nothing is uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}

		// The location is read when the photo comes back from the camera, not when the camera was
		// opened.
		GpsData gpsData = Locator.instance(getApplicationContext()).getData();

		try {
			// Without a location fix the photo is not uploaded. A ParseException from the check is
			// printed, and the photo is not uploaded either.
			if (!gpsData.hasGPSData()) {// 没有定位数据不拍照
				Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！",
						Toast.LENGTH_LONG).show();
				return;
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
			return;
		}

		// Builds the upload record with a new guid, links it to this leak record through dataGuid,
		// and points it at the file the camera wrote.
		ImageInfo attinfo = Create(gpsData);
		attinfo.setImagePath(fullFileName);

		try {
			File filePath = new File(fullFileName);
			// setMd5 receives the result of MyFunction.getFileMd5. An IOException leaves it
			// unset, and the upload still proceeds.
			attinfo.setMd5(MyFunction.getFileMd5(filePath));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Uploads the photo to pictrueAddress with the current token, without a bitmap.
		new UpLoadPictrueTask(this, app.getLoginUser(), attinfo, null, token,
				pictrueAddress, new UpLoadPictrueTask.IHandle() {
					@Override
					public boolean doWork(ImageInfo imageInfo, boolean isOK) {
						// The photo list is fetched again whether isOK is true or false.
						getLeakPics();
						return false;
					}
				}).execute();
	}

	/**
	 * Fills the upload record with a new guid, the time, the current user name, isSend 0 and the
	 * leak record's guid. Location fields are set only when gpsData is non-null.
	 */
	private ImageInfo Create(GpsData gpsData) {
		ImageInfo attinfo = new ImageInfo();
		attinfo.setGuid(UUID.randomUUID().toString());
		attinfo.setTakeTime(UtilTool.getNowDateTime());
		attinfo.setTakePerson(app.getLoginUser().getUserName()); // 当前用户
		attinfo.setIsSend(0);
		attinfo.setDataGuid(Task.getGuid());
		attinfo.setMaterialType("渗漏防治");

		if (gpsData != null) {
			attinfo.setLatitude(gpsData.getLatitude());
			attinfo.setLongitude(gpsData.getLongitude());
			attinfo.setType(gpsData.getProvider());
			attinfo.setPosAddress(gpsData.getAddress());
			attinfo.setPosTime(gpsData.getTime());
		}

		return attinfo;
	}
}
