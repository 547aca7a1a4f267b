/*
 * Loads the equipment list for the task passed in the launching intent, shows it with a checkbox
 * per row, and sends the ticked equipment back for that task. onCreate takes the token and server
 * address from the user and config stores, falling back to AppData, then wires the back button and
 * the submit button in the list footer. Each onResume calls getData, which shows the progress
 * dialog and starts GetFoundEquipsThread with the shared handler. The handler builds the adapter
 * from a what-3 reply and shows the text of a what-0 reply. Ticks are kept on the FoundEquip
 * items, so submitData reads them through the adapter and starts FoundChangeEquipThread with the
 * same handler.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundEquip;
import com.example.classes.FoundEquipList;
import com.example.classes.FoundTask;
import com.example.database.DataBase;
import com.example.myThread.FoundChangeEquipThread;
import com.example.myThread.GetFoundEquipsThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

import java.lang.Thread.UncaughtExceptionHandler;

public class FoundEquipActivity extends Activity implements
		UncaughtExceptionHandler {
	/**
	 * Key under which the launching intent carries the FoundTask; the saved-state bundle reuses it
	 * for the same object.
	 */
	public static final String FOUNDTASKKEY = "FoundTaskKey";
	private AppData app;
	private String token;
	private String address = "";
	private String pictrueAddress = "";

	private FoundTask Task;

	private ImageButton back;
	private ImageButton btnSubmit;
	private ListView listView;
	private FoundEquipListAdapter adap;
	private FoundEquipList EquipList;

	private ProgressDialog mDialog;
	private DataBase db;
	private Thread.UncaughtExceptionHandler defaultHandler;

	private String reason;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foundtask_equip);
		// The footer is inflated with no parent so it can be attached to the list further down;
		// the submit button is looked up inside it, not in the activity layout.
		View view = getLayoutInflater().inflate(R.layout.listview_foot, null);
		// This activity becomes the default handler for every thread in the process, so any
		// uncaught exception is logged under this activity's tag and handed on to the handler it
		// replaced.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("FoundEquipActivity", "FoundEquipActivity->onCreate");

		app = (AppData) getApplication();
		// A null or empty stored token falls back to the login user's code, and the two addresses
		// fall back to AppData the same way.
		token = UserReader.Instance(getApplicationContext()).getUser()
				.getToken();
		if (token == null || "".equals(token)) {
			token = app.getLoginUser().getCode();
		}
		address = ConfigInfoReader.Instance(getApplicationContext())
				.getConfig().getAddress();
		if (address == null || "".equals(address)) {
			address = app.getAddress();
		}
		pictrueAddress = ConfigInfoReader.Instance(getApplicationContext())
				.getConfig().getPicAddress();
		if (pictrueAddress == null || "".equals(pictrueAddress)) {
			pictrueAddress = app.getPictrueAddress();
		}

		db = DataBase.getInstance(getApplicationContext());

		Intent in = getIntent();
		// getExtras() is dereferenced directly, so this activity must be started with extras, and
		// Task must be set before onResume, because getData calls Task.getGuid().
		Task = (FoundTask) in.getExtras().getSerializable(FOUNDTASKKEY);
		back = (ImageButton) findViewById(R.id.btn_foundtaskfillback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// the submit button lives in the list footer
		btnSubmit = (ImageButton) view.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData();
			}
		});
		listView = (ListView) findViewById(R.id.foundequiplist);
		// The footer is attached here, before the first reply sets an adapter, so the submit
		// button stays under every list the handler installs later.
		listView.addFooterView(view);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reads back the keys written by onSaveInstanceState below.
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		Task = savedInstanceState.getParcelable(FOUNDTASKKEY);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		outState.putParcelable(FOUNDTASKKEY, Task);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Each resume takes token and address from AppData when still empty and reloads the list. The
	 * reply builds a new adapter, which drops any ticks made on the old one.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppData ad = (AppData) getApplication();
		if (token == null || "".equals(token))
			token = ad.getLoginUser().getCode();
		if (address == null || "".equals(address))
			address = ad.getAddress();
		getData();
	}

	/**
	 * One ProgressDialog is reused for load and submit; show is skipped while finishing or already
	 * showing, so repeated resumes don't stack dialogs, and the handler cancels it on any reply.
	 */
	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();
		new Thread(new GetFoundEquipsThread(address, token, Task.getGuid(),
				handler)).start();
	}

	private void submitData() {
		// adap is still null until the first list reply, so submitting before the list arrives
		// only shows the toast.
		if (adap == null) {
			Toast.makeText(this.getApplicationContext(), "请选择设备",
					Toast.LENGTH_LONG).show();
			return;
		}
		// Example: items A ticked, B not, C ticked give "A,C"; no ticks give "" and stop here with
		// the same toast.
		String guids = adap.getCheckeds();
		if (StringUtils.isNullOrEmpty(guids)) {
			Toast.makeText(this.getApplicationContext(), "请选择设备",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();
		// The task guid and the comma list of ticked guids go out together, and the reply comes
		// back through the same handler.
		new Thread(new FoundChangeEquipThread(address, token, Task.getGuid(),
				guids, handler)).start();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null)
			mDialog.dismiss();
		// The previous handler is put back only while this activity is still the default, so a
		// handler installed later by another activity is left alone.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * Created during construction, so it is bound to the main thread's looper; mDialog is already
	 * set by the time a reply arrives because getData or submitData creates it first.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			Bundle bundle;
			switch (msg.what) {
			case 0:
				bundle = msg.getData();
				Toast.makeText(FoundEquipActivity.this.getApplicationContext(),
						bundle.getString("result"), Toast.LENGTH_LONG).show();
				if (bundle.getBoolean("goBack", false))
					finish();
				break;
			case 3:
				bundle = msg.getData();
				// A new adapter wraps the received list, and the previous adapter and its ticks
				// are dropped.
				EquipList = (FoundEquipList) bundle
						.getSerializable("FoundEquipList");
				adap = new FoundEquipListAdapter(EquipList);
				listView.setAdapter(adap);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// With no earlier handler the exception is only logged here.
		Log.i("uncaughtException->FoundEquipActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Adapts the received FoundEquipList to rows; an item's position doubles as its id.
	 */
	public class FoundEquipListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = LayoutInflater
				.from(FoundEquipActivity.this);
		private FoundEquipList DList;

		public FoundEquipListAdapter(FoundEquipList list) {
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

		// comma-separated guids of the checked equipment
		public String getCheckeds() {
			String result = "";
			// Scans all items in list order, so the guids appear in the same order as the rows.
			for (FoundEquip item : DList.GetDats()) {
				if (item.IsChecked()) {
					if (StringUtils.isNullOrEmpty(result)) {
						result = item.getGuid();
					} else {
						result += "," + item.getGuid();
					}
				}
			}
			return result;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder view = null;
			// Rows are recycled: a new row is inflated only when none is passed in, and its child
			// views are cached in a ViewHolder kept as the row's tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.foundation_equip_item, null);
				convertView.setBackground(getResources().getDrawable(
						R.drawable.sampletype_bg));
				view = new ViewHolder();

				view.Guid = (TextView) convertView
						.findViewById(R.id.tv_foundEquipGuid);
				view.Name = (TextView) convertView
						.findViewById(R.id.tv_foundEquipName);
				view.Num = (TextView) convertView
						.findViewById(R.id.tv_foundEquipNum);
				view.State = (TextView) convertView
						.findViewById(R.id.tv_foundEquipState);
				view.check = (CheckBox) convertView
						.findViewById(R.id.tv_foundEquipCheck);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			FoundEquip dev = DList.get(position);
			view.Guid.setText(dev.getGuid());
			view.Name.setText("设备名称：" + dev.getName());
			view.Num.setText("设备编号：" + dev.getNum());
			view.State.setText("设备状态：" + dev.getState());
			// The tick is reloaded from the item on every bind, because a recycled row still shows
			// the previous item's state.
			view.check.setChecked(dev.IsChecked());
			// Visibility is reset first, or a row recycled from an in-use item would keep its
			// checkbox hidden.
			view.check.setVisibility(View.VISIBLE);
			// equipment already in use cannot be selected
			if (StringUtils.stringsEqual(dev.getState(), "使用中"))
				view.check.setVisibility(View.GONE);
			// The tag is reset to the current item on each bind, so a click flips the item now
			// shown in the row rather than the one the row first held.
			view.check.setTag(dev);
			view.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					FoundEquip dev = (FoundEquip) view.getTag();
					dev.setIsChecked(!dev.IsChecked());
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches one row's child views so getView skips repeated findViewById calls.
	 */
	class ViewHolder {
		TextView Guid;
		TextView Name;
		TextView Num;
		TextView State;
		CheckBox check;
	}
}
