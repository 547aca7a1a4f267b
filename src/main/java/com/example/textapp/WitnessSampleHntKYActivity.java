/*
 * Shows a sample form for editing and witnessing: it loads the sample's fields from the server,
 * binds them to fixed controls, writes the edited values back as XML for the code-scanning
 * screens, and submits a witness record checked against the current position. Loading is a chain
 * through the shared handler: getSampleData starts GetDataThread, GetDataById fills forminfo,
 * elementList and optionList and posts code 3, getData then requests building info, and code 10
 * passes each element to bindEvent. elementList is the shared state: bindEvent fills controls from
 * it, listeners and onActivityResult update it, and assignValue and SerializeData copy control
 * values back into it. The status extra decides which of the scan, photo and witness buttons can
 * be used, and the handler treats codes 31 and 32 as the witness result.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.BuildInfo;
import com.example.classes.BuildInfoList;
import com.example.classes.CalDistanceResult;
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementBuildInfo;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.OptionInfoList;
import com.example.customControls.DropEditText;
import com.example.database.DataBase;
import com.example.gps.GpsData;
import com.example.gps.JzQyWarnInfo;
import com.example.gps.Locator;
import com.example.gps.Position;
import com.example.gps.PositionManager;
import com.example.intf.ICalDistance;
import com.example.map.MapHelper;
import com.example.myThread.GetBuildInfoThread;
import com.example.myThread.WitnessDataThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.DateTimePickDialogUtil;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own listener for several roles: it is the process-wide uncaught-exception
 * handler while alive, the item-selected listener for the spinners bound in bindEvent, the
 * checked-change listener of hntky_cb_wm, the click listener of hntky_btn_jcxx, and the
 * ICalDistance callback passed to PositionManager.
 */
