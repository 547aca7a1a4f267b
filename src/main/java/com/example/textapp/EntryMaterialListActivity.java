/*
 * Lists the entry-material records for one project and sample type within a date range, and
 * returns the row the user picks to the calling activity. The address and token come from the
 * stored config and user, with AppData as the fallback. GetEntryAcceptanceListThread fetches the
 * list on a worker thread, and its Handler reply fills the ListView through
 * EntryMaterialListAdapter. The dates default to one month ago and today. The list is fetched
 * again on every onResume and on each search click. A row click adds the material's guid, name and
 * supplier to the starting intent and finishes with RESULT_OK.
 */
package com.example.textapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.EntryMaterial;
import com.example.classes.EntryMaterialList;
import com.example.myThread.GetEntryAcceptanceListThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

import java.util.Calendar;
import java.util.Date;

public class EntryMaterialListActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Extra keys the caller must supply; they are also reused as keys in the saved instance state.
	 */
	public static String PROJECTGUID = "projectGuid";
	public static String SAMPLETYPE = "sampleType";

	/**
	 * Keys under which the chosen material is returned to the caller.
	 */
	public static String MATGUID = "MatGuid";
	public static String MATNAME = "MatName";
	public static String SUPPLIER = "Supplier";

	private String projectGuid;
	private String sampleType;
	private String address = "";
	private String token;
	private ImageButton back;
	private ListView listView;
	private EntryMaterialListAdapter adap;
	private ProgressDialog mDialog;
	private EntryMaterialList MaterialList;
	private Button btn_search;
	private EditText et_startDate;
	private EditText et_endDate;
	private DatePickerDialog startDialog;
	private DatePickerDialog endDialog;
	private AppData ad;

	@Override
	@TargetApi(Build.VERSION_CODES.N)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_entrymateriallist);
		Log.i("EntryMaterialListActivity", "EntryMaterialListActivity->onCreate");
		Intent in = getIntent();
		// The launching intent must carry extras, because getString below is called on this bundle
		// without a null check.
		Bundle bd = in.getExtras();
		ad=(AppData) getApplication();
		// The stored user's token is preferred; a null or empty token falls back to the logged-in
		// user's code, and the address below follows the same rule.
		token=UserReader.Instance(this.getApplicationContext()).getUser().getToken();
		if (StringUtils.isNullOrEmpty(token))token=ad.getLoginUser().getCode();
		address = ConfigInfoReader.Instance(this.getApplicationContext()).getConfig().getAddress();
		if(StringUtils.isNullOrEmpty(address))address=ad.getAddress();
		
		this.projectGuid = bd.getString(PROJECTGUID);
		this.sampleType = bd.getString(SAMPLETYPE);
		this.back = (ImageButton) this.findViewById(R.id.btn_projectlistback);
		this.back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		listView = ((ListView) findViewById(R.id.lv_list));
		this.et_startDate = (EditText) findViewById(R.id.edt_startDate);
		this.et_endDate = (EditText) findViewById(R.id.edt_endDate);
		this.btn_search = (Button) findViewById(R.id.btn_search);
		// Not focusable, so the dates cannot be typed; their text changes only through the date
		// pickers opened on touch.
		this.et_startDate.setFocusable(false);
		this.et_endDate.setFocusable(false);

		this.btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});

		Calendar calendar = Calendar.getInstance();// 此时打印它获取的是系统当前时间
		// Calendar.add clamps the day to the target month, so a 31st in one month becomes the last
		// day of the month before when that month is shorter.
		calendar.add(Calendar.MONTH, -1);
		int year = calendar.get(Calendar.YEAR); // 获取年份
		int month = calendar.get(Calendar.MONTH); // 获取月份
		int day = calendar.get(Calendar.DAY_OF_MONTH); // 获取日
		// Calendar.MONTH is zero-based, hence the +1; dates are written without zero padding, in
		// the same format the picker listeners use.
		this.et_startDate.setText(year + "-" + (month + 1) + "-" + day);
		// Each picker opens at the same date its field shows by default.
		this.startDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int Day) {
				String str = year + "-" + (month + 1) + "-" + Day;
				EntryMaterialListActivity.this.et_startDate.setText(str);
			}
		}, year, month, day);

		// The calendar is reset to now because it was moved back one month for the start date.
		calendar.setTime(new Date());
		year = calendar.get(Calendar.YEAR); // 获取年份
		month = calendar.get(Calendar.MONTH); // 获取月份
		day = calendar.get(Calendar.DAY_OF_MONTH); // 获取日
		this.et_endDate.setText(year + "-" + (month + 1) + "-" + day);

		this.endDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int month, int Day) {
				String str = year + "-" + (month + 1) + "-" + Day;
				EntryMaterialListActivity.this.et_endDate.setText(str);
			}
		}, year, month, day);
		this.et_startDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The picker opens only on ACTION_DOWN, and returning false lets the touch
				// continue through normal handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startDialog.show();
				}
				return false;
			}
		});
		this.et_endDate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					endDialog.show();
				}
				return false;
			}
		});

		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so the restored values replace the ones onCreate computed from
		// config and extras.
		this.address = savedInstanceState.getString("address");
		this.token = savedInstanceState.getString("token");
		this.projectGuid = savedInstanceState.getString(PROJECTGUID);
		this.sampleType = savedInstanceState.getString(SAMPLETYPE);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", this.address);
		outState.putString("token", this.token);
		outState.putString(PROJECTGUID, this.projectGuid);
		outState.putString(SAMPLETYPE, this.sampleType);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fetch happens each time the activity comes to the front, including the first start and
		// each return from another screen.
		getData();
	}

	private void getData() {
		// One dialog is reused across fetches; it is not shown again while it is already showing
		// or while the activity is finishing.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();

		// The dates are sent as the text currently shown in the two fields.
		Thread t = new Thread(new GetEntryAcceptanceListThread(this.address, this.token, this.projectGuid,
				this.sampleType, this.et_startDate.getText().toString(), this.et_endDate.getText().toString(), handler));
		t.start();
	}

	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, here the main
	 * thread, so handleMessage can touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is closed for any reply before the type is checked; a what other than 0
			// or 1 only closes it.
			mDialog.cancel();
			switch (msg.what) {
			// The "result" string is shown as a toast, and the list is left unchanged.
			case 0: {
				Bundle bundle = msg.getData();
				Toast.makeText(EntryMaterialListActivity.this.getApplicationContext(), bundle.getString("result"),
						Toast.LENGTH_LONG).show();
				break;
			}
			case 1: {
				mDialog.cancel();
				Bundle bundle = msg.getData();
				// The list arrives as a Serializable, and each successful fetch replaces the
				// adapter.
				MaterialList = (EntryMaterialList) bundle.getSerializable("result");
				adap = new EntryMaterialListAdapter(MaterialList);
				listView.setAdapter(adap);
				break;
			}
			}
		}
	};

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Caches a row's TextViews in the row's tag so that recycled rows skip findViewById; Guid is
	 * not filled by the adapter.
	 */
	class ViewHolder {
		TextView Name;
		TextView Supplier;
		TextView MatCate;
		TextView Specs;
		TextView Amount;
		TextView Unit;
		TextView CheckType;
		TextView EntryDate;
		String Guid;
	}

	public class EntryMaterialListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;
		private EntryMaterialList DList;

		public EntryMaterialListAdapter(EntryMaterialList list) {
			this.mLayoutInflater = LayoutInflater.from(EntryMaterialListActivity.this);
			this.DList = list;
		}

		@Override
		public int getCount() {
			return this.DList.size();
		}

		@Override
		public Object getItem(int position) {
			return this.DList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id equals the position, which onItemClick relies on when it uses id as an index.
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated and its holder built only when no recycled view is passed in.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.entry_material_item, null);
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				viewHolder = new ViewHolder();
				viewHolder.Name = (TextView) convertView.findViewById(R.id.tv_materail_Name);
				viewHolder.Supplier = (TextView) convertView.findViewById(R.id.tv_materail_Supplier);
				viewHolder.MatCate = (TextView) convertView.findViewById(R.id.tv_materail_MatCate);
				viewHolder.Specs = (TextView) convertView.findViewById(R.id.tv_materail_Specs);
				viewHolder.Amount = (TextView) convertView.findViewById(R.id.tv_materail_Amount);
				viewHolder.Unit = (TextView) convertView.findViewById(R.id.tv_materail_Unit);
				viewHolder.CheckType = (TextView) convertView.findViewById(R.id.tv_materail_CheckType);
				viewHolder.EntryDate = (TextView) convertView.findViewById(R.id.tv_materail_EntryDate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			EntryMaterial dev = this.DList.get(position);
			viewHolder.Name.setText("材料名称：" + dev.getName());
			viewHolder.Supplier.setText("供货单位：" + dev.getSupplier());
			viewHolder.MatCate.setText("产品分类：" + dev.getMatCate());
			viewHolder.Specs.setText("规格型号：" + dev.getSpecs());
			viewHolder.Amount.setText("进场数量：" + String.valueOf(dev.getAmount()));
			viewHolder.Unit.setText("单位：" + dev.getUnit());
			viewHolder.CheckType.setText("验收类型：" + dev.getCheckType());
			viewHolder.EntryDate.setText("进场日期：" + dev.getEntryDate());
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView lt = (ListView) parent;
		// Using id as the index works because getItemId returns the position.
		EntryMaterial d = (EntryMaterial) lt.getAdapter().getItem((int) id);
		// The starting intent is reused, so the result keeps all original extras; putExtras writes
		// the three added values back into it.
		Intent in = this.getIntent();
		Bundle bd = in.getExtras();
		bd.putString(MATGUID, d.getGuid());
		bd.putString(MATNAME, d.getName());
		bd.putString(SUPPLIER, d.getSupplier());
		in.putExtras(bd);
		this.setResult(RESULT_OK, in);
		this.finish();
	}
}
