/*
 * Shows one leak record for audit and sends the user's conclusion and opinion to the server.
 * onCreate picks the token and service address, reading stored user and config first and falling
 * back to AppData. It then reads the task from the intent, wires the buttons and calls getData,
 * which fills the views and starts LeakGetLeakPicsThread. That thread and LeakAuditDataThread both
 * receive handler, which closes the shared progress dialog and then either toasts a result text or
 * swaps in the loaded picture list. Tapping a thumbnail runs DownImageTask, which fetches a full
 * bitmap and shows it in a dialog.
 */
package com.example.textapp;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.LeakData;
import com.example.classes.PicInfo;
import com.example.classes.PicInfoList;
import com.example.database.DataBase;
import com.example.myThread.LeakAuditDataThread;
import com.example.myThread.LeakGetLeakPicsThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

/**
 * Audit screen for one LeakData passed in the intent under LEAKDATAKEY; the user picks a
 * conclusion, may add an opinion, and submits through LeakAuditDataThread, whose reply arrives in
 * handler.
 */
public class LeakDataAuditActivity extends Activity implements
		Thread.UncaughtExceptionHandler {
	/**
	 * Key for the task both in the launching intent's extras and in the saved-state bundle.
	 */
	public static final String LEAKDATAKEY = "LeakDataKey";
	/**
	 * The record under audit: replaced on state restore, and its picture list is replaced when a
	 * what==2 message arrives.
	 */
	private LeakData Task;
	/**
	 * One progress dialog shared by picture loading, submission and DownImageTask, created lazily
	 * by whichever runs first; any reply cancels it.
	 */
	private ProgressDialog mDialog;
	private MyImageAdapter imageAdapter;
	private DataBase db;

	private String token;

	private AppData app;

	private TextView title;
	private ImageButton back;
	private TextView edt_workDate;
	private TextView edt_buildingNo;
	private TextView edt_description;
	private TextView leak_fill_zfyq;
	private TextView leak_fill_tpyq;
	private GridView gv_pic;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioGroup auditconclusion;
	private EditText edt_auditopinion;

	/**
	 * Label text of the checked radio button, sent as the conclusion; getData seeds it with
	 * radio0's text so a value exists before any selection change.
	 */
	private String Conclusion = "";

	private Button btnBak;
	private Button btnSubmit;

	private String address = "";
	private String pictrueAddress = "";
	/**
	 * The process-wide handler that was installed before this screen; uncaughtException forwards
	 * to it and onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leaktask_audit);
		// Installed as the default handler for every thread in the process, so uncaught exceptions
		// anywhere reach uncaughtException below, which logs them and hands them on to the handler
		// found here.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("LeakDataAuditActivity", "LeakDataAuditActivity->onCreate");
		app = (AppData) getApplication();
		// The stored user's token wins; the login user's code is used only when that token is null
		// or empty.
		token = UserReader.Instance(getApplicationContext()).getUser()
				.getToken();
		if (token == null || "".equals(token)) {
			token = app.getLoginUser().getCode();
		}
		// Same rule for the service address: the config value first, AppData's address when it is
		// null or empty.
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig()
				.getAddress();
		if (address == null || "".equals(address)) {
			address = app.getAddress();
		}
		
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext()).getConfig()
				.getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress)) {
			pictrueAddress = app.getPictrueAddress();
		}
		

		db = DataBase.getInstance(getApplicationContext());
		Intent in = getIntent();
		// The intent must carry extras holding the task under LEAKDATAKEY, since getExtras() is
		// dereferenced directly.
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

		btnBak = (Button) findViewById(R.id.btnBak);
		btnBak.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An opinion is required only when radio1 is checked; with radio0 the submit goes
				// ahead even with an empty opinion.
				if (radio1.isChecked()) {
					if (StringUtils.isNullOrEmpty(edt_auditopinion.getText()
							.toString())) {
						Toast.makeText(getApplicationContext(), "请填写意见内容",
								Toast.LENGTH_LONG).show();
					} else {
						submitData();
					}
				} else {
					submitData();
				}
			}
		});
		// Runs inside onCreate, so radio1, edt_auditopinion and Conclusion are set before the
		// submit listener can fire.
		getData(Task);
	}

	private void getData(LeakData task) {
		edt_workDate = (TextView) findViewById(R.id.edt_workDate);
		edt_buildingNo = (TextView) findViewById(R.id.edt_buildingNo);
		edt_description = (TextView) findViewById(R.id.tv_description);
		leak_fill_zfyq = (TextView) findViewById(R.id.leak_fill_zfyq);
		leak_fill_tpyq = (TextView) findViewById(R.id.leak_fill_tpyq);
		gv_pic = (GridView) findViewById(R.id.pic);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		// Gives Conclusion radio0's label up front, because the change listener below fires only
		// when the selection changes.
		Conclusion = radio0.getText().toString();
		radio1 = (RadioButton) findViewById(R.id.radio1);
		edt_auditopinion = (EditText) findViewById(R.id.edt_auditopinion);

		auditconclusion = (RadioGroup) findViewById(R.id.auditconclusion);

		auditconclusion
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio0:
							Conclusion = radio0.getText().toString();
							break;
						case R.id.radio1:
							Conclusion = radio1.getText().toString();
							break;
						default:
							break;
						}
					}
				});
		// Work date, location and description are shown only for an existing record, not one
		// flagged as added.
		if (!task.getIsAdd()) {
			edt_workDate.setText(task.getWorkDate());
			// Location is joined with semicolons, e.g. building "3", floor "2", axis "A" shows
			// "3;2;A".
			edt_buildingNo.setText(task.getBuildingNo() + ";"
					+ task.getFloor() + ";" + task.getAxis());
			edt_description.setText(task.getDescription());
		}
		// The stored text holds literal backslash-n pairs, which replace turns into real line
		// breaks; null or empty text shows as blank.
		leak_fill_zfyq
				.setText(StringUtils.isNullOrEmpty(task.getMetDescription()) ? ""
						: task.getMetDescription().replace("\\n", "\n"));
		leak_fill_tpyq
				.setText(StringUtils.isNullOrEmpty(task.getPicDescription()) ? ""
						: task.getPicDescription().replace("\\n", "\n"));
		// The grid starts with the task's current picture list, and getLeakPics then loads the
		// pictures into that list.
		imageAdapter = new MyImageAdapter(task.getPics());
		gv_pic.setAdapter(imageAdapter);
		getLeakPics();
	}
	
	private void getLeakPics(){
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		// Shows the dialog only if the screen is not closing and the dialog is not already up, so
		// repeated calls do not stack it.
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// The thread gets the record's guid, the current picture list and handler; the loaded list
		// comes back as a what==2 message.
		new Thread(new LeakGetLeakPicsThread(Task.getGuid(), Task.getPics(), handler)).start();
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Cancels for every message, including unknown codes; mDialog is never null here
			// because each background start creates it first.
			mDialog.cancel();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				// The reply's goBack flag decides whether the screen closes after the toast; a
				// missing flag counts as false.
				if (bundle.getBoolean("goBack", false)) {
					finish();
				}
				break;
			case 1:
				Bundle bundle1 = msg.getData();
				Toast.makeText(getApplicationContext(),
						bundle1.getString("result"), Toast.LENGTH_LONG).show();
				if (bundle1.getBoolean("goBack", false)) {
					finish();
				}
				break;
			case 2:
				PicInfoList dataList = (PicInfoList) msg.getData()
						.getSerializable("LeakData");
				// The list is stored in Task before the adapter reads it back, so the saved state
				// and the grid share the same list.
				Task.setPics(dataList);
				imageAdapter.addDatas(Task.getPics());
				break;
			}

		};

	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		// Reads the task back as a Parcelable, matching onSaveInstanceState; this runs after
		// onCreate, so it replaces the intent's copy but does not refill the views.
		Task = savedInstanceState.getParcelable(LEAKDATAKEY);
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
	 * Runs after onCreate and on every return. The token and address chosen in onCreate (or
	 * restored) stay; AppData's values fill only an empty one.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		AppData ad = (AppData) getApplication();
		if (StringUtils.isNullOrEmpty(token))
			token = ad.getLoginUser().getCode();
		if (StringUtils.isNullOrEmpty(address))
			address = ad.getAddress();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// Restores the previous handler only if this screen is still the installed one, so a
		// handler set later elsewhere is left alone.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	private void submitData() {
		if(mDialog == null){
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// The opinion text and Conclusion are read at click time, so the latest edits and
		// selection are sent.
		new Thread(new LeakAuditDataThread(address, token, Task.getGuid(), Conclusion, edt_auditopinion.getEditableText().toString(), handler)).start();
	}

	/**
	 * Grid adapter over a PicInfoList; addDatas swaps in a new list and redraws. The list must not
	 * be null, since getCount and getItem dereference it.
	 */
	public class MyImageAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private PicInfoList DList;

		public MyImageAdapter(PicInfoList list) {
			mLayoutInflater = LayoutInflater.from(LeakDataAuditActivity.this);
			DList = list;
		}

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
			// Inflates and builds a holder only for a new row; a recycled view brings its holder
			// back through its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.leak_image_item,
						null);

				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));

				view = new ViewHolder();

				view.img = (ImageView) convertView.findViewById(R.id.img_pic);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			PicInfo dev = DList.get(position);
			// A picture with no bitmap loaded yet shows the placeholder drawable.
			if(dev.getBitmap() != null){
				view.img.setImageBitmap(dev.getBitmap());
			}else{
				view.img.setImageResource(R.drawable.xzsb);
			}
			
			// The tag carries this position's PicInfo, so a recycled view's click opens the
			// picture it shows now, not the one it showed before.
			view.img.setTag(dev);

			view.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each tap starts a new download task, even if the same picture was opened
					// before.
					new DownImageTask(Task.getGuid(), (PicInfo) v.getTag()).execute();
				}
			});
			return convertView;
		}
	}

	class ViewHolder {
		ImageView img;
	}

	/**
	 * Logs the exception text, then hands it on to the handler that was the default before this
	 * screen.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->LeakDataAuditActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private void showLargeImage(Bitmap bitmap) {

		View imgView = LayoutInflater.from(this).inflate(
				R.layout.dialog_photo, null);

		// The dialog is created before the inflated view is attached, so setView and the
		// transparent window background apply before show.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		ImageView img = (ImageView) imgView.findViewById(R.id.large_image);
		img.setImageBitmap(bitmap);

		dialog.setView(imgView);

		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		dialog.show();

		// Tapping the large image closes the dialog.
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

	}
	
	/**
	 * Downloads one picture's full bitmap. The execute arguments are ignored; the guid and PicInfo
	 * come from the constructor.
	 */
	public class DownImageTask extends AsyncTask<String, Integer, Bitmap> {
		private String guid;
		private PicInfo data;

		public DownImageTask(String guid, PicInfo data) {
			this.guid = guid;
			this.data = data;
		}

		@Override
		protected void onPreExecute() {

			if (mDialog == null) {
				mDialog = new ProgressDialog(LeakDataAuditActivity.this);
			}
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			// Unlike the other two paths, this does not check isFinishing before showing the
			// dialog.
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// Runs on the background thread; a null return is handled in onPostExecute.
			return LeakGetLeakPicsThread.loadBitmap(guid, data, true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// On a null bitmap, or once the screen is being left, the dialog still closes, but no
			// large image is shown.
			mDialog.cancel();
			if (result != null && !isFinishing()) {
				showLargeImage(result);
			} else {
				Log.i("loadBitmap", "map is null");
			}
		}
	}
}