public class WitnessSampleHntKYActivity extends Activity implements Thread.UncaughtExceptionHandler,
		OnItemSelectedListener, OnCheckedChangeListener, OnClickListener, ICalDistance {

	/**
	 * Request codes checked in onActivityResult; the two scan screens are started with request
	 * code 0 instead.
	 */
	private static final int REQ_ENTRYMATERIAL = 112;
	private static final int REQ_SUPPLIER = 113;

	/**
	 * These strings are the XML node names that assignValue, bindEvent, SerializeData and
	 * onActivityResult compare with each element's getXmlNodeName, so a control is only bound when
	 * the server sends an element with exactly this name.
	 */
	public static String YPMC = "样品名称";
	public static String GCBW = "工程部位";
	public static String SCCJ_QT = "添加生产厂家";
	public static String SCCJ = "生产厂家";

	/**
	 * Server address from the local config, falling back to the application's address when that is
	 * empty; it is also saved and restored with the instance state.
	 */
	private String address = "";
	/**
	 * Every form field of the sample; GetDataById replaces this list on the worker thread before
	 * posting code 3, so it is empty until loading has reached that step.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	public static String QDDJ = "设计等级";
	public static String KSDJ = "抗渗等级";
	public static String YHTJ = "养护条件";
	public static String YQNQ = "要求龄期";
	public static String SJCC = "试件尺寸";
	public static String QYRQ = "取样日期";
	public static String JGMSL = "数量";
	public static String JCXXGUID = "进场信息标识符";
	public static String SCCJGUID = "生产厂家标识符";
	public static String LDHID = "楼栋标识符";
	public static String LDH = "楼栋名称";
	public static String QZCS = "墙柱层数";
	public static String QZCSMC = "墙柱层数名称";
	public static String LBCS = "梁板层数";
	public static String LBCSMC = "梁板层数名称";
	public static String WM = "是否屋面";
	public static String QT = "是否其他";
	/**
	 * Suffixes passed to BuildInfo to choose which of the selected building's two floor lists a
	 * name, number or index refers to.
	 */
	public static String QZCS_SUFFIX = "墙柱";
	public static String LBCS_SUFFIX = "梁板";

	/**
	 * Building list received with handler code 10; it stays null until then, which onItemSelected
	 * checks before reading it.
	 */
	private BuildInfoList BuildInfos;
	/**
	 * All options of the form as sent by the server; getOptions filters them per element by
	 * element guid.
	 */
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>();
	/**
	 * Progress dialog shared by all requests; getData and getSampleData reuse it, the witness
	 * confirmation replaces it, and handleMessage cancels it for every message it receives.
	 */
	private ProgressDialog mDialog = null;
	/**
	 * Holds the form id from the intent until GetDataById replaces it with the form returned by
	 * the server.
	 */
	private FormInfo forminfo = new FormInfo();
	private String MaterialID = "";
	private String projectId = "";
	private String projectName = "";
	private String workName = "";
	private DataBase db;
	private SQLiteDatabase dbr;
	/**
	 * Only written by GetElement, from the Ver column of the local FormInfo row.
	 */
	private String currentFormVersion = "0";
	/**
	 * Sample state from the intent, "0" by default: "0" disables the photo button and is the only
	 * state in which the sample name can be edited, "1" or "2" disables scanning, and only "2"
	 * enables the witness button.
	 */
	private String status = "0";
	/**
	 * Sample time as typed in the date field; bindEvent and assignValue update it, and
	 * getTagIntent and the witness check compare against it.
	 */
	private String sampleDate = "";
	/**
	 * Reference location from the intent; when null or empty there is nothing to measure distance
	 * against, so setDistance returns false and the witness button falls back to raw GPS.
	 */
	private String BaiduPoint;
	private String type = "";
	private String uniqueName = "";
	private String resultString = "";
	/**
	 * Text describing the hours since sampling, built when the witness dialog is prepared and
	 * appended to the success toast of code 31.
	 */
	private String JzQyTimeTs = "";
	private String token;
	private TextView title;
	private ImageButton back;
	private Button bt_bindcode;
	private Button bt_dynamic;
	private Button bt_finish;
	private boolean isCopyData;

	private EditText hntky_edt_ypmc;
	private Spinner hntky_sp_qddj;
	private Spinner hntky_sp_ksdj;
	private Spinner hntky_sp_yhtj;
	private DropEditText hntky_sp_yqnq;
	private Spinner hntky_sp_sjcc;
	private EditText hntky_edt_qyrq;
	private Spinner hntky_sp_jgmsl;

	private Spinner hntky_sp_ldh;
	private Spinner hntky_sp_qzcs;
	private Spinner hntky_sp_lbcs;
	private CheckBox hntky_cb_wm;
	private CheckBox hntky_cb_qt;
	private EditText hntky_edt_qt;
	private RelativeLayout hntky_rl_gcbw;
	private EditText hntky_edt_sccj;

	private CheckBox hntky_cb_sccj;
	private Button hntky_btn_jcxx;
	/**
	 * Building chosen in hntky_sp_ldh; null until the first selection, and SerializeData refuses
	 * to build the part name from floors while it is null.
	 */
	private BuildInfo SelectedBuild;
	/**
	 * IsEdit makes bindEvent copy saved values into the controls; IsInit is true until the first
	 * building selection has restored the saved floors, after which floor spinners start at their
	 * first entry.
	 */
	private boolean IsEdit;
	private boolean IsInit;

	// 温馨提示
	private TextView hntky_tv_wxts;
	private TextView hntky_tv_wxtszd;

	/**
	 * Collects positions and calls setDistance on this activity for each one; the witness button
	 * asks it for the nearest position.
	 */
	private PositionManager positionManager;
	private MapHelper map = new MapHelper();
	private AppData app;
	/**
	 * Handler that was installed before onCreate replaced it; uncaughtException forwards to it and
	 * onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_witness_hntky);
		// Any thread without its own handler sends uncaught exceptions to uncaughtException below,
		// which logs them and hands them on to the handler that was in place before.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("WitnessSampleHntKYActivity", "WitnessSampleHntKYActivity->onCreate");
		app = (AppData) getApplication();
		// Read before initView, which uses it to decide the hint of the sample-name field.
		BuildMatSysTypes = app.getServerConfig(true).getMessage("BuildMatSysType");
		// The user's token is preferred; the login user's code is used when the stored token is
		// null or empty.
		token = UserReader.Instance(getApplicationContext()).getUser().getToken();
		if (StringUtils.isNullOrEmpty(token)) {
			token = app.getLoginUser().getCode();
		}
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if (StringUtils.isNullOrEmpty(address)) {
			address = app.getAddress();
		}

		// 初始化数据库
		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();

		// 界面传参
		Intent in = getIntent();
		// All screen parameters come from the launching intent's extras, with empty strings or "0"
		// as defaults where a default is given.
		Bundle bd = in.getExtras();
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		String formId = bd.getString("formId", "");
		forminfo.setFormId(formId);
		MaterialID = bd.getString("MaterialID", "");
		workName = bd.getString("workName", "");
		type = bd.getString("type", "");
		uniqueName = bd.getString("uniqueName", "");
		isCopyData = bd.getBoolean("copy", false);
		status = bd.getString("SampleState", "0");
		BaiduPoint = bd.getString("BaiduPoint");
		// Without a reference location the configured message is shown; when the xmstop setting is
		// true the screen closes here, before the position manager, buttons or data loading are
		// set up.
		if (BaiduPoint == null || "".equals(BaiduPoint)) { // 没有百度定位数据
			Toast.makeText(getApplicationContext(), app.getServerConfig(true).getMessage("xmposts"), Toast.LENGTH_LONG)
					.show();
			if (app.getServerConfig(true).getMessageAsBool("xmstop", false)) {
				finish();
				return;
			}
		}

		// pointCount and frequency fall back to 16 and 5000 when the server config lacks them;
		// this activity is passed as the distance callback.
		positionManager = new PositionManager(getApplicationContext(),
				app.getServerConfig(true).getMessageAsInt("pointCount", 16), this);
		positionManager.start(app.getServerConfig(true).getMessageAsInt("frequency", 5000), null);

		back = (ImageButton) findViewById(R.id.btn_hntky_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.tv_hntky_title);
		title.setText(projectName);

		// 二维码扫描按钮实现
		bt_bindcode = (Button) findViewById(R.id.bt_bindcode);
		if ("1".equals(status) || "2".equals(status)) {
			bt_bindcode.setEnabled(false);
			bt_bindcode.setBackgroundResource(R.drawable.commitstyle_disable);
		}
		bt_bindcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getTagIntent returns null when validation fails, so the chooser is only shown
				// for a form that serialises correctly.
				final Intent in = getTagIntent();
				if (in != null) {
					final String[] items = getResources().getStringArray(R.array.scanitems);
					new AlertDialog.Builder(WitnessSampleHntKYActivity.this).setTitle("选择扫码方式")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The chooser branches on the item text: the QR item opens
									// SupervisionCodeActivity and any other item opens the IC
									// screen, both with request code 0 so onActivityResult can
									// close this screen on success.
									if ("扫描二维码".equals(items[which])) {
										in.setClass(WitnessSampleHntKYActivity.this, SupervisionCodeActivity.class);
										startActivityForResult(in, 0);
									} else {
										// 扫描IC
										in.setClass(WitnessSampleHntKYActivity.this, SupervisionICCodeActivity.class);
										startActivityForResult(in, 0);
									}
								}
							}).show();
				}
			}
		});

		// 拍照按钮实现
		bt_dynamic = (Button) findViewById(R.id.bt_dynamic);
		if ("0".equals(status)) {
			bt_dynamic.setEnabled(false);
			bt_dynamic.setBackgroundResource(R.drawable.commitstyle_disable);
		}
		bt_dynamic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A photo needs a current GPS fix; a ParseException from hasGPSData is treated the
				// same as having no fix.
				GpsData gpsData = Locator.instance(getApplicationContext()).getData();
				try {
					if (!gpsData.hasGPSData()) {
						Toast.makeText(getApplicationContext(), "获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
						return;
					}
				} catch (ParseException e) {
					e.printStackTrace();
					return;
				}

				Bundle bdPic = new Bundle();
				bdPic.putString("projectId", projectId);
				bdPic.putString("projectName", projectName);
				bdPic.putString("workName", workName);
				bdPic.putString("MaterialID", MaterialID);
				bdPic.putString("sampleType", type);
				bdPic.putString("materialType", "见证取样");
				bdPic.putString("uniqueName", uniqueName);
				bdPic.putString("result", resultString);
				bdPic.putString("BaiduPoint", BaiduPoint);
				bdPic.putString("time", sampleDate);
				Intent intent = new Intent();
				intent.putExtras(bdPic);
				intent.setClass(WitnessSampleHntKYActivity.this, PictureActivity.class);
				startActivity(intent);
				// RESULT_OK is set before finishing so the caller can refresh after the photo
				// screen has been opened.
				setResult(RESULT_OK);
				finish();
			}
		});
		// 见证按钮实现
		bt_finish = (Button) findViewById(R.id.bt_finish);
		bt_finish.setEnabled(false);
		if ("2".equals(status)) {
			bt_finish.setEnabled(true);
			bt_finish.setBackgroundResource(R.drawable.commitstyle);
		}
		bt_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Position position;
				// Without a reference location the raw GPS coordinates are used; otherwise the
				// position manager's nearest point is used, whose distance was filled in through
				// setDistance.
				if (BaiduPoint == null || "".equals(BaiduPoint)) { // 百度无数据
					GpsData gpsData = Locator.instance(getApplicationContext()).getData();
					try {
						if (!gpsData.hasGPSData()) {
							Toast.makeText(getApplicationContext(), "获取定位数据失败！", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (ParseException e1) {
						e1.printStackTrace();
						return;
					}
					position = new Position();
					position.setLatitude(gpsData.getLatitude());
					position.setLongitude(gpsData.getLongitude());
				} else {// 百度有数据
					position = positionManager.getNearest();
					if (position == null) {
						Toast.makeText(getApplicationContext(), "获取定位数据失败！", Toast.LENGTH_LONG).show();
						return;
					}
				}
				// The warning info gets the distance and time limits from the server config,
				// defaulting to 1500 and 24 when the keys are missing.
				final JzQyWarnInfo warnInfo = new JzQyWarnInfo(position, sampleDate, app.getServerConfig(true).getMessageAsInt("jzqyjl",
						1500), app.getServerConfig(true).getMessageAsInt("jzqysj", 24));
				// A negative span means the witness time is earlier than the sample time, which is
				// rejected; a span of 3.456 would be shown later as "3.46" in JzQyTimeTs.
				if (warnInfo.getTimeSpan().deltaF < 0) {
					Toast.makeText(getApplicationContext(), "见证取样时间不能小于取样时间", Toast.LENGTH_LONG).show();
					return;
				}
				JzQyTimeTs = "距取样时间：" + String.format("%.2f", warnInfo.getTimeSpan().deltaF) + "小时";

				String ts = "";
				// Without a reference location the dialog shows the configured message, and with
				// xmstop set the click ends silently; otherwise it shows the address and distance
				// followed by config message "1".
				if (BaiduPoint == null || "".equals(BaiduPoint)) { // 百度无数据
					if (app.getServerConfig(true).getMessageAsBool("xmstop", false)) {
						return;
					}
					ts = app.getServerConfig(true).getMessage("xmposts");
				} else { // 百度有数据
					ts = "见证取样位置：" + position.getAddress() + "，偏离距离：" + String.valueOf(position.getDistance()) + "米";
					ts = String.format("%s。%s", ts, app.getServerConfig(true).getMessage("1"));
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(WitnessSampleHntKYActivity.this);
				builder.setTitle("见证");
				View view = getLayoutInflater().inflate(R.layout.activity_dialogview, null);
				TextView tv = (TextView) view.findViewById(R.id.MessageText);
				// The message is shown in red when the warning info flags the position, black
				// otherwise.
				if (warnInfo.getWarnPosition()) {
					tv.setTextColor(getResources().getColor(R.color.red));
				} else {
					tv.setTextColor(getResources().getColor(R.color.black));
				}
				tv.setText(ts);
				builder.setView(view);
				builder.setInverseBackgroundForced(false);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A new dialog is created here because the handler cancels mDialog when
						// the submit result arrives with code 31 or 32.
						mDialog = new ProgressDialog(WitnessSampleHntKYActivity.this);
						mDialog.setTitle("见证");
						mDialog.setMessage("正在提交见证数据，请稍候...");
						mDialog.show();
						// The submit runs on a worker thread and reports back through handler; its
						// result ends up in the 31 or 32 branch of handleMessage.
						new Thread(new WitnessDataThread(MaterialID, uniqueName, address, token, warnInfo, handler))
								.start();
					}
				});
				builder.show();
			}
		});

		// Controls must be found before loading starts, because bindEvent writes into them when
		// code 10 arrives; IsEdit is set before that so saved values are copied in.
		initView();
		IsEdit = true;
		IsInit = true;
		getSampleData(MaterialID);
	}

	/**
	 * 校验录入数据，生成扫码界面所需的参数
	 * 
	 * @return 校验不通过时返回null
	 */
	private Intent getTagIntent() {
		Intent in = null;
		// getNumber returns 0 when the count spinner has no parsable selection, so that case also
		// fails this check.
		int codeNum = getNumber();
		if (codeNum < 1) {
			Toast.makeText(getApplicationContext(), "监管码数量不能少于1个!", Toast.LENGTH_SHORT).show();
		} else {
			// 获取真实的XML
			String xmlData = SerializeData();
			// SerializeData returns XML starting with the root tag on success; any other return
			// value is treated as the name of an empty field and shown in the toast, such as LDH
			// when no building is selected.
			if (xmlData.startsWith("<样品>")) {
				/*** 判断录入时间是否小于或等于当前时间 ***/
				int ret = UtilTool.compareDate(sampleDate, forminfo.getCurrTime());
				if (!"".equals(sampleDate) && ret == 1) {
					Toast.makeText(getApplicationContext(), "取样时间不能大于当前时间!", Toast.LENGTH_SHORT).show();
					return in;
				}
				in = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("projectId", projectId);
				bundle.putString("projectName", projectName);
				bundle.putString("workName", workName);
				bundle.putString("MaterialID", MaterialID);
				bundle.putString("sampleData", xmlData);
				bundle.putString("sampleType", type);
				bundle.putString("uniqueName", uniqueName);
				bundle.putString("result", resultString);
				bundle.putInt("Number", codeNum);
				bundle.putString("BaiduPoint", BaiduPoint);
				bundle.putString("time", sampleDate);
				in.putExtras(bundle);
			} else {
				Toast.makeText(getApplicationContext(), xmlData + "不能为空！", Toast.LENGTH_SHORT).show();
			}
		}
		return in;
	}

	/** 将界面控件的值写入对应元素 */
	private void assignValue(ElementInfo element) {
		// Copies the control matching the element's node name into its value; elements with no
		// matching control keep their value.
		if (element.getXmlNodeName().equals(YPMC)) {
			element.setValue(hntky_edt_ypmc.getText().toString().trim());
		} else if (element.getXmlNodeName().equals(QDDJ)) {
			element.setValue(hntky_sp_qddj.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(KSDJ)) {
			element.setValue(hntky_sp_ksdj.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(YHTJ)) {
			element.setValue(hntky_sp_yhtj.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(YQNQ)) {
			element.setValue(hntky_sp_yqnq.getText().toString().trim());
		} else if (element.getXmlNodeName().equals(SJCC)) {
			element.setValue(hntky_sp_sjcc.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(QYRQ)) {
			element.setValue(hntky_edt_qyrq.getText().toString().trim());
			// sampleDate is kept in step with the date field each time the form is serialised.
			sampleDate = element.getValue();
		} else if (element.getXmlNodeName().equals(JGMSL)) {
			element.setValue(hntky_sp_jgmsl.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(LDH) && hntky_sp_ldh.getSelectedItem() != null) {
			element.setValue(hntky_sp_ldh.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(QZCSMC) && hntky_sp_qzcs.getSelectedItem() != null) {
			element.setValue(hntky_sp_qzcs.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(LBCSMC) && hntky_sp_lbcs.getSelectedItem() != null) {
			element.setValue(hntky_sp_lbcs.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(WM)) {
			// Checkbox states are stored as "true" or "false".
			element.setValue(String.valueOf(hntky_cb_wm.isChecked()));
		} else if (element.getXmlNodeName().equals(QT)) {
			element.setValue(String.valueOf(hntky_cb_qt.isChecked()));
		} else if (element.getXmlNodeName().equals(SCCJ)) {
			element.setValue(hntky_edt_sccj.getText().toString());
		}
	}

	/**
	 * 序列化XML数据
	 * 
	 * @return 样品XML文本；未选“其他”又没有楼栋可选时返回楼栋名称
	 */
	private String SerializeData() {
		// 更新选中的数据
		for (ElementInfo item : elementList) {
			// Every element is refreshed from the controls first, so the part name and counts
			// below work on current values.
			assignValue(item);
		}
		// 工程部位
		ElementInfo gcbw = findByName(GCBW);
		if (hntky_cb_qt.isChecked()) { // 其他
			String gcbw_v = hntky_edt_qt.getEditableText().toString();
			gcbw.setValue(gcbw_v);
		} else { // 楼栋层数
			if (SelectedBuild == null) { // 没有选中的楼栋
				return LDH;
			}
			String ldh = hntky_sp_ldh.getSelectedItem().toString().trim(); // 楼栋
			if (hntky_cb_wm.isChecked()) { // 屋面
				// With the roof checkbox set only the building name is used, as in "B1-(屋面)".
				gcbw.setValue(String.format("%s-(屋面)", ldh));
			} else {
				String qzcs = hntky_sp_qzcs.getSelectedItem().toString().trim();// 墙柱层数
				String lbcs = hntky_sp_lbcs.getSelectedItem().toString().trim();// 梁板层数
				// For building "B1", wall floor "3" and slab floor "4" the part name is
				// "B1-(3)-(4)"; the numeric floor values from SelectedBuild are stored under QZCS
				// and LBCS as well.
				gcbw.setValue(String.format("%s-(%s)-(%s)", ldh, qzcs, lbcs));
				// Because the list passed is elementList itself, AddElementInfo appends QZCS and
				// LBCS on the first call and only updates them on later calls, so repeated
				// serialisation never duplicates them.
				this.AddElementInfo(this.elementList, QZCS, "Spinner|0", SelectedBuild.getNum(qzcs, QZCS_SUFFIX));
				this.AddElementInfo(this.elementList, LBCS, "Spinner|0", SelectedBuild.getNum(lbcs, LBCS_SUFFIX));
			}
		}
		// 楼栋标识符
		if (SelectedBuild != null) {
			this.AddElementInfo(this.elementList, LDHID, "EditText", SelectedBuild.getGuid());
		} else {
			this.AddElementInfo(this.elementList, LDHID, "EditText", "");
		}
		
		//生产厂家
		if (!ElementInfo.assignXmlValue(elementList, SCCJ_QT, UtilTool.getSccjIsChecked(hntky_cb_sccj.isChecked()))) {
			this.AddElementInfo(this.elementList, SCCJ_QT, "CheckBox",
					UtilTool.getSccjIsChecked(hntky_cb_sccj.isChecked()));
		}
		
		// 添加现在时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		return ElementInfo.getXMLText(this.elementList, String.format(
				"<见证时间>%s</见证时间><见证员>%s</见证员>", str, this.app.getLoginUser().getUserName()));
	}

	/** 按节点名称查找元素 */
	private ElementInfo findByName(String name) {
		// Returns the first element with that node name, or null when none matches.
		ElementInfo result = null;
		for (ElementInfo item : elementList) {
			if (item.getXmlNodeName().equals(name)) {
				result = item;
				break;
			}
		}
		return result;
	}

	/** 获取数量 */
	private int getNumber() {
		// Any failure, such as no selection or text that is not a number, yields 0.
		int num = 0;
		try {
			num = Integer.parseInt(hntky_sp_jgmsl.getSelectedItem().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/** 根据项目guid从服务器获取数据 */
	private void getData() {
		// The dialog left by getSampleData is reused; it is only shown if the activity is not
		// finishing and the dialog is not already visible.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		if (!StringUtils.isNullOrEmpty(address)) {
			// Handler case 10 expects the building list under the BuildInfoList key of the message
			// data.
			new Thread(new GetBuildInfoThread(address, token, projectId, handler)).start();
		} else {
			Toast.makeText(getApplicationContext(), "调用地址为空", Toast.LENGTH_LONG).show();
		}
	}

	/** 查询样品数据 */
	private void getSampleData(String materialID) {
		// Same dialog handling as getData: create once, show only when not already visible.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Loading runs in a chain: sample data, then code 3 calls getData for building info, then
		// code 10 binds the controls. Binding needs elementList and optionList, so getData must not
		// run before this request has finished.
		new Thread(new GetDataThread(address, token, materialID, handler)).start();
	}

	/**
	 * Runs on the worker thread; every path sends exactly one message, code 3 on success and code
	 * 0 with a "result" text for the toast otherwise.
	 */
	private void GetDataById(String address, String token, String MaterialID, Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult sr = proxy.GetSampleInfo(address, token, MaterialID);
			if (sr.getOk()) {
				Object[] rst = MyFunction.getData(sr.getStream());
				// MyFunction.getData returns a success flag first; on success the next three
				// entries are the form, its elements and its options, otherwise entry 1 holds the
				// error text.
				if ((Boolean) rst[0]) {
					forminfo = (FormInfo) rst[1];
					elementList = (List<ElementInfo>) rst[2];
					optionList = (List<OptionInfo>) rst[3];
					// Must run after forminfo is replaced, because getRuleInSave reads the form id
					// from it to look up the local splitters.
					elementList = getRuleInSave(elementList);
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					Bundle bd = new Bundle();
					bd.putString("result", rst[1].toString());
					msg.setData(bd);
					handler.sendMessage(msg);
				}
			} else {
				Bundle bd = new Bundle();
				bd.putString("result", "连接服务器失败!错误码：" + sr.getCode());
				msg.setData(bd);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("result", "连接服务器获取出现异常！");
			msg.setData(bd);
			handler.sendMessage(msg);
		}
	}

	// 保存和获取数据
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every request that posts here set up mDialog first, and the dialog is closed
			// whatever the outcome.
			mDialog.cancel();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_LONG).show();
				break;
			case 10:
				bundle = msg.getData();
				// BuildInfos must be assigned before binding, because bindEvent builds the
				// building spinner's adapter from it.
				BuildInfos = (BuildInfoList) bundle.getSerializable("BuildInfoList");
				for (ElementInfo item : elementList) {
					// Each element gets the options whose element guid matches its own before its
					// control is bound.
					item.setOptions(getOptions(item));
					bindEvent(item);
				}
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
				try {
					// This sleep runs on the main thread and holds the screen for 500 ms after the
					// toast.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Bundle bd = new Bundle();
				bd.putString("projectId", projectId);
				bd.putString("projectName", projectName);
				bd.putString("workName", workName);
				bd.putString("MaterialID", MaterialID);
				bd.putBoolean("IsRoot", false);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(WitnessSampleHntKYActivity.this, SampleTabActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
				break;
			case 3:
				// Building info is only requested after the sample data has arrived, which keeps
				// the order bindEvent depends on.
				getData();
				break;
			case 31:// 见证成功
				Toast.makeText(getApplicationContext(), "见证成功!" + JzQyTimeTs, Toast.LENGTH_LONG).show();
				Intent win = new Intent(WitnessSampleHntKYActivity.this, WitnessTabActivity.class);
				win.putExtra("projectId", projectId);
				win.putExtra("projectName", projectName);
				setResult(RESULT_OK);
				startActivity(win);
				finish();
				break;
			case 32:// 见证失败
				Toast.makeText(getApplicationContext(), "见证失败!" + msg.getData().getString("error"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean setDistance(Position p) {
		boolean result = false;
		if (BaiduPoint != null && !BaiduPoint.equals("")) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map, p.getLongitude(), p.getLatitude(), BaiduPoint);
			p.setDistance(cal.getDistance());
			result = cal.isOk();
		}
		return result;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Only logs when no earlier handler existed; otherwise the earlier handler decides what
		// happens to the thread or process.
		Log.i("uncaughtException->SampleHntKYActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	private void initView() {
		hntky_edt_ypmc = (EditText) findViewById(R.id.hntky_edt_ypmc);
		hntky_sp_qddj = (Spinner) findViewById(R.id.hntky_sp_qddj);
		hntky_sp_ksdj = (Spinner) findViewById(R.id.hntky_sp_ksdj);
		hntky_sp_yhtj = (Spinner) findViewById(R.id.hntky_sp_yhtj);
		hntky_sp_yqnq = (DropEditText) findViewById(R.id.hntky_sp_yqnq);
		hntky_sp_sjcc = (Spinner) findViewById(R.id.hntky_sp_sjcc);
		hntky_edt_qyrq = (EditText) findViewById(R.id.hntky_edt_qyrq);
		hntky_sp_jgmsl = (Spinner) findViewById(R.id.hntky_sp_jgmsl);

		hntky_sp_ldh = (Spinner) findViewById(R.id.hntky_sp_ldh);
		hntky_sp_qzcs = (Spinner) findViewById(R.id.hntky_sp_qzcs);
		hntky_sp_lbcs = (Spinner) findViewById(R.id.hntky_sp_lbcs);
		hntky_cb_wm = (CheckBox) findViewById(R.id.hntky_cb_wm);
		hntky_cb_qt = (CheckBox) findViewById(R.id.hntky_cb_qt);
		hntky_edt_qt = (EditText) findViewById(R.id.hntky_edt_qt);
		hntky_btn_jcxx = (Button) findViewById(R.id.hntky_btn_jcxx);
		hntky_btn_jcxx.setBackgroundColor(Color.parseColor("#3399cc"));
		hntky_rl_gcbw = (RelativeLayout) findViewById(R.id.hntky_rl_gcbw);
		hntky_edt_sccj = (EditText) findViewById(R.id.hntky_edt_sccj);

		// 生产厂家
		hntky_cb_sccj = (CheckBox) findViewById(R.id.hntky_cb_sccj);
		// The manufacturer field starts read-only and opens the supplier list on touch, because
		// the default state passed here is unchecked.
		bindCheckedChangeListener(hntky_cb_sccj, hntky_edt_sccj, false);

		// 温馨提示
		hntky_tv_wxts = (TextView) findViewById(R.id.hntky_tv_wxts);
		hntky_tv_wxtszd = (TextView) findViewById(R.id.hntky_tv_wxtszd);
		// Tag "1" means the tip is collapsed to 80 px; tag "0" means it is expanded to MATCH_PARENT.
		hntky_tv_wxtszd.setTag("1");
		hntky_tv_wxtszd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tip text switches between full height and 80 pixels each time the header is
				// tapped.
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) hntky_tv_wxts
						.getLayoutParams();
				if (hntky_tv_wxtszd.getTag().toString().equals("1")) {
					p.height = LinearLayout.LayoutParams.MATCH_PARENT;
					hntky_tv_wxtszd.setTag("0");
					hntky_tv_wxtszd.setText("温馨提示▲");
				} else {
					p.height = 80;
					hntky_tv_wxtszd.setTag("1");
					hntky_tv_wxtszd.setText("温馨提示▼");
				}
				hntky_tv_wxts.setLayoutParams(p);
			}
		});

		// The building-and-floor layout is shown and the free-text part field hidden until the
		// other checkbox is bound and set.
		hntky_rl_gcbw.setVisibility(View.VISIBLE);
		hntky_edt_qt.setVisibility(View.GONE);
		hntky_edt_sccj.setFocusable(false);
		
		// 根据编码，设置样品名称的提示
		if (UtilTool.ContainBuildMatType(BuildMatSysTypes, forminfo.getFormId())) {
			hntky_edt_ypmc.setHint(getResources().getString(R.string.hintMatType));
		}
		
	}
	
	/**
	 * The first state change this listener receives, such as the one caused by restoring a saved
	 * checked state, keeps the field text; every later change clears it.
	 */
	private boolean clearOnToggle = false;
	/**
	 * Also applies defChecked at once, without clearing, so the field matches the checkbox before
	 * any change happens.
	 */
	private void bindCheckedChangeListener(CheckBox cb, final EditText et, boolean defChecked) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				goSupplierListActivity(et, isChecked, clearOnToggle);
				clearOnToggle = true;
			}
		});

		// 设置默认值
		goSupplierListActivity(et, defChecked, false);
	}

	/**
	 * Unchecked means the text field is read-only and a touch opens SupplierListActivity for a
	 * result; checked means free typing, with the touch listener removed and JCXXGUID cleared.
	 */
	private void goSupplierListActivity(final EditText et, boolean isFocusable, boolean isClear) {
		if (isClear) {
			et.setText("");
		}

		if (!isFocusable) {
			et.setFocusable(false);
			et.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Bundle b = new Bundle();
						b.putString(SupplierListActivity.PROJECTGUID, projectId);
						b.putString(SupplierListActivity.SAMPLETYPE, forminfo.getFormId());

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SupplierListActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, REQ_SUPPLIER);
					}
					// Returning false lets the touch reach the field's own handling after the
					// supplier list is started.
					return false;
				}
			});
		} else {
			et.setFocusableInTouchMode(true);
			et.setFocusable(true);
			et.setOnTouchListener(null);
			et.requestFocus();
			ElementInfo.assignXmlValue(this.elementList, JCXXGUID, "");
		}
	}

	/**
	 * Tags the matching control with the element and fills it; spinner options come from the
	 * element's own options, and a saved value not found among them leaves the first entry
	 * selected.
	 */
	private void bindEvent(ElementInfo element) {
		if (element.getXmlNodeName().equals(YPMC)) {
			hntky_edt_ypmc.setTag(new ElementBuildInfo(element));
			if (IsEdit) {
				hntky_edt_ypmc.setText(element.getValue());
			}
			// The sample name is only editable while status is "0".
			hntky_edt_ypmc.setEnabled("0".equals(status));
		} else if (element.getXmlNodeName().equals(QDDJ)) {
			hntky_sp_qddj.setTag(new ElementBuildInfo(element));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
					element.getOptions().getStringArray());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			hntky_sp_qddj.setAdapter(adapter);
			hntky_sp_qddj.setOnItemSelectedListener(this);
			// Saved values are only applied in edit mode and when not empty, and only when the
			// option list contains them.
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_qddj.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(KSDJ)) {
			hntky_sp_ksdj.setTag(new ElementBuildInfo(element));
			hntky_sp_ksdj.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					element.getOptions().getStringArray());
			hntky_sp_ksdj.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_ksdj.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(YHTJ)) {
			hntky_sp_yhtj.setTag(new ElementBuildInfo(element));
			hntky_sp_yhtj.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					element.getOptions().getStringArray());
			hntky_sp_yhtj.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_yhtj.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(YQNQ)) {
			hntky_sp_yqnq.setTag(new ElementBuildInfo(element));
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				hntky_sp_yqnq.setText(element.getValue());
			}
		} else if (element.getXmlNodeName().equals(SJCC)) {
			hntky_sp_sjcc.setTag(new ElementBuildInfo(element));
			hntky_sp_sjcc.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					element.getOptions().getStringArray());
			hntky_sp_sjcc.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_sjcc.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(QYRQ)) {
			hntky_edt_qyrq.setTag(new ElementBuildInfo(element));
			// Touching the date field opens the date-time picker; returning true consumes the
			// touch so the field does not start normal text editing.
			hntky_edt_qyrq.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
								WitnessSampleHntKYActivity.this, hntky_edt_qyrq.getText().toString());
						dateTimePicKDialog.dateTimePicKDialog(hntky_edt_qyrq);
					}
					return true;
				}
			});
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				hntky_edt_qyrq.setText(element.getValue());
			}
			// sampleDate takes whatever the field shows after binding, saved or empty.
			sampleDate = hntky_edt_qyrq.getText().toString().trim();
		} else if (element.getXmlNodeName().equals(JGMSL)) {
			hntky_sp_jgmsl.setTag(new ElementBuildInfo(element));
			hntky_sp_jgmsl.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					element.getOptions().getStringArray());
			hntky_sp_jgmsl.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_jgmsl.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(LDH)) {
			hntky_sp_ldh.setTag(new ElementBuildInfo(element));
			hntky_sp_ldh.setOnItemSelectedListener(this);
			// The adapter is built from BuildInfos, so code 10 must have set it; the spinner's
			// selection then reaches onItemSelected, which fills the floor spinners.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
					BuildInfos.getStringArray());
			hntky_sp_ldh.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = BuildInfos.getIndex(element.getValue());
				if (i != -1) {
					hntky_sp_ldh.setSelection(i);
				}
			}
		} else if (element.getXmlNodeName().equals(QZCSMC)) {
			// The floor spinners only get a tag and listener here; their adapters are filled per
			// building in onItemSelected, and the tag's saved value is used there to restore the
			// floor.
			hntky_sp_qzcs.setTag(new ElementBuildInfo(element));
			hntky_sp_qzcs.setOnItemSelectedListener(this);
		} else if (element.getXmlNodeName().equals(LBCSMC)) {
			hntky_sp_lbcs.setTag(new ElementBuildInfo(element));
			hntky_sp_lbcs.setOnItemSelectedListener(this);
		} else if (element.getXmlNodeName().equals(WM)) {
			hntky_cb_wm.setTag(new ElementBuildInfo(element));
			// The listener is set before setChecked so a restored roof state also clears the floor
			// spinners; Boolean.parseBoolean ignores case, so the "False" default reads as false.
			hntky_cb_wm.setOnCheckedChangeListener(this);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				boolean b = Boolean.parseBoolean(element.getValue());
				hntky_cb_wm.setChecked(b);
			}
		} else if (element.getXmlNodeName().equals(JCXXGUID)) {
			hntky_btn_jcxx.setTag(new ElementBuildInfo(element));
			hntky_btn_jcxx.setOnClickListener(this);
		} else if (element.getXmlNodeName().equals(QT)) {
			hntky_cb_qt.setTag(new ElementBuildInfo(element));
			// The listener is set before restoring the saved state so a saved true already
			// switches to the free-text part field.
			hntky_cb_qt.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						hntky_rl_gcbw.setVisibility(View.GONE);
						hntky_edt_qt.setVisibility(View.VISIBLE);
					} else {
						hntky_rl_gcbw.setVisibility(View.VISIBLE);
						hntky_edt_qt.setVisibility(View.GONE);
					}
				}
			});
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				boolean b = Boolean.parseBoolean(element.getValue());
				hntky_cb_qt.setChecked(b);
			}
		} else if (element.getXmlNodeName().equals(GCBW)) {
			hntky_edt_qt.setTag(new ElementBuildInfo(element));
			if (IsEdit) {
				hntky_edt_qt.setText(element.getValue());
			}
		} else if (element.getXmlNodeName().equals(SCCJ_QT)) {
			hntky_cb_sccj.setTag(new ElementBuildInfo(element));
			if (IsEdit) {
				// UtilTool.IsCheckedSccj turns the stored value back into a checkbox state;
				// checking it fires the listener bound in initView.
				boolean b = UtilTool.IsCheckedSccj(element.getValue());
				hntky_cb_sccj.setChecked(b);
			}
		} else if (element.getXmlNodeName().equals(SCCJ)) {
			hntky_edt_sccj.setTag(new ElementBuildInfo(element));
			if (IsEdit) {
				hntky_edt_sccj.setText(element.getValue());
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			hntky_sp_qzcs.setAdapter(null);
			hntky_sp_lbcs.setAdapter(null);
		} else {
			if (SelectedBuild != null) {
				ArrayAdapter<String> adapter_qzcs = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, SelectedBuild.getNumName(QZCS_SUFFIX));
				hntky_sp_qzcs.setAdapter(adapter_qzcs);

				ArrayAdapter<String> adapter_lbcs = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, SelectedBuild.getNumName(LBCS_SUFFIX));
				hntky_sp_lbcs.setAdapter(adapter_lbcs);
			}
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A building selection loads that building's floor names into both floor spinners and
		// drops them again while the roof checkbox is set.
		if (parent.getId() == R.id.hntky_sp_ldh) {
			if (BuildInfos != null) {
				SelectedBuild = BuildInfos.get(position);

				ArrayAdapter<String> adapter_qzcs = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, SelectedBuild.getNumName(QZCS_SUFFIX));
				hntky_sp_qzcs.setAdapter(adapter_qzcs);
				if (hntky_cb_wm.isChecked()) {
					hntky_sp_qzcs.setAdapter(null);
				} else {
					// Only the first selection after loading restores the saved floors; later
					// selections keep the first entries.
					if (IsEdit && IsInit) {
						ElementBuildInfo info = (ElementBuildInfo) hntky_sp_qzcs.getTag();
						if (info.Element != null && !StringUtils.isNullOrEmpty(info.Element.getValue())) {
							int i = SelectedBuild.getIndex(info.Element.getValue(), QZCS_SUFFIX);
							if (i != -1) {
								hntky_sp_qzcs.setSelection(i);
							}
						}
					}
				}

				ArrayAdapter<String> adapter_lbcs = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_dropdown_item, SelectedBuild.getNumName(LBCS_SUFFIX));
				hntky_sp_lbcs.setAdapter(adapter_lbcs);
				if (hntky_cb_wm.isChecked()) {
					hntky_sp_lbcs.setAdapter(null);
				} else {
					if (IsEdit && IsInit) {
						ElementBuildInfo info = (ElementBuildInfo) hntky_sp_lbcs.getTag();
						if (info.Element != null && !StringUtils.isNullOrEmpty(info.Element.getValue())) {
							int i = SelectedBuild.getIndex(info.Element.getValue(), LBCS_SUFFIX);
							if (i != -1) {
								hntky_sp_lbcs.setSelection(i);
							}
						}
					}
				}
				// Cleared after the first building selection so a user's later change of building
				// does not jump back to the saved floors.
				IsInit = false;
			}
		} else if (parent.getId() == R.id.hntky_sp_yhtj) {
			// Changing the curing condition reloads the suggestions of the required-age field with
			// the options listed under that condition.
			String yhtj = hntky_sp_yhtj.getSelectedItem().toString().trim();
			if (!StringUtils.isNullOrEmpty(yhtj)) {
				ElementBuildInfo e = (ElementBuildInfo) hntky_sp_yqnq.getTag();
				if (e.Element != null) {
					DropEditTextAdapter adapter = new DropEditTextAdapter(this, e.Element.getOptions().getList(yhtj));
					hntky_sp_yqnq.setAdapter(adapter);
				}
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private OptionInfoList getOptions(ElementInfo element) {
		// Returns an empty list when no option belongs to the element.
		OptionInfoList result = new OptionInfoList();
		for (OptionInfo item : optionList) {
			if (item.getElementGuid().equals(element.getGuid())) {
				result.GetDats().add(item);
			}
		}
		return result;
	}

	/**
	 * Builds a form's elements from the local database, ordered by OrderId, then adds the five
	 * building and part elements with empty or "False" defaults.
	 */
	private List<ElementInfo> GetElement(String formId) {
		List<ElementInfo> result = new ArrayList<ElementInfo>();
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		// The form id is mapped through UtilTool.GetFormId before querying.
		String formid = UtilTool.GetFormId(formId);
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ElementInfo m = new ElementInfo();
				m.setGuid(c.getString(c.getColumnIndex("Guid")));
				m.setElementId(c.getString(c.getColumnIndex("ElementId")));
				m.setTitle(c.getString(c.getColumnIndex("Title")));
				m.setXmlNodeName(c.getString(c.getColumnIndex("XmlNodeName")));
				m.setType(c.getString(c.getColumnIndex("Type")));
				// A literal "null" string in Splitchar or Description is stored as an empty
				// string; Description becomes the element's initial value.
				String splitchar = "null".equals(c.getString(c.getColumnIndex("Splitchar"))) ? "" : c.getString(c
						.getColumnIndex("Splitchar"));
				m.setSplitchar(splitchar);
				m.setValue("null".equals(c.getString(c.getColumnIndex("Description"))) ? "" : c.getString(c
						.getColumnIndex("Description")));
				result.add(m);
				c.moveToNext();
			}
		}
		// 获取当前窗口的版本
		sql = "select Ver from FormInfo where FormId=?";
		c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			// currentFormVersion only changes when a local FormInfo row exists for the form.
			currentFormVersion = c.getString(0);
		}
		c.close();
		// 楼栋、层数及部位选项
		AddElementInfo(result, LDH, "Spinner|0", "");
		AddElementInfo(result, QZCSMC, "Spinner|0", "");
		AddElementInfo(result, LBCSMC, "Spinner|0", "");
		AddElementInfo(result, WM, "EditText", "False");
		AddElementInfo(result, QT, "EditText", "False");
		return result;
	}

	/**
	 * Appends a new element with a fresh guid, title and node name both set to Name, or gives an
	 * existing one the value. Presence is checked with findByName, which searches the activity's
	 * elementList and not the result list passed in, so a name already present in elementList is
	 * never added to result.
	 */
	private void AddElementInfo(List<ElementInfo> result, String Name, String type, String value) {
		ElementInfo info = findByName(Name);
		if (info == null) {
			ElementInfo m = new ElementInfo();
			m.setGuid(StringUtils.genUUID());
			m.setTitle(Name);
			m.setXmlNodeName(Name);
			m.setType(type);
			m.setValue(value);
			result.add(m);
		} else {
			info.setValue(value);
		}
	}

	/**
	 * Filled in onCreate from the server config before initView reads it.
	 */
	private String BuildMatSysTypes = "";

	/**
	 * Loads the options of the form's Spinner and EditText elements from the local database; the
	 * form id is used as given here, not mapped through UtilTool.GetFormId.
	 */
	private List<OptionInfo> GetOptionListByFormId(String formId) {
		List<OptionInfo> list = new ArrayList<OptionInfo>();
		String sql = "select * from OptionInfo where ElementGuid in (select Guid from ElementInfo where ( Type like 'Spinner%' or Type like 'EditText%' ) and FormGuid in (select Guid from FormInfo where FormId =?))";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		Cursor c = dbr.rawQuery(sql, new String[] { formId });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				OptionInfo oi = new OptionInfo();
				oi.setElementGuid(c.getString(c.getColumnIndex("ElementGuid")));
				oi.setGuid(c.getString(c.getColumnIndex("Guid")));
				oi.setForeignKey(c.getString(c.getColumnIndex("ForeignKey")));
				oi.setName(c.getString(c.getColumnIndex("OptionName")));
				list.add(oi);
				c.moveToNext();
			}
		}
		c.close();
		return list;
	}

	/**
	 * 按本地表单定义设置各元素的分隔符
	 * 
	 * @return 更新后的元素列表
	 */
	private List<ElementInfo> getRuleInSave(List<ElementInfo> el) {
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		String formid = UtilTool.GetFormId(forminfo.getFormId());
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				// Each local row is compared with every element, so duplicate node names all get
				// the row's splitter.
				for (int i = 0; i <= el.size() - 1; i++) {
					if (el.get(i).getXmlNodeName().equals(c.getString(c.getColumnIndex("XmlNodeName")))) {
						String s = "null".equals(c.getString(c.getColumnIndex("Splitchar"))) ? "" : c.getString(c
								.getColumnIndex("Splitchar"));
						el.get(i).setSplitchar(s);
					}
				}
				c.moveToNext();
			}
		}
		c.close();
		return el;
	}

	/**
	 * Runs after onCreate, so address and token from here replace the ones read there, although
	 * the first sample request was already started with the earlier values.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		this.address = savedInstanceState.getString("address");
		this.token = savedInstanceState.getString("token");
		this.IsInit = savedInstanceState.getBoolean("IsInit");
		super.onRestoreInstanceState(savedInstanceState);
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		// The recreated screen loads the edited sample again, so its saved floors are restored again.
		outState.putBoolean("IsInit", IsEdit);
		super.onSaveInstanceState(outState);
	}

	/** 程序退出 */
	protected void onDestroy() {
		if (mDialog != null)
			mDialog.dismiss();
		if (positionManager != null) {
			positionManager.destroy();
		}
		// The earlier handler is restored only if this activity is still installed, so a handler
		// set by later code is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();

	}

	/**
	 * Carries the request parameters to the worker thread and runs GetDataById there.
	 */
	class GetDataThread implements Runnable { // 线程
		private String address = "";
		private String token = "";
		private String MaterialID = "";
		private Handler handler;

		public GetDataThread(String address, String token, String materialID, Handler handler) {
			this.address = address;
			this.token = token;
			this.MaterialID = materialID;
			this.handler = handler;
		}

		public void run() {
			// Tokens containing '+' are URL-encoded before the request, so "a+b" is sent as
			// "a%2Bb"; tokens without '+' are sent unchanged.
			if (this.token.indexOf("+") != -1) {
				this.token = URLEncoder.encode(this.token);
			}
			GetDataById(address, token, MaterialID, handler);
		}
	}

	@Override
	public void onClick(View v) {
		Bundle b = new Bundle();
		b.putString(EntryMaterialListActivity.PROJECTGUID, projectId);
		b.putString(EntryMaterialListActivity.SAMPLETYPE, forminfo.getFormId());
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), EntryMaterialListActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, REQ_ENTRYMATERIAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A scan screen that finished with RESULT_OK closes this screen and passes RESULT_OK on to
		// its caller.
		case 0: {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
		case REQ_ENTRYMATERIAL: {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String guid = b.getString(EntryMaterialListActivity.MATGUID);
				String name = b.getString(EntryMaterialListActivity.MATNAME);
				b.getString(EntryMaterialListActivity.SUPPLIER);
				// The chosen material's name goes into the sample-name element and field and its
				// guid into JCXXGUID, when those elements exist.
				for (ElementInfo item : this.elementList) {
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), YPMC)) {
						item.setValue(name);
						hntky_edt_ypmc.setText(name);
					} else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), JCXXGUID)) {
						item.setValue(guid);
					}
				}
			}
			break;
		}
		case REQ_SUPPLIER: {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				String guid = b.getString(SupplierListActivity.MATGUID);
				String name = b.getString(SupplierListActivity.MATNAME);
				hntky_edt_sccj.setText(name);
				boolean existSccjGuid = false;
				// The supplier guid updates an existing SCCJGUID element or, when none exists, is
				// appended as a new element with only title, node name and value set.
				for (ElementInfo item : this.elementList) {
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), SCCJGUID)) {
						item.setValue(guid);
						existSccjGuid = true;
					} else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), SCCJ)) {
						item.setValue(name);
					}
				}
				if (!existSccjGuid) {
					ElementInfo e = new ElementInfo();
					e.setTitle(SCCJGUID);
					e.setXmlNodeName(SCCJGUID);
					e.setValue(guid);
					this.elementList.add(e);
				}
			}
			break;
		}
		}
	}

	/**
	 * Builds a relative layout in memory with three label-and-spinner rows and a roof checkbox,
	 * each label 40 pixels tall with text size 20 and each spinner placed right of its label.
	 */
	private void CreateRelativeLayout(ElementInfo data) {
		RelativeLayout r = new RelativeLayout(this);

		RelativeLayout.LayoutParams rp_title_ldh = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		rp_title_ldh.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_ldh.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView title_ldh = new TextView(this);
		title_ldh.setText("楼栋名称");
		title_ldh.setTextSize(20);
		title_ldh.setLayoutParams(rp_title_ldh);
		r.addView(title_ldh);

		RelativeLayout.LayoutParams rp_sp_ldh = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 放在标题右边，与标题基线对齐
		rp_sp_ldh.addRule(RelativeLayout.RIGHT_OF, title_ldh.getId());
		rp_sp_ldh.addRule(RelativeLayout.ALIGN_BASELINE, title_ldh.getId());
		Spinner sp_ldh = new Spinner(this);
		sp_ldh.setLayoutParams(rp_sp_ldh);
		r.addView(sp_ldh);

		RelativeLayout.LayoutParams rp_title_qzcsmc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		rp_title_qzcsmc.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_qzcsmc.addRule(RelativeLayout.ALIGN_BOTTOM, title_ldh.getId());
		TextView title_qzcsmc = new TextView(this);
		title_qzcsmc.setText("墙柱层数");
		title_qzcsmc.setTextSize(20);
		title_qzcsmc.setLayoutParams(rp_title_qzcsmc);
		r.addView(title_qzcsmc);

		RelativeLayout.LayoutParams rp_sp_qzcsmc = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp_sp_qzcsmc.addRule(RelativeLayout.RIGHT_OF, title_qzcsmc.getId());
		rp_sp_qzcsmc.addRule(RelativeLayout.ALIGN_BASELINE, title_qzcsmc.getId());
		Spinner sp_qzcsmc = new Spinner(this);
		sp_qzcsmc.setLayoutParams(rp_sp_qzcsmc);
		r.addView(sp_qzcsmc);

		RelativeLayout.LayoutParams rp_title_lbcsmc = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		rp_title_lbcsmc.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_lbcsmc.addRule(RelativeLayout.ALIGN_BOTTOM, title_qzcsmc.getId());
		TextView title_lbcsmc = new TextView(this);
		title_lbcsmc.setText("梁板层数");
		title_lbcsmc.setTextSize(20);
		title_lbcsmc.setLayoutParams(rp_title_lbcsmc);
		r.addView(title_lbcsmc);

		RelativeLayout.LayoutParams rp_sp_lbcsmc = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		rp_sp_lbcsmc.addRule(RelativeLayout.RIGHT_OF, title_lbcsmc.getId());
		rp_sp_lbcsmc.addRule(RelativeLayout.ALIGN_BASELINE, title_lbcsmc.getId());
		Spinner sp_lbcsmc = new Spinner(this);
		sp_lbcsmc.setLayoutParams(rp_sp_lbcsmc);
		r.addView(sp_lbcsmc);

		RelativeLayout.LayoutParams rp_wm = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 40);
		rp_wm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_wm.addRule(RelativeLayout.ALIGN_BOTTOM, title_lbcsmc.getId());
		CheckBox cb = new CheckBox(this);
		cb.setText("是否屋面");
		cb.setLayoutParams(rp_wm);
		r.addView(cb);
	}
}
