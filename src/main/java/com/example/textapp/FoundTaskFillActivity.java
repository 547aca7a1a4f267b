/*
 * Fetches a form description for a task, builds the form from it at runtime, and submits the
 * entered values. onCreate resolves token and address like the equipment screen, wires back and
 * submit, then calls getData, which starts GetDynUIThread with Task.getUI(). The what-1 reply
 * stores the UIViewList, and GenerateUI adds one widget per item by its type. Each widget and its
 * UIView point at each other, and the widget listeners write the current input into the UIView, so
 * submitData sends viewList.GetXMLText() through FoundCompletedFillDataThread. Spinners with a
 * link value share a SpinnerHelper, which lets a selection in one spinner refill its related
 * spinners.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTask;
import com.example.classes.UIOption;
import com.example.classes.UIRefer;
import com.example.classes.UIReferList;
import com.example.classes.UIView;
import com.example.classes.UIViewList;
import com.example.database.DataBase;
import com.example.myThread.FoundCompletedFillDataThread;
import com.example.myThread.GetDynUIThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.UserReader;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class FoundTaskFillActivity extends Activity implements
		UncaughtExceptionHandler {
	/**
	 * Key for the FoundTask in both the launching intent's extras and the saved-state bundle.
	 */
	public static final String FOUNDTASKKEY = "FoundTaskKey";
	private AppData app;
	private String token;
	private String address = "";
	private String pictrueAddress = "";

	private FoundTask Task;

	/**
	 * Holds the same UIView objects the widgets write into, so submitting it carries the current
	 * input.
	 */
	private UIViewList UIList;

	private ImageButton back;
	private ImageButton btnSubmit;
	private LinearLayout container;
	private ProgressDialog mDialog;
	private DataBase db;
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_foundtask_fill);
		 // This activity becomes the default handler for every thread in the process; it logs an
		 // uncaught exception and hands it on to the handler it replaced.
		 defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		 Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("FoundTaskFillActivity", "FoundTaskFillActivity->onCreate");

		app = (AppData) getApplication();
		// A null or empty stored token falls back to the login user's code; both addresses fall
		// back to AppData the same way.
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

		Intent in = getIntent();
		// Task must be present, since getData reads Task.getUI() and the submit reads its guid and
		// app state.
		Task = (FoundTask)in.getExtras().getSerializable(FOUNDTASKKEY);
		back = (ImageButton) findViewById(R.id.btn_foundtaskfillback);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit = (ImageButton) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitData(UIList);
			}
		});
		container = (LinearLayout) findViewById(R.id.taskFillContainer);
		
		// The form is requested once per creation; the what-1 reply builds it.
		getData();
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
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
	 * Only the credentials are refreshed on resume, from AppData when still empty, and the form is
	 * not reloaded.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		AppData ad = (AppData) getApplication();
		if (token == null || "".equals(token))
			token = ad.getLoginUser().getCode();
		if (address == null || "".equals(address))
			address = ad.getAddress();
		
	}

	/**
	 * Shares one ProgressDialog with submitData; show is skipped while finishing or already
	 * showing.
	 */
	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();
		new Thread(new GetDynUIThread(address, token, Task.getUI(),
				handler)).start();
	}

	/**
	 * viewList is the list from the form reply, null until it arrives or when it failed, and then
	 * nothing is sent. The widget listeners have already written the current input into its items,
	 * and GetXMLText serializes those values.
	 */
	private void submitData(UIViewList viewList) {
		if (viewList == null)
			return;
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!this.isFinishing() && !mDialog.isShowing())
			mDialog.show();
		// Task guid and app state are sent alongside the serialized values.
		new Thread(new FoundCompletedFillDataThread(address, token,Task.getGuid(),Task.getAppState(), viewList.GetXMLText(),
				handler)).start();
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null)
			mDialog.dismiss();
		// The previous handler comes back only if this activity is still the default, leaving one
		// installed later untouched.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * Every message first closes the dialog. A what of 0 carries a text under "error" (form load)
	 * or "result" (submit) and may ask to close via "goBack"; a what of 1 carries the form description.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			// mDialog is already set because getData runs in onCreate before any thread can reply.
			mDialog.cancel();
			Bundle bundle;
			switch (msg.what) {
			case 0:
				bundle = msg.getData();
				Toast.makeText(FoundTaskFillActivity.this.getApplicationContext(),
						bundle.getString("error", bundle.getString("result")), Toast.LENGTH_LONG).show();
				if (bundle.getBoolean("goBack", false))
					finish();
				break;
			case 1:
				bundle = msg.getData();				
				// UIList is stored before building so the submit button and the widgets use the
				// same objects.
				UIList =(UIViewList) bundle.getSerializable("UIViewList");
				GenerateUI(FoundTaskFillActivity.this, UIList);
				break;
			default:
				break;
			}
		}
	};

	private void GenerateUI(Context context, UIViewList uiList) {
		// Clearing first keeps a second form reply from adding a duplicate set of widgets.
		container.removeAllViews();
		CreateView(context, uiList);
	}

	/**
	 * One SpinnerHelper is used per build. Items whose type is none of the three strings produce
	 * no widget. Listeners are bound only after the loop, because a spinner's related spinners and
	 * the map of linked values must all exist first.
	 */
	private void CreateView(Context context, UIViewList uiList) {
		SpinnerHelper helper = new SpinnerHelper();
		for (UIView view : uiList.GetDats()) {
			if ("TextView".equals(view.getType())) {
				CreateTextView(context, container, view);
			} else if ("EditText".equals(view.getType())) {
				CreateEditText(context, container, view);
			} else if ("Spinner".equals(view.getType())) {
				CreateSpinner(context, container, view, uiList, helper);
			}
		}
		BindSpinnerSelectedListener(context, helper);

	}
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->FoundTaskFillActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * The id comes from the item's UId, so the spinner map keyed by view id can be looked up by a
	 * refer's UId.
	 */
	private TextView CreateTextView(Context context, LinearLayout parent,
			UIView data) {
		TextView view = new TextView(context);
		view.setTag(data);
		view.setId(data.getUId());
		data.setView(view);
		view.setText(data.getValue());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		parent.addView(view);
		return view;
	}

	private EditText CreateEditText(Context context, LinearLayout parent,
			UIView data) {
		EditText view = new EditText(context);
		view.setTag(data);
		view.setId(data.getUId());
		data.setView(view);
		// Data type 1 accepts digits only, 2 opens a numeric keyboard that allows a decimal point,
		// and any other value leaves free text.
		if (data.getDataType() == 1) {
			view.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		} else if (data.getDataType() == 2) {
			view.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		parent.addView(view);
		view.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Reads the UIView back through the tag, so each keystroke updates the value later
				// serialized on submit.
				UIView d = (UIView) view.getTag();
				d.setValue(s.toString());
			}
		});
		return view;
	}

	/**
	 * Builds a read-only date field: TYPE_NULL keeps the keyboard away, the field starts at
	 * today's date with the 0-based Calendar month shifted by one (month index 0 is written as
	 * 01), and that text is stored in the UIView immediately.
	 */
	private EditText CreateDate(final Context context, LinearLayout parent,
			final UIView data) {
		final EditText view = new EditText(context);
		view.setTag(data);
		view.setId(data.getUId());
		data.setView(view);
		view.setInputType(InputType.TYPE_NULL);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		parent.addView(view);
		Calendar cal = Calendar.getInstance();
		int iYear = cal.get(Calendar.YEAR);
		int iMonth = cal.get(Calendar.MONTH);
		int iDay = cal.get(Calendar.DATE);
		view.setText(String.format("%d-%02d-%02d", iYear, iMonth + 1, iDay));
		data.setValue(view.getText().toString());
		view.setOnTouchListener(new View.OnTouchListener() {
			// Returns true for every event, consuming touches; only ACTION_DOWN opens the picker,
			// which always starts from the date computed at build time, not the last date picked.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DatePickerDialog dateDialog = new DatePickerDialog(context,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker datePicker,
										int year, int monthOfYear,
										int dayOfMonth) {
									view.setText(String.format("%d-%02d-%02d",
											year, monthOfYear + 1, dayOfMonth));
									UIView d = (UIView) view.getTag();
									d.setValue(view.getText().toString());
								}
							}, iYear, iMonth, iDay);
					dateDialog.show();
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Link values decide the wiring: 0 and 1 get their own options with the first one preselected,
	 * 0 also gets a listener that only records the choice, any value above 0 joins the helper's
	 * spinners, and 1 and 2 enter the value map and resolve their related spinners. A link-2
	 * spinner gets no options here; they appear when a spinner it depends on makes a selection.
	 */
	private Spinner CreateSpinner(Context context, LinearLayout parent,
			UIView data, UIViewList viewList, SpinnerHelper helper) {
		Spinner view = new Spinner(this);
		view.setTag(data);
		view.setId(data.getUId());
		data.setView(view);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(param);
		parent.addView(view);
		if (data.getLink() == 0 || data.getLink() == 1) {
			ArrayList<String> list = data.getOptions().ToArrayOfName();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, list);
			view.setAdapter(adapter);
			if (list.size() > 0) {
				view.setSelection(0);
				// The first option is selected and stored, so a spinner the user never touches
				// still submits a value; first layout reports it to the listener bound afterwards.
				data.setValue(list.get(0));
			}
			if (data.getLink() == 0) {
				view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View itemView,
							int position, long id) {
						UIView d = (UIView) parent.getTag();
						d.setValue(parent.getSelectedItem().toString());

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		}
		if (data.getLink() > 0) {
			helper.getSpinners().add(view);
		}
		if (data.getLink() == 1 || data.getLink() == 2) {
			// The view id equals the item's UId, which is what the refers are matched against.
			helper.getDatas().put(view.getId(), data);
			data.setRelatedViews(viewList.FindById(data.getRelated()));
		}
		return view;
	}

	// the refer value lists accepted values delimited by '|'
	private boolean Equals(UIRefer refer, HashMap<Integer, UIView> map) {
		boolean result = false;
		if (map.containsKey(refer.getUId())) {
			UIView ui = map.get(refer.getUId());
			if (ui.getValue() != null && !"".equals(ui.getValue())
					&& refer.getValue().contains("|" + ui.getValue() + "|")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Stops at the first refer that doesn't match; an empty refer list returns true, so such an
	 * option is always offered.
	 */
	private boolean AllEquals(UIReferList refers, HashMap<Integer, UIView> map) {
		boolean result = true;
		for (UIRefer refer : refers.GetDats()) {
			if (!Equals(refer, map)) {
				result = false;
				break;
			}
		}
		return result;
	}

	private void BindSpinnerSelectedListener(final Context context,
			final SpinnerHelper helper) {
		for (Spinner view : helper.getSpinners()) {
			// For every linked spinner, a selection first records the new value and then rebuilds
			// each related spinner's options from the ones whose refers all match the current
			// values in the map.
			view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View itemView,
						int position, long id) {
					UIView data = (UIView) parent.getTag();
					data.setValue(parent.getSelectedItem().toString());
					// An empty related string means this spinner has no dependents, so its
					// selection is only stored.
					if (!"".equals(data.getRelated())) {
						for (UIView item : data.getRelatedViews().GetDats()) {
							ArrayList<String> list = new ArrayList<String>();
							for (UIOption op : item.getOptions().GetDats()) {
								if (AllEquals(op.getRefers(), helper.getDatas())) {
									list.add(op.getName());
								}
							}
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									FoundTaskFillActivity.this,
									android.R.layout.simple_spinner_dropdown_item,
									list);
							Spinner des = (Spinner) item.getView();
							des.setAdapter(adapter);
							// When no option matches, the related spinner is left with an empty
							// adapter and its stored value is not changed.
							if (list.size() > 0) {
								des.setSelection(0, true);
								item.setValue(list.get(0));
							}
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			v.getId();
		}
	}

	/**
	 * Collects, for one form build, the linked spinners to bind and the link-1 and link-2 items
	 * keyed by view id for matching refers.
	 */
	private class SpinnerHelper {
		private HashMap<Integer, UIView> Datas = new HashMap<Integer, UIView>();
		private ArrayList<Spinner> Spinners = new ArrayList<Spinner>();

		public HashMap<Integer, UIView> getDatas() {
			return Datas;
		}

		public ArrayList<Spinner> getSpinners() {
			return Spinners;
		}
	}
}
