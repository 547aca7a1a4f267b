/*
 * Builds and runs a sample-witness form screen. onCreate reads the sample's identifiers from the
 * intent extras, starts position tracking and a GetDataThread. That thread's GetDataById loads the
 * form, its elements and its options from the server, copies in the local required-field rules,
 * and posts message 1 so the handler runs ConstructionView on the UI thread. When status is "0",
 * ConstructionView turns each ElementInfo into a control tagged with its node name or cascade tag;
 * otherwise it builds read-only lines, then adds the bind-code, photo and witness buttons that
 * RefreshState enables from status. SerializeData reads the controls back through getValue, checks
 * required fields and produces the XML that getTagIntent hands to the code-scanning screens.
 * Worker threads report back only through the handler's message codes, which rebuild the view,
 * update status or open the next screen.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.CalDistanceResult;
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoManager;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.Sample;
import com.example.classes.SpinnerItem;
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
import com.example.myThread.GetSampleStateThread;
import com.example.myThread.WitnessDataThread;
import com.example.mytools.DateTimePickDialogUtil;
import com.example.mytools.StringUtils;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ICalDistance through setDistance, and passes itself to the PositionManager created in
 * onCreate. All UI work runs on the main thread; the only background work is the thread objects
 * started here, which send their results back through handler.
 */
public class WDynamicActivity extends Activity implements ICalDistance {
	/**
	 * Node name of the checkbox element that records the state of cb_sccj. ConstructionView reads
	 * it to preset the checkbox. SerializeData writes the current state into it, appending such an
	 * element when the form has none.
	 */
	public static String SCCJ_QT = "添加生产厂家";
	/**
	 * Node name of the element that ConstructionView shows as a button to
	 * EntryMaterialListActivity. Its value is the guid returned from that screen, and
	 * goSupplierListActivity clears it when the manufacturer field becomes editable.
	 */
	private static final String JCXXGUID = "进场信息标识符";
	/**
	 * Node name that holds the guid returned by SupplierListActivity; onActivityResult appends an
	 * element with this name when the form lacks one.
	 */
	private static final String SCCJGUID = "生产厂家标识符";

	private int width;
	private int height;

	/**
	 * Base font size, adjusted in onCreate from the screen width: 15 for widths up to 540 px, 20
	 * above 1280 px, otherwise 18. Half of it is also used as the photo button's side margins.
	 */
	private int textSize = 18;

	private Context cotxt;

	private PositionManager positionManager;

	private DataBase db;

	private SQLiteDatabase dbr;

	private Bundle bd;

	/**
	 * Every option of the form, replaced by the server list in GetDataById. All option lookups
	 * scan this list for entries whose element guid matches.
	 */
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>();

	/**
	 * Cascade Spinners (cascadecode other than 0) in creation order. FindSpinner searches it by
	 * the part of the tag before "!@#".
	 */
	private List<Spinner> spList = new ArrayList<Spinner>();
	/**
	 * Child SpinnerText controls (cascadecode 2) and their element guids are appended together
	 * under the same condition, so index i of detList and of detListGuids refer to the same
	 * element; the watcher relies on this pairing.
	 */
	private List<DropEditText> detList = new ArrayList<DropEditText>();
	private List<String> detListGuids = new ArrayList<String>();
	/**
	 * EditTexts that name a father, with their element guids appended at the same moment in
	 * CreateEditText, so the two lists stay index-aligned for the watcher.
	 */
	private List<EditText> etList = new ArrayList<EditText>();
	private List<String> etListGuids = new ArrayList<String>();
	/**
	 * Separate counters give the "!@#n" suffix, so a Spinner and a DropEditText can both end in
	 * "!@#0"; lookups stay apart because each searches its own list.
	 */
	private int spCount = 0;
	private int detCount = 0;

	private List<String> elementGuidList = new ArrayList<String>();
	/**
	 * Pairs {nodeName, value} appended as each Spinner or DropEditText is built. A child with
	 * cascadecode 2 scans this list for its father's name and keeps the last match, so a father
	 * must come earlier in the element list than its children. A control with a null value adds
	 * {"Default","Default"} instead.
	 */
	private List<String[]> DependentKey = new ArrayList<String[]>();

	private AppData ad;

	private ScrollView sv;

	private Button bt_dynamic;
	private Button bt_bindcode;
	private Button bt_finish;
	private Button bt_finishbindcode;

	private CheckBox cb_sccj;

	/**
	 * Shared progress dialog. handleMessage cancels it on every message, so it must exist before
	 * any worker thread can post to handler.
	 */
	private ProgressDialog mDialog = null;

	private FormInfo forminfo = new FormInfo();

	private String MaterialID = "";
	private String projectId = "";
	private String projectName = "";
	private String workName = "";
	private String type = "";
	private String uniqueName = "";
	private String resultString = "";
	private String address = "";
	private String BaiduPoint;
	/**
	 * Sample state from the extras or from message 40. "0" means controls are editable in
	 * ConstructionView, and RefreshState maps "0", "1", "2" and anything else to the enabled
	 * buttons.
	 */
	private String status = "0";
	private String sampleDate = "";
	/**
	 * An element whose title equals this text exactly supplies sampleDate, both when the view is
	 * built and on each SerializeData.
	 */
	private String sampleDateTitle = "取样日期(请填写样品实际的取样时间)";

	private MapHelper map = new MapHelper();

	/**
	 * Hours-since-sampling text set when the witness dialog is prepared and appended to the
	 * success toast of message 31.
	 */
	private String JzQyTimeTs = "";
	private LinearLayout linearLayout;
	private TextView title;
	private ImageButton img_back;

	/**
	 * Request codes for the two picker screens; the scan screens use request code 0, handled
	 * separately in onActivityResult.
	 */
	private static final int REQ_ENTRYMATERIAL = 111;
	private static final int REQ_SUPPLIER = 112;

	private ElementInfoManager eManager = new ElementInfoManager();

	/**
	 * Server-configured list checked with UtilTool.ContainBuildMatType to decide whether the 样品名称
	 * field gets a hint.
	 */
	private String BuildMatSysTypes = "";

	// 商砼相关定义
	public String LDHID = "楼栋标识符";
	/**
	 * Together with LDHID, the eight names from LDHID to QT form the skip list for form 混凝土抗压. A
	 * skipped element is neither built nor read back, but stays in the element list, so it is
	 * still serialized with the value it was loaded with.
	 */
	public String LDH = "楼栋名称";
	public String QZCS = "墙柱层数";
	public String QZCSMC = "墙柱层数名称";
	public String LBCS = "梁板层数";
	public String LBCSMC = "梁板层数名称";
	public String WM = "是否屋面";
	public String QT = "是否其他";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set; setContentView happens
		// later in ConstructionView once data arrives.
		super.onCreate(savedInstanceState);
		// 去除自带标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i("WDynamicActivity", "WDynamicActivity->onCreate");

		cotxt = this;

		// 获取屏幕参数
		Display display = getWindowManager().getDefaultDisplay();
		// Raw pixel size of the default display; every control size below is a fraction of these,
		// e.g. on a 720×1280 screen an input is 680 px wide and 64 px tall.
		width = display.getWidth();
		height = display.getHeight();

		// Example: a 540 px wide screen gives 15, a 1440 px wide screen gives 20, and 1080 px
		// keeps 18.
		if (width <= 540) {
			textSize = 15;
		} else if (width > 1280) {
			textSize = 20;
		}

		ad = (AppData) this.getApplication();
		db = DataBase.getInstance(getApplicationContext());
		dbr = db.getReadableDatabase();

		// Server configuration is read with getServerConfig(true) each time it is needed; keys
		// here and below are looked up by name with defaults where given.
		BuildMatSysTypes = ad.getServerConfig(true).getMessage("BuildMatSysType");

		Intent in = getIntent();
		bd = in.getExtras();

		// 百度坐标点
		BaiduPoint = bd.getString("BaiduPoint");
		// Without a reference point the configured "xmposts" message is shown. If "xmstop" is
		// true, the activity ends here, before the position manager, dialog and data thread exist,
		// so onDestroy sees null fields.
		if (BaiduPoint == null || BaiduPoint.equals("")) {
			Toast.makeText(getApplicationContext(),
					ad.getServerConfig(true).getMessage("xmposts"), Toast.LENGTH_LONG)
					.show();
			if (ad.getServerConfig(true).getMessageAsBool("xmstop", false)) {
				finish();
				return;
			}
		}
		// Keeps up to "pointCount" positions (default 16) and samples every "frequency" ms
		// (default 5000); this activity is passed as the ICalDistance that measures each position
		// against BaiduPoint.
		positionManager = new PositionManager(
				getApplicationContext(),
				ad.getServerConfig(true).getMessageAsInt("pointCount", 16),
				this);
		positionManager.start(ad.getServerConfig(true).getMessageAsInt(
				"frequency", 5000), null);
		// All extras default to "" except "time", which may stay null until ConstructionView finds
		// the element titled sampleDateTitle.
		type = bd.getString("type", "");
		uniqueName = bd.getString("uniqueName", "");
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		String formId = bd.getString("formId", "");

		// Anything from the first "(" on is dropped, e.g. "A(1)" becomes "A". GetDataById later
		// replaces forminfo entirely with the server's form.
		if (formId.contains("(")) {
			formId = formId.substring(0, formId.indexOf("("));
		}
		forminfo.setFormId(formId);

		MaterialID = bd.getString("MaterialID", "");
		workName = bd.getString("workName", "");
		status = bd.getString("SampleState", "0");
		// Sample date as passed in; SerializeData and ConstructionView overwrite it from the form,
		// and the photo and witness steps use the latest value.
		sampleDate = bd.getString("time");

		address = ad.getAddress();

		// Shown before the thread starts so that handler has a dialog to cancel however the load
		// ends.
		mDialog = new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在连接服务器获取数据，请稍候...");
		mDialog.show();

		// The network load runs off the UI thread; GetDataById posts message 1 or 0 when it
		// finishes.
		Thread gdThread = new Thread(new GetDataThread());
		gdThread.start();
	}

	/**
	 * Reads the code count from the control tagged "数量": a Spinner when type is 0, an EditText
	 * otherwise. Any failure, such as no control with that tag (null cast) or text that is not an
	 * integer, is caught and yields 1; e.g. " 3" gives 3, "" gives 1.
	 */
	private int getNumber(int type) {
		int num = 1;
		try {
			if (type == 0) {
				num = Integer.parseInt(((Spinner) sv.findViewWithTag("数量"))
						.getSelectedItem().toString().trim());
			} else {
				num = Integer.parseInt(((EditText) sv.findViewWithTag("数量"))
						.getText().toString().trim());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return num;
	}

	/**
	 * EditText, Spinner and SpinnerText types carry '|' options, so they are matched with
	 * contains; the other types must equal the whole type string. SpinnerText is tested before
	 * plain Spinner because it contains that word. Spinner controls are found by element tag,
	 * which holds the "!@#n" suffix for cascade controls; all others are found by node name.
	 * Elements without a control of a known type, such as CheckBox, keep their own value, and so
	 * does JCXXGUID, which ConstructionView shows as a picker button whatever its type.
	 */
	private String getValue(ElementInfo data, ScrollView sv) {
		String value = data.getValue();
		if (JCXXGUID.equals(data.getXmlNodeName())) {
			// 进场信息标识符 holds the guid picked through the button.
		} else if (data.getType().contains("EditText")) {
			value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
					.getText().toString().trim();

		} else if (data.getType().contains("Spinner")) {
			if (data.getType().contains("SpinnerText")) {
				value = ((DropEditText) sv.findViewWithTag(data.getTag().trim())).getText().trim();
			} else {
				value = ((Spinner) sv.findViewWithTag(data.getTag().trim()))
						.getSelectedItem().toString().trim();
			}
		} else if ("DateTime".equals(data.getType())) {
			value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
					.getText().toString().trim();

		} else if ("Switch".equals(data.getType())) {
			// Mirrors CreateSwitch, which checks the switch only for "是", so a value round-trips
			// as "是" or "否".
			if (((Switch) sv.findViewWithTag(data.getXmlNodeName())).isChecked()) {
				value = "是";
			} else {
				value = "否";
			}
		} else if ("Number".equals(data.getType())) {
			value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
					.getText().toString().trim();
		} else if ("NumberDecimal".equals(data.getType())) {
			value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
					.getText().toString().trim();
		} else if ("DateTimeBox".equals(data.getType())) {
			value = ((EditText) sv.findViewWithTag(data.getXmlNodeName()))
					.getText().toString().trim();
		}
		return value;
	}

	/**
	 * Returns either the XML of all elements or the title of the first empty required field;
	 * getTagIntent tells them apart by the "<样品>" prefix. It stops at the first missing field, so
	 * elements after it keep their previous values. It also writes each control's value into its
	 * element and may update sampleDate and append the SCCJ_QT element.
	 */
	private String SerializeData() {
		int i;
		boolean existSccj = false;
		for (i = 0; i < forminfo.getElementList().size(); i++) {
			ElementInfo data = forminfo.getElementList().get(i);

			// Whatever its type, the SCCJ_QT element always takes the current checkbox state as
			// converted by UtilTool.getSccjIsChecked.
			if (StringUtils.equalsIgnoreCase(data.getXmlNodeName(), SCCJ_QT)) {
				existSccj = true;
				data.setValue(UtilTool.getSccjIsChecked(cb_sccj.isChecked()));
			}

			// 如果是混凝土抗压，则过滤掉楼栋
			if (!"混凝土抗压".equals(forminfo.getFormId())
					|| (!data.getXmlNodeName().equals(LDHID)
					&& !data.getXmlNodeName().equals(LDH)
					&& !data.getXmlNodeName().equals(QZCS)
					&& !data.getXmlNodeName().equals(QZCSMC)
					&& !data.getXmlNodeName().equals(LBCS)
					&& !data.getXmlNodeName().equals(LBCSMC)
					&& !data.getXmlNodeName().equals(WM) && !data
					.getXmlNodeName().equals(QT))) {
				// The node names in the 商砼 fields are skipped only for form 混凝土抗压.
				// ConstructionView repeats the same test, and both copies must list the same
				// names. Otherwise this loop looks up a control that was never built.
				if (data.getType() != null) {
					// Elements with a null type are not read and keep their loaded value; getValue
					// leaves unknown types such as CheckBox untouched.
					data.setValue(getValue(data, sv));
					// 取样日期.
					if (data.getTitle().equals(sampleDateTitle)) {
						sampleDate = data.getValue();
					}

					// 根据配置控制必填项
					if (data.getType().contains("EditText")) {

						// An empty Splitchar means the field is always required; otherwise
						// IsRequired decides from the rule text and the current value of another
						// control.
						if ("".equals(data.getValue())) {
							String isRequiredTag = data.getSplitchar();
							if (isRequiredTag.length() <= 0) {
								return data.getTitle();
							} else {
								if (IsRequired(isRequiredTag)) {
									return data.getTitle();
								}
							}
						}

					} else if (data.getType().contains("Spinner")) {
						if ("".equals(data.getValue())) {
							// 根据配置控制必填项
							String requiredInfo = data.getSplitchar();
							if (requiredInfo.length() <= 0) {
								return data.getTitle();
							} else {
								if (IsRequired(requiredInfo)) {
									// For 要求龄期 the message uses tvLq's current text, which the
									// 养护条件 listener switches between "要求龄期" and "要求龄期（天.℃）".
									if (data.getXmlNodeName().equals("要求龄期") && tvLq != null) {
										return (String) tvLq.getText();
									} else {
										return data.getTitle();
									}
								}
							}
						}
					} else if ("DateTime".equals(data.getType())) {

						// DateTime and DateTimeBox fields are required whenever empty, regardless
						// of Splitchar; Switch values are never empty, so they never fail.
						if ("".equals(data.getValue())) {
							return data.getTitle();
						}
					} else if ("Number".equals(data.getType())) {

						if ("".equals(data.getValue())) {
							// 根据配置控制必填项
							String requiredInfo = data.getSplitchar();
							if (requiredInfo.length() <= 0) {
								return data.getTitle();
							} else {
								if (IsRequired(requiredInfo)) {
									return data.getTitle();
								}
							}
						}
					} else if ("NumberDecimal".equals(data.getType())) {

						if ("".equals(data.getValue())) {
							// 根据配置控制必填项
							String requiredInfo = data.getSplitchar();
							if (requiredInfo.length() <= 0) {
								return data.getTitle();
							} else {
								if (IsRequired(requiredInfo)) {
									return data.getTitle();
								}
							}
						}
					} else if ("DateTimeBox".equals(data.getType())) {

						if ("".equals(data.getValue())) {
							return data.getTitle();
						}
					}
				}
			}
		}
		// The element is appended to the list, so a later call finds it in the loop and updates it
		// there instead of adding another.
		if (!existSccj && cb_sccj != null) {
			ElementInfo data = new ElementInfo();
			data.setXmlNodeName(SCCJ_QT);
			data.setType("CheckBox");
			data.setValue(UtilTool.getSccjIsChecked(cb_sccj.isChecked()));
			forminfo.getElementList().add(data);
		}
		// The witness time is the device's current local time, added with the login user name as
		// extra XML next to the element data.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		String xml = ElementInfo.getXMLText(forminfo.getElementList(),
				String.format("<见证时间>%s</见证时间><见证员>%s</见证员>", str,
						ad.getLoginUser().getUserName()));

		return xml;
	}

	/**
	 * Decides whether a Splitchar rule makes an empty field required. A four-part rule
	 * "kind|tag|value|NotRequired" makes it optional only when the control tagged part 1 currently
	 * shows exactly part 2 and part 3 is "NotRequired"; e.g. "Spinner|X|A|NotRequired" is optional
	 * while X shows "A". Any other rule is optional only when it is exactly "NotRequired".
	 */
	private boolean IsRequired(String tag) {
		boolean result = true;

		String[] requiredArr = tag.split("\\|");
		if (requiredArr.length == 4) {
			try {
				// Kind "Spinner" compares the selected item's text of the Spinner with that tag;
				// every other kind compares the text of an EditText with that tag.
				if ("Spinner".equals(requiredArr[0])) {
					if (requiredArr[0].contains("SpinnerText")) {
						if (requiredArr[2].equals(((DropEditText) sv.findViewWithTag(requiredArr[1])).getText())
								&& "NotRequired".equals(requiredArr[3])) {
							result = false;
						}
					} else {
						try {
							Object obj = ((Spinner) sv.findViewWithTag(requiredArr[1])).getSelectedItem();
							if (obj != null && requiredArr[2].equals(obj.toString())
									&& "NotRequired".equals(requiredArr[3])) {
								result = false;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} else {
					if (requiredArr[2]
							.equals(((EditText) sv.findViewWithTag(requiredArr[1]))
									.getText().toString())
							&& "NotRequired".equals(requiredArr[3])) {
						result = false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 根据配置控制必填项
			if ("NotRequired".equals(tag)) {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Reuses the shared dialog or makes one, and shows it only if the activity is not finishing
	 * and it is not already visible. The reply goes to handler.
	 */
	private void getBuildInfo() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}

		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");

		if (!this.isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		if (!StringUtils.isNullOrEmpty(address)) {
			Thread gdf = new Thread(new GetBuildInfoThread(address, ad
					.getLoginUser().getCode(), projectId, handler));
			gdf.start();
		} else {
			Toast.makeText(getApplicationContext(), "调用地址为空",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The tag is the node name, which is how getValue and onActivityResult find the field again. A
	 * non-empty father name registers the field in etList so the watcher can fill it from the
	 * father's text.
	 */
	private EditText CreateEditText(ElementInfo data, String fatherSpinner) {
		EditText et = new EditText(cotxt);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);

		if (fatherSpinner != "") {
			etList.add(et);
			etListGuids.add(data.getGuid());
		}
		return et;
	}

	/**
	 * Opens EntryMaterialListActivity with the project guid and form id; the REQ_ENTRYMATERIAL
	 * result fills 样品名称, the JCXXGUID value and 生产厂家.
	 */
	private Button CreateButton(ElementInfo data) {
		Button btn = new Button(cotxt);
		btn.setText(data.getTitle());
		btn.setBackgroundColor(Color.parseColor("#3399cc"));
		btn.setTextColor(Color.WHITE);
		btn.setTag(data.getXmlNodeName());
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_element.leftMargin = 20;
		lp_element.rightMargin = 20;
		btn.setLayoutParams(lp_element);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putString(EntryMaterialListActivity.PROJECTGUID, projectId);
				b.putString(EntryMaterialListActivity.SAMPLETYPE,
						forminfo.getFormId());

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						EntryMaterialListActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, REQ_ENTRYMATERIAL);
			}
		});
		return btn;
	}

	/**
	 * Collects the options whose element guid equals dataGuid, keeping optionList order; the scan
	 * runs over the optionList field.
	 */
	private List<OptionInfo> FindByDataGuid(List<OptionInfo> dataList,
											String dataGuid) {
		List<OptionInfo> resultList = new ArrayList<OptionInfo>();
		for (OptionInfo oi : optionList) {
			if (oi.getElementGuid().equals(dataGuid)) {
				resultList.add(oi);
			}
		}

		return resultList;
	}

	/**
	 * cascadecode 0 is a plain list, 1 a father that gets SpinnerSelectedListener, 2 a child
	 * showing only options whose foreign key equals the father's value from DependentKey; other
	 * codes fall through to the case-1 behaviour. Options come from optionList, then from
	 * eManager's "Default" options, then a single empty item, so the adapter is never empty.
	 * Cascade controls get the tag "name!@#n", which is why getValue looks them up by
	 * data.getTag().
	 */
	private Spinner CreateSpinner(ElementInfo data, int cascadecode,
								  String fatherSpinner) {
		Spinner sp = new Spinner(cotxt);
		String tag = data.getXmlNodeName().trim();
		sp.setTag(tag);
		data.setTag(tag);
		List<SpinnerItem> list = new ArrayList<SpinnerItem>();

		boolean iscascade;
		if (cascadecode == 0) {
			// 无关联
			iscascade = false;
		} else {
			// Spinner关联
			iscascade = true;
		}

		String fatherValue = "";

		List<OptionInfo> list_oi = FindByDataGuid(optionList, data.getGuid());
		for (OptionInfo oi : list_oi) {
			switch (cascadecode) {
				default:
				case 1:
					SpinnerItem spi = new SpinnerItem(oi.getGuid(),
							oi.getForeignKey(), oi.getName());
					list.add(spi);
					break;
				case 2:
					// The father's value is looked up once, on the first option, and the last
					// matching DependentKey entry wins; e.g. a father with items A, B and stored
					// value B adds {name,A} then {name,B}, so its children filter on B.
					if ("".equals(fatherValue)) {
						for (String[] item : DependentKey) {
							if (fatherSpinner.equals(item[0])) {
								fatherValue = item[1];
							}
						}
					}
					if (fatherValue.equals(oi.getForeignKey())) {
						spi = new SpinnerItem(oi.getGuid(),
								oi.getForeignKey(), oi.getName());
						list.add(spi);
					}
					break;
			}
		}

		// Used only when optionList gave nothing for this element.
		if (list.size() == 0) {
			eManager.lookOptionInfos(data.getGuid(), "Default",
					new ElementInfoManager.IErgodicOptionHandle() {

						@Override
						public void Handle(OptionInfo data) {
							SpinnerItem spi = new SpinnerItem(data.getGuid(), data
									.getForeignKey(), data.getName());
							list.add(spi);
						}
					});
		}

		if (list.size() == 0) {
			SpinnerItem spi = new SpinnerItem("", "", "");
			list.add(spi);
		}
		// 联动控件的Tag加上"!@#序号"后缀
		if (iscascade) {
			sp.setTag(new StringBuilder(data.getXmlNodeName()).append("!@#")
					.append(spCount).toString());
			data.setTag(new StringBuilder(data.getXmlNodeName()).append("!@#")
					.append(spCount).toString());
			elementGuidList.add(data.getGuid());
			spCount++;
			spList.add(sp);
		}

		ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this,
				android.R.layout.simple_spinner_dropdown_item, list);
		sp.setAdapter(adapter);

		if (iscascade) {
			String key = data.getXmlNodeName();
			// The first item is recorded as the father's value; a matching stored value below adds
			// a later entry that overrides it for children.
			String value = list.get(0).toString();
			String[] curkey = {key, value};
			DependentKey.add(curkey);
		}
		// Selects the first item whose text equals the stored value; with no match the Spinner
		// stays on item 0 and no extra DependentKey entry is added.
		if (data.getValue() != null) {
			int count = list.size();
			for (int k = 0; k < count; k++) {
				if (data.getValue().equals(list.get(k).toString())) {
					sp.setSelection(k, true);
					String key = data.getXmlNodeName();
					String value = list.get(k).toString();
					String[] curkey = {key, value};
					DependentKey.add(curkey);
					break;
				}
			}
		} else {
			String[] curkey = {"Default", "Default"};
			DependentKey.add(curkey);
		}
		if (cascadecode == 1)
			sp.setOnItemSelectedListener(new SpinnerSelectedListener());

		// Same size as every other input: width minus 40 by one twentieth of the height, indented
		// 20 px.
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		sp.setLayoutParams(lp_element);
		return sp;
	}

	/**
	 * The 要求龄期 SpinnerText and its title, set by ConstructionView; the 养护条件 listener toggles the
	 * field's input and title text, and SerializeData uses the title in its message.
	 */
	private DropEditText dpEdtLq;
	private TextView tvLq;

	/**
	 * Editable counterpart of CreateSpinner backed by DropEditText. Differences: a code-2 child
	 * registers in detList and detListGuids for the watcher; a code-1 father gets the watcher, so
	 * typing also drives its children; the fallback is only the "Default" options, and the list
	 * may stay empty. For 要求龄期, input is locked when the father's value equals prohibitOptValue.
	 */
	private DropEditText CreateDropEditText(ElementInfo data, int cascadecode,
											String fatherSpinner, String prohibitOptValue, TextView title) {
		DropEditText sp = new DropEditText(cotxt);
		String tag = data.getXmlNodeName().trim();
		sp.setTag(tag);
		data.setTag(tag);
		List<String> list = new ArrayList<String>();
		List<SpinnerItem> SpinnerItemlist = new ArrayList<SpinnerItem>();
		boolean iscascade;
		if (cascadecode == 0) {
			// 无关联
			iscascade = false;
		} else {
			// Spinner关联
			iscascade = true;
		}

		String fatherValue = "";
		if (cascadecode == 2) {
			detListGuids.add(data.getGuid());
		}
		for (OptionInfo oi : optionList) {
			if (oi.getElementGuid().equals(data.getGuid())) {
				switch (cascadecode) {
					default:
					case 1:
						SpinnerItem siItem = new SpinnerItem(oi.getGuid(),
								oi.getForeignKey(), oi.getName());
						SpinnerItemlist.add(siItem);
						list.add(oi.getName());
						break;
					case 2:
						if ("".equals(fatherValue) || fatherValue == null) {
							for (String[] item : DependentKey) {
								if (fatherSpinner.equals(item[0])) {
									fatherValue = item[1];
								}
							}
						}
						if (fatherValue.equals(oi.getForeignKey())) {
							siItem = new SpinnerItem(oi.getGuid(),
									oi.getForeignKey(), oi.getName());
							SpinnerItemlist.add(siItem);
							list.add(oi.getName());
						}
						// Checked once per matching option, so the lock applies only if the
						// element has at least one option in optionList.
						if (data.getXmlNodeName().equals("要求龄期")
								&& fatherValue.equals(prohibitOptValue)) {
							sp.prohibitInput();
						}
						break;
				}
			}
		}

		if (list.size() == 0) {
			SpinnerItemlist = GetDefaultOptionByGuid(data.getGuid());
			if (SpinnerItemlist != null) {
				for (SpinnerItem item : SpinnerItemlist) {
					list.add(item.getValue());
				}
			}
		}
		if (iscascade) {
			sp.setTag(new StringBuilder(data.getXmlNodeName()).append("!@#")
					.append(detCount).toString());
			data.setTag(new StringBuilder(data.getXmlNodeName()).append("!@#")
					.append(detCount).toString());

			elementGuidList.add(data.getGuid());
			detCount++;

			if (cascadecode == 2) {
				detList.add(sp);
			}
		}

		if (cascadecode == 1) sp.AddTextChangedListener(watcher);
		DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, list);
		sp.setAdapter(adapter);

		// The title of 要求龄期 depends on the exact default text: "≥600℃·天，≤14天" gives "要求龄期",
		// anything else the label with the unit.
		if (data.getValue() != null) {
			sp.SetDefaultValue(data.getValue());


			if (data.getXmlNodeName().equals("要求龄期") && title != null) {
				if (sp.getText().equals("≥600℃·天，≤14天")) {
					title.setText("要求龄期");
				} else {
					title.setText("要求龄期（天.℃）");
				}
			}

			int count = list.size();
			for (int k = 0; k < count; k++) {
				if (data.getValue().equals(list.get(k).toString())) {
					sp.setSelection(k);
					String key = data.getXmlNodeName();
					String value = list.get(k).toString();
					String[] curkey = {key, value};
					DependentKey.add(curkey);

					// For a code-1 father whose stored value matches an item, the watcher is
					// attached again after the default text and selection are applied.
					if (iscascade && cascadecode == 1) {
						sp.AddTextChangedListener(watcher);
					}
					break;
				}
			}
		} else {
			String[] curkey = {"Default", "Default"};
			DependentKey.add(curkey);
		}

		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		sp.setLayoutParams(lp_element);
		return sp;
	}

	/**
	 * Digits only; CreateNumberDecimal below adds the decimal flag, so "1.5" can be typed there
	 * but not here.
	 */
	private EditText CreateNumber(ElementInfo data) {
		EditText et = new EditText(cotxt);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	private EditText CreateNumberDecimal(ElementInfo data) {
		EditText et = new EditText(cotxt);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * Checked only when the value is exactly "是"; getValue writes "是" or "否" back.
	 */
	private Switch CreateSwitch(ElementInfo data) {
		Switch sw = new Switch(cotxt);
		sw.setTextOff("否");
		sw.setTextOn("是");
		sw.setTag(data.getXmlNodeName());
		sw.setChecked("是".equals(data.getValue()));
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width - 40, height / 20);
		lp_element.gravity = Gravity.CENTER_HORIZONTAL;
		lp_element.leftMargin = 20;
		sw.setLayoutParams(lp_element);
		return sw;
	}

	/**
	 * Touching the field opens a dialog with a DatePicker set to today, not to the field's current
	 * value. The touch is forwarded while the input type is TYPE_NULL so the cursor moves without
	 * the soft keyboard, and the listener returns true to consume every touch.
	 */
	private EditText CreateDateTime(ElementInfo data) {
		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);

		// 点击时弹出日期选择框，并且不弹出软键盘
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					AlertDialog.Builder builder = new AlertDialog.Builder(cotxt);
					View view = View.inflate(cotxt, R.layout.datetime, null);
					final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
					builder.setView(view);
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
							cal.get(Calendar.DAY_OF_MONTH), null);

					int inType = et.getInputType();
					et.setInputType(InputType.TYPE_NULL);
					et.onTouchEvent(event);
					et.setInputType(inType);
					et.setSelection(et.getText().toString().length());

					builder.setTitle("选取日期");
					builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer sb = new StringBuffer();
							// DatePicker months are 0-based, hence the +1: month 0 is written as
							// "01", with zero-padded month and day in yyyy-MM-dd form.
							sb.append(String.format("%d-%02d-%02d",
									datePicker.getYear(),
									datePicker.getMonth() + 1,
									datePicker.getDayOfMonth()));
							et.setText(sb);
							et.requestFocus();
							dialog.cancel();
							if (dialog != null) {
								dialog.dismiss();
							}
						}
					});
					Dialog dialog = builder.create();
					dialog.show();
				}
				return true;
			}
		});
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * Like CreateDateTime, but the picking is delegated to DateTimePickDialogUtil, seeded with the
	 * field's current text and given the field itself.
	 */
	private EditText CreateDateTimeBox(ElementInfo data) {
		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(WDynamicActivity.this,
							et.getText().toString());
					dateTimePicKDialog.dateTimePicKDialog(et);
				}
				return true;
			}
		});
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * The value is parsed with Boolean.parseBoolean, so only "true" in any case checks the box;
	 * empty or null leaves it unchecked.
	 */
	private CheckBox CreateCheckBox(ElementInfo data) {
		CheckBox et = new CheckBox(cotxt);
		if (!StringUtils.isNullOrEmpty(data.getValue())) {
			et.setChecked(Boolean.parseBoolean(data.getValue()));
		}
		et.setText(data.getXmlNodeName());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(
				width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);
		return et;
	}

	/**
	 * Fixed view ids 1 to 7 exist only so the RIGHT_OF, ALIGN_BASELINE and ALIGN_BOTTOM rules can
	 * refer to the sibling views; the block is 200 px tall.
	 */
	private RelativeLayout CreateRelativeLayout(ElementInfo data) {
		RelativeLayout r = new RelativeLayout(cotxt);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 200);
		r.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams rp_title_ldh = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
		rp_title_ldh.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_ldh.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		TextView title_ldh = new TextView(cotxt);
		title_ldh.setId(1);
		title_ldh.setText("楼栋名称");
		title_ldh.setTextSize(20);
		title_ldh.setLayoutParams(rp_title_ldh);
		r.addView(title_ldh);

		RelativeLayout.LayoutParams rp_sp_ldh = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp_sp_ldh.addRule(RelativeLayout.RIGHT_OF, title_ldh.getId());
		rp_sp_ldh.addRule(RelativeLayout.ALIGN_BASELINE, title_ldh.getId());
		rp_sp_ldh.leftMargin = 20;
		Spinner sp_ldh = new Spinner(cotxt);
		sp_ldh.setId(2);
		sp_ldh.setLayoutParams(rp_sp_ldh);
		r.addView(sp_ldh);

		RelativeLayout.LayoutParams rp_title_qzcsmc = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
		rp_title_qzcsmc.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_qzcsmc.addRule(RelativeLayout.ALIGN_BOTTOM, title_ldh.getId());
		TextView title_qzcsmc = new TextView(cotxt);
		title_qzcsmc.setId(3);
		title_qzcsmc.setText("墙柱层数");
		title_qzcsmc.setTextSize(20);
		title_qzcsmc.setLayoutParams(rp_title_qzcsmc);
		r.addView(title_qzcsmc);

		RelativeLayout.LayoutParams rp_sp_qzcsmc = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp_sp_qzcsmc.addRule(RelativeLayout.RIGHT_OF, title_qzcsmc.getId());
		rp_sp_qzcsmc.addRule(RelativeLayout.ALIGN_BASELINE, title_qzcsmc.getId());
		Spinner sp_qzcsmc = new Spinner(cotxt);
		sp_qzcsmc.setId(4);
		sp_qzcsmc.setLayoutParams(rp_sp_qzcsmc);
		r.addView(sp_qzcsmc);

		RelativeLayout.LayoutParams rp_title_lbcsmc = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
		rp_title_lbcsmc.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_title_lbcsmc.addRule(RelativeLayout.ALIGN_BOTTOM, title_qzcsmc.getId());
		TextView title_lbcsmc = new TextView(cotxt);
		title_lbcsmc.setId(5);
		title_lbcsmc.setText("梁板层数");
		title_lbcsmc.setTextSize(20);
		title_lbcsmc.setLayoutParams(rp_title_lbcsmc);
		r.addView(title_lbcsmc);

		RelativeLayout.LayoutParams rp_sp_lbcsmc = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rp_sp_lbcsmc.addRule(RelativeLayout.RIGHT_OF, title_lbcsmc.getId());
		rp_sp_lbcsmc.addRule(RelativeLayout.ALIGN_BASELINE, title_lbcsmc.getId());
		Spinner sp_lbcsmc = new Spinner(cotxt);
		sp_lbcsmc.setId(6);
		sp_lbcsmc.setLayoutParams(rp_sp_lbcsmc);
		r.addView(sp_lbcsmc);

		RelativeLayout.LayoutParams rp_wm = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 40);
		rp_wm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rp_wm.addRule(RelativeLayout.ALIGN_BOTTOM, title_lbcsmc.getId());
		CheckBox cb = new CheckBox(cotxt);
		cb.setId(7);
		cb.setText("是否屋面");
		cb.setLayoutParams(rp_wm);
		r.addView(cb);
		return r;
	}

	/**
	 * Adds the title to the layout itself and returns it so a caller can change its text later, as
	 * done for 要求龄期.
	 */
	private TextView CreateTitle(LinearLayout layout, ElementInfo data) {
		TextView title = new TextView(cotxt);
		title.setText(data.getTitle());
		title.setTextSize(textSize);
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_title.topMargin = 20;
		lp_title.leftMargin = 20;
		title.setLayoutParams(lp_title);
		layout.addView(title);
		return title;
	}

	/**
	 * The tag on the heading records the state: "1" collapsed, with the content 80 px tall and a ▼
	 * arrow; "0" expanded to MATCH_PARENT with ▲. Each click flips between them.
	 */
	private void CreateWXTS(LinearLayout layout) {
		LinearLayout playout = new LinearLayout(cotxt);
		playout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		playout.setLayoutParams(lp_params);

		final TextView title = new TextView(cotxt);
		title.setText("温馨提示▼");
		title.setTextSize(20);
		title.setTag("1");
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		title.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		title.setLayoutParams(lp_title);
		playout.addView(title);

		final TextView content = new TextView(cotxt);
		content.setText(getResources().getText(R.string.wxts));
		content.setTextSize(14);
		LinearLayout.LayoutParams lp_content = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 80);
		content.setLayoutParams(lp_content);
		playout.addView(content);

		// 点击标题展开或收起提示内容
		title.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) content
						.getLayoutParams();
				if (title.getTag().toString().equals("1")) {
					p.height = LinearLayout.LayoutParams.MATCH_PARENT;
					title.setTag("0");
					title.setText("温馨提示▲");
				} else {
					p.height = 80;
					title.setTag("1");
					title.setText("温馨提示▼");
				}
				content.setLayoutParams(p);
			}
		});
		layout.addView(playout);
	}

	/**
	 * Puts the element title on the left and a "增加" checkbox on the right; ConstructionView stores
	 * the returned box in cb_sccj.
	 */
	private CheckBox CreateTitleForSCDW(LinearLayout layout, ElementInfo data) {
		RelativeLayout ll_scdw = new RelativeLayout(cotxt);

		TextView title = new TextView(cotxt);
		title.setText(data.getTitle());
		title.setTextSize(textSize);
		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_title.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_title.leftMargin = 20;
		title.setLayoutParams(lp_title);
		ll_scdw.addView(title);

		CheckBox cb = new CheckBox(cotxt);
		cb.setText("增加");
		cb.setTextSize(textSize);
		RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cbParams.rightMargin = 20;
		cb.setLayoutParams(cbParams);
		ll_scdw.addView(cb);
		layout.addView(ll_scdw);
		return cb;
	}

	/**
	 * One field for the activity; once the first user toggle sets it, it stays true for the rest
	 * of the screen's life.
	 */
	private boolean clearOnToggle = false;

	/**
	 * Applies the initial mode without clearing, so a saved manufacturer survives. The first user
	 * toggle passes clearOnToggle as false before setting it, so only the second and later toggles clear
	 * the text.
	 */
	private void bindCheckedChangeListener(CheckBox cb, final EditText et, final boolean defChecked) {
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				goSupplierListActivity(et, isChecked, clearOnToggle);
				clearOnToggle = true;
			}
		});
		goSupplierListActivity(et, defChecked, false);
	}

	/**
	 * Builds the whole screen after data arrives; handler calls it on messages 1 and 10 and shows
	 * the message of any exception as a toast. Order: tip block, one title and control per
	 * element, then the button row. With an empty element list, the scroll view stays empty and no
	 * buttons exist.
	 */
	private void ConstructionView() {
		sv = new ScrollView(cotxt);
		linearLayout = new LinearLayout(cotxt);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setLayoutParams(lp_ele);

		CreateWXTS(linearLayout);

		if (forminfo.getElementList().size() > 0) {
			if ("0".equals(status)) {// 只有未取样的样品才需要加载界面控件
				// Looked up before the loop because the 生产厂家 field, which may come first, needs
				// its stored state to preset cb_sccj.
				ElementInfo data_sccj_qt = forminfo.FindByXmlNodeName(SCCJ_QT);
				for (int i = 0; i < forminfo.getElementList().size(); i++) {
					ElementInfo data = forminfo.getElementList().get(i);
					if (!StringUtils.isNullOrEmpty(data.getType())) {

						if (data.getTitle().equals(sampleDateTitle)) {
							sampleDate = data.getValue();
						}

						// Type text is "kind|cascadecode|father|prohibitValue", split on "|"; e.g.
						// "Spinner|2|A" builds a child of the cascade named A.
						String wholetype = data.getType();
						if (wholetype == null) {
							wholetype = "";
						}
						String[] type = wholetype.split("\\|");
						int cascadecode = 0;
						String fatherSpinner = "";
						String prohibitOptValue = "";

						// 如果是混凝土抗压，则过滤掉楼栋
						if (!"混凝土抗压".equals(forminfo.getFormId())
								|| (!data.getXmlNodeName().equals(LDHID)
								&& !data.getXmlNodeName().equals(LDH)
								&& !data.getXmlNodeName().equals(QZCS)
								&& !data.getXmlNodeName().equals(QZCSMC)
								&& !data.getXmlNodeName().equals(LBCS)
								&& !data.getXmlNodeName().equals(LBCSMC)
								&& !data.getXmlNodeName().equals(WM) && !data
								.getXmlNodeName().equals(QT))) {
							if ("Spinner".equals(type[0])) {
								// Spinner and SpinnerText types must carry a numeric second part;
								// without one the parse or index throws, and the handler shows the
								// exception message.
								cascadecode = Integer.parseInt(type[1]);
								if (type.length == 3) {
									fatherSpinner = type[2];
								}
								// Only code-1 fathers are registered with eManager, whose
								// IterationRelation later drives their children.
								if (cascadecode == 1) {
									eManager.AddElementInfo(data);
								}
							} else if ("SpinnerText".equals(type[0])) {
								cascadecode = Integer.parseInt(type[1]);
								if (type.length >= 3) {
									fatherSpinner = type[2];
								}
								if (type.length >= 4) {
									prohibitOptValue = type[3];
								}
							} else if ("EditText".equals(type[0])
									&& type.length == 2) {
								fatherSpinner = type[1];
							}

							if (type[0] != null && !"null".equals(type[0])
									&& !"".equals(type[0])) {
								// Checked before the type, so the JCXXGUID element is always a
								// picker button.
								if (JCXXGUID.equals(data.getXmlNodeName())) {
									Button btn = CreateButton(data);
									linearLayout.addView(btn);
								} else if ("EditText".equals(type[0])) {
									// Manufacturer field: the checkbox is preset before the
									// listener is bound, so presetting does not fire it;
									// bindCheckedChangeListener then applies the initial mode.
									if (StringUtils.stringsEqual(data
											.getXmlNodeName(), "生产厂家")) {
										cb_sccj = CreateTitleForSCDW(linearLayout, data);
										EditText et = CreateEditText(data, fatherSpinner);
										linearLayout.addView(et);
										boolean isChecked = false;
										if (data_sccj_qt != null) {
											isChecked = UtilTool.IsCheckedSccj(data_sccj_qt.getValue());
										}
										cb_sccj.setChecked(isChecked);
										bindCheckedChangeListener(cb_sccj, et, isChecked);
									} else {
										CreateTitle(linearLayout, data);
										EditText et = CreateEditText(data, fatherSpinner);
										linearLayout.addView(et);
										// The hint is shown only when the form id appears in the
										// configured BuildMatSysType list.
										if (StringUtils.stringsEqual(data.getXmlNodeName(), "样品名称")) {
											if (UtilTool.ContainBuildMatType(
													BuildMatSysTypes, forminfo.getFormId())) {
												et.setHint(getResources().getString(R.string.hintMatType));
											}
										}
									}
								} else if ("Spinner".equals(type[0])) {
									CreateTitle(linearLayout, data);
									Spinner sp = CreateSpinner(data,
											cascadecode, fatherSpinner);
									linearLayout.addView(sp);
								} else if ("SpinnerText".equals(type[0])) {
									TextView tvTitle = CreateTitle(linearLayout, data);
									DropEditText sp = CreateDropEditText(data,
											cascadecode, fatherSpinner, prohibitOptValue, tvTitle);
									if (data.getXmlNodeName().equals("要求龄期")) {
										dpEdtLq = sp;
										tvLq = tvTitle;
									}
									linearLayout.addView(sp);
								} else if ("Number".equals(type[0])) {
									CreateTitle(linearLayout, data);
									EditText et = CreateNumber(data);
									linearLayout.addView(et);
								} else if ("NumberDecimal".equals(type[0])) {
									CreateTitle(linearLayout, data);
									EditText et = CreateNumberDecimal(data);
									linearLayout.addView(et);
								} else if ("Switch".equals(type[0])) {
									CreateTitle(linearLayout, data);
									Switch sw = CreateSwitch(data);
									linearLayout.addView(sw);
								} else if ("DateTime".equals(type[0])) {
									CreateTitle(linearLayout, data);
									EditText et = CreateDateTime(data);
									linearLayout.addView(et);
								} else if ("DateTimeBox".equals(type[0])) {
									CreateTitle(linearLayout, data);
									EditText et = CreateDateTimeBox(data);
									linearLayout.addView(et);
								}
							}
						}
					}
				}
			} else {
				// Any status other than "0" shows each element as a read-only "title：value" line,
				// skipping 样品编号.
				for (int i = 0; i < forminfo.getElementList().size(); i++) {
					ElementInfo data = forminfo.getElementList().get(i);

					// 如果是混凝土抗压，则过滤掉楼栋
					if (!"混凝土抗压".equals(forminfo.getFormId())
							|| (!data.getXmlNodeName().equals(LDHID)
							&& !data.getXmlNodeName().equals(LDH)
							&& !data.getXmlNodeName().equals(QZCS)
							&& !data.getXmlNodeName().equals(QZCSMC)
							&& !data.getXmlNodeName().equals(LBCS)
							&& !data.getXmlNodeName().equals(LBCSMC)
							&& !data.getXmlNodeName().equals(WM) && !data
							.getXmlNodeName().equals(QT))) {
						if (!"样品编号".equals(data.getXmlNodeName())) {
							TextView title = new TextView(cotxt);
							title.setText(new StringBuilder(data.getTitle())
									.append("：").append(data.getValue())
									.toString());
							title.setTextSize(textSize);
							LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							lp_title.topMargin = 20;
							lp_title.leftMargin = 20;
							title.setLayoutParams(lp_title);

							linearLayout.addView(title);
						}
					}
				}
			}
			// All three buttons must exist before RefreshState runs, since it enables or disables
			// each of them.
			LinearLayout linearLayout_bt = new LinearLayout(this);
			linearLayout_bt.setOrientation(LinearLayout.HORIZONTAL);
			Createbindcode(linearLayout_bt);
			Createdynamic(linearLayout_bt);
			Createfinish(linearLayout_bt);

			LinearLayout ll_container = new LinearLayout(this);
			ll_container.setOrientation(LinearLayout.VERTICAL);
			ll_container.addView(linearLayout_bt);

			RefreshState();

			// The bind button is enabled unless status is "1" or "2". Then the sample state is
			// queried in the background, with message 40 updating it, and a button is added to
			// repeat that query.
			if (bt_bindcode.isEnabled()) {
				Thread sampleState = new Thread(
						new GetSampleStateThread(address, ad.getLoginUser()
								.getCode(), MaterialID, handler, 40, 0));
				sampleState.start();

				CreateFinishbindcode(ll_container);
			}
			linearLayout.addView(ll_container);
			sv.addView(linearLayout);
		}

		LayoutInflater inflater = LayoutInflater.from(cotxt);
		View actionbar = inflater.inflate(R.layout.actionbar, null);

		LinearLayout elements = new LinearLayout(this);
		elements.setOrientation(LinearLayout.VERTICAL);
		elements.addView(sv);
		LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 100);
		// The action bar layout is inserted above the scroll view at index 0 with a fixed 100 px
		// height.
		elements.addView(actionbar, 0, actionbarlp);
		setContentView(elements);

    this.title = (TextView)findViewById(R.id.tabtitle);

    // Ids longer than 10 characters show their first 9 plus "…"; e.g. a 12-character id shows 9
    // characters and the ellipsis, and one of exactly 10 shows in full.
    title.setText(( forminfo.getFormId().length() > 10 ?
       new StringBuilder(forminfo.getFormId().substring(0, 9))
           .append("…").toString() : forminfo.getFormId()));

    img_back=(ImageButton)findViewById(R.id.img_tabback);

    img_back.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v){
        finish();
      }
    });

  }

	/**
	 * Button states by status: "0" bind only; "1" photo only; "2" photo and witness; any other
	 * value bind and photo. Disabled buttons also get the grey background.
	 */
	private void RefreshState() {
		bt_dynamic.setEnabled(true);
		bt_bindcode.setEnabled(true);
		bt_finish.setEnabled(false);
		bt_dynamic.setBackgroundResource(R.drawable.commitstyle);
		bt_bindcode.setBackgroundResource(R.drawable.commitstyle);
		bt_finish.setBackgroundResource(R.drawable.commitstyle_disable);

		if ("0".equals(status)) {
			bt_dynamic.setEnabled(false);
			bt_dynamic
					.setBackgroundResource(R.drawable.commitstyle_disable);
		}

		if ("1".equals(status) || "2".equals(status)) {
			bt_bindcode.setEnabled(false);
			bt_bindcode
					.setBackgroundResource(R.drawable.commitstyle_disable);
		}

		if ("2".equals(status)) {
			bt_finish.setEnabled(true);
			bt_finish.setBackgroundResource(R.drawable.commitstyle);
		}
	}

	/**
	 * The scan choice comes from R.array.scanitems: the item "扫描二维码" opens
	 * SupervisionCodeActivity, any other item SupervisionICCodeActivity. Both use request code 0,
	 * and onActivityResult closes this screen on RESULT_OK. getTagIntent returns null after a
	 * toast when validation fails, and then nothing opens.
	 */
	private void Createbindcode(LinearLayout linearLayout_bt) {

		bt_bindcode = new Button(cotxt);//绑定按钮
		bt_bindcode.setBackgroundResource(R.drawable.commitstyle);
		bt_bindcode.setText("绑定监管码");
		bt_bindcode.setTextSize(textSize);
		bt_bindcode.setTextColor(getResources().getColor(R.color.white));
		bt_bindcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Intent in = getTagIntent();
				if (in != null) {
          final String[] items = getResources().getStringArray(R.array.scanitems);
					new AlertDialog.Builder(WDynamicActivity.this)
							.setTitle("选择扫码方式")
              .setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                  if ("扫描二维码".equals(items[which])) {
                    in.setClass(WDynamicActivity.this, SupervisionCodeActivity.class);
                    startActivityForResult(in, 0);
                  } else {
                    in.setClass(WDynamicActivity.this, SupervisionICCodeActivity.class);
                    startActivityForResult(in, 0);
                  }
                }
              }).show();
				}
			}
		});
		LinearLayout.LayoutParams lp_bindcode = new LinearLayout.LayoutParams(
				width / 3, height / 17);
		lp_bindcode.leftMargin = 20;// 左外边距
		bt_bindcode.setLayoutParams(lp_bindcode);
		linearLayout_bt.addView(bt_bindcode);
	}

	/**
	 * Taking photos requires a GPS fix from Locator; a ParseException from that check also blocks
	 * it. On success PictureActivity starts with the sample data and this screen finishes with
	 * RESULT_OK, without waiting for a result.
	 */
	private void Createdynamic(LinearLayout linearLayout_bt) {
		LinearLayout.LayoutParams lp_picture = new LinearLayout.LayoutParams(
				width / 4, height / 17);
		lp_picture.leftMargin = textSize / 2;
		lp_picture.rightMargin = textSize / 2;
		bt_dynamic = new Button(cotxt);//拍照按钮
		bt_dynamic.setLayoutParams(lp_picture);
		bt_dynamic.setBackgroundResource(R.drawable.commitstyle);
		bt_dynamic.setText("拍照");
		bt_dynamic.setTextSize(textSize);
		bt_dynamic.setTextColor(getResources().getColor(R.color.white));
		bt_dynamic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				GpsData gpsData = Locator.instance(getApplicationContext()).getData();
				try {
					if (!gpsData.hasGPSData()) {
						Toast.makeText(getApplicationContext(),
								"获取定位数据失败，不能拍照！", Toast.LENGTH_LONG).show();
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
				// 坐标点
				bdPic.putString("BaiduPoint", BaiduPoint);
				bdPic.putString("time",sampleDate);

				Intent intent = new Intent();
				intent.putExtras(bdPic);
				intent.setClass(WDynamicActivity.this, PictureActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		});
		linearLayout_bt.addView(bt_dynamic);
	}

	/**
	 * With a reference point, the position is the positionManager's nearest one, whose distance
	 * setDistance filled in; without one, a bare Position is built from the raw GPS fix.
	 * JzQyWarnInfo gets the position, the sample date and the configured "jzqyjl" (default 1500)
	 * and "jzqysj" (default 24) values.
	 */
	private void Createfinish(LinearLayout linearLayout_bt) {
		bt_finish = new Button(cotxt);
		bt_finish.setEnabled(false);
		bt_finish.setBackgroundResource(R.drawable.commitstyle_disable);
		bt_finish.setText("见证完成");
		bt_finish.setTextSize(textSize);
		bt_finish.setTextColor(getResources().getColor(R.color.white));
		bt_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Position position = null;
				if (BaiduPoint != null && !BaiduPoint.equals("")) {
					position = positionManager.getNearest();
					if (position == null) {
						Toast.makeText(getApplicationContext(),
								"获取定位数据失败！", Toast.LENGTH_LONG)
								.show();
						return;
					}
				} else {
					GpsData gpsData = Locator.instance(
							getApplicationContext()).getData();
					try {
						if (!gpsData.hasGPSData()) {
							Toast.makeText(getApplicationContext(),
									"获取定位数据失败！", Toast.LENGTH_LONG).show();
							return;
						}
					} catch (ParseException e) {
						e.printStackTrace();
						return;
					}
					position = new Position();
					position.setLatitude(gpsData.getLatitude());
					position.setLongitude(gpsData.getLongitude());
				}

				// 计算超范围警告.
				final JzQyWarnInfo warnInfo = new JzQyWarnInfo(position,
						sampleDate, ad.getServerConfig(true).getMessageAsInt("jzqyjl", 1500), ad.getServerConfig(true).getMessageAsInt("jzqysj", 24));
				// A negative span means the witness time is before the sampling time, and
				// submission stops.
				if (warnInfo.getTimeSpan().deltaF < 0) {
					Toast.makeText(getApplicationContext(), "见证取样时间不能小于取样时间", Toast.LENGTH_LONG)
							.show();
					return;
				}
				// The span is formatted to two decimals, e.g. 3.456 becomes "3.46", and shown
				// later in the success toast.
				JzQyTimeTs = "距取样时间：" + String.format("%.2f", warnInfo.getTimeSpan().deltaF) + "小时";
				String ts = "";
				String title = "见证";
				// Without a reference point, "xmstop" silently blocks witnessing here; otherwise
				// the configured "xmposts" text is shown instead of an address and distance.
				if (BaiduPoint == null || BaiduPoint.equals("")) {
					if (ad.getServerConfig(true).getMessageAsBool("xmstop", false))
					{
						return;
					}
					ts = ad.getServerConfig(true).getMessage("xmposts");
				} else {
					ts = "见证取样位置：" + position.getAddress() + "，偏离距离："
							+ String.valueOf(position.getDistance()) + "米";
					ts = String.format("%s。%s", ts, ad.getServerConfig(true)
							.getMessage("1"));
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(
						WDynamicActivity.this);
				builder.setTitle(title);
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.activity_dialogview, null);
				TextView tv = (TextView) view
						.findViewById(R.id.MessageText);
				// The message is drawn in red when JzQyWarnInfo reports a position warning, black
				// otherwise.
				if (warnInfo.getWarnPosition()) {
					tv.setTextColor(getResources().getColor(R.color.red));
				} else {
					tv.setTextColor(getResources().getColor(R.color.black));
				}

				tv.setText(ts);
				builder.setView(view);
				builder.setInverseBackgroundForced(false);
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int which) {
								// 保存数据到远程服务器.
								mDialog = new ProgressDialog(
										WDynamicActivity.this);
								mDialog.setTitle("见证");
								mDialog.setMessage("正在提交见证数据，请稍候...");
								mDialog.show();
								// The witness upload runs in the background and replies with
								// message 31 on success or 32 on failure.
								Thread saveData = new Thread(
										new WitnessDataThread(MaterialID,
												uniqueName, ad.getAddress(),
												ad.getLoginUser().getCode(), warnInfo, handler));
								saveData.start();
							}
						});
				builder.show();

			}
		});
		LinearLayout.LayoutParams lp_finish = new LinearLayout.LayoutParams(
				(int) (width / 3.2), height / 17);
		bt_finish.setLayoutParams(lp_finish);
		linearLayout_bt.addView(bt_finish);
		LinearLayout.LayoutParams lp_llbt = new LinearLayout.LayoutParams(
				width, height / 15);

		lp_llbt.gravity = Gravity.CENTER_HORIZONTAL;
		lp_llbt.topMargin = 40;
		lp_llbt.bottomMargin = 10;
		linearLayout_bt.setLayoutParams(lp_llbt);
	}

	/**
	 * Lets the user repeat the sample-state query; the reply arrives as message 40, which updates
	 * status and button states.
	 */
	private void CreateFinishbindcode(LinearLayout ll_container) {
		bt_finishbindcode = new Button(cotxt);
		bt_finishbindcode.setBackgroundResource(R.drawable.commitstyle);
		bt_finishbindcode.setText("已绑定监管码");
		bt_finishbindcode.setTextSize(textSize);
		bt_finishbindcode.setTextColor(getResources().getColor(R.color.white));
		bt_finishbindcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mDialog == null) {
					mDialog = new ProgressDialog(WDynamicActivity.this);
				}

				mDialog.setTitle("获取数据");
				mDialog.setMessage("正在请求服务器数据，请稍候...");
				if (!isFinishing() && !mDialog.isShowing()) {
					mDialog.show();
				}
				if (!StringUtils.isNullOrEmpty(address)) {
					Thread gdf = new Thread(new GetSampleStateThread(address,
							ad.getLoginUser().getCode(), MaterialID, handler,
							40, 0));
					gdf.start();
				} else {
					Toast.makeText(getApplicationContext(), "调用地址为空",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		LinearLayout.LayoutParams lp_finishbindcode = new LinearLayout.LayoutParams(
				width - 55, height / 17);
		lp_finishbindcode.leftMargin = 20;
		lp_finishbindcode.rightMargin = 20;
		lp_finishbindcode.topMargin = 0;
		lp_finishbindcode.bottomMargin = 5;
		bt_finishbindcode.setLayoutParams(lp_finishbindcode);
		ll_container.addView(bt_finishbindcode);
	}

	/**
	 * When not focusable, the field is read-only and a touch opens SupplierListActivity
	 * (REQ_SUPPLIER); returning false lets the view still process the touch. When focusable, the
	 * field accepts typing, loses that listener, takes focus, and the JCXXGUID value in the
	 * element list is cleared. isClear empties the text first.
	 */
	private void goSupplierListActivity(EditText et, boolean isFocusable, boolean isClear) {
		if (isClear) {
			// 再次弹出时需要先清空数据。
			et.setText("");
		}
		if (!isFocusable) {
			et.setFocusable(false);

			et.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						Bundle b = new Bundle();
						b.putString(SupplierListActivity.PROJECTGUID, projectId);
						b.putString(SupplierListActivity.SAMPLETYPE,
								forminfo.getFormId());

						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								SupplierListActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, REQ_SUPPLIER);
					}
					return false;
				}
			});
		} else {
			et.setFocusableInTouchMode(true);
			et.setFocusable(true);
			et.setOnTouchListener(null);
			et.requestFocus();
			// 清空进场信息标识符
			ElementInfo.assignXmlValue(forminfo.getElementList(), JCXXGUID, "");
		}
	}

	/**
	 * Builds the intent for the scan screens or returns null after a toast. The count control is
	 * read as an EditText only when a 数量 element of exact type "Number" exists, and the count must
	 * be at least 1. The XML must start with "<样品>", otherwise it is the missing field's title.
	 * The sample date must be empty or give compareDate a result other than 1 against the form's
	 * current time.
	 */
	private Intent getTagIntent() {
		Intent in_e = null;
		int ControlType = 0;
		for (ElementInfo e : forminfo.getElementList()) {
			if ("数量".equals(e.getXmlNodeName())
					&& "Number".equals(e.getType())) {
				ControlType = 1;
			}
		}

		int codeNum = getNumber(ControlType);
		if (codeNum > 0) {
			String xmlData = SerializeData();
			// On failure xmlData holds a field title, so the toast reads "<title>不能为空！".
			if (xmlData.startsWith("<样品>")) {
				int ret = UtilTool.compareDate(sampleDate, forminfo.getCurrTime());
				if("".equals(sampleDate)||ret!=1) {
					in_e = new Intent();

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
					in_e.putExtras(bundle);
				}else {
					Toast.makeText(getApplicationContext(),"取样时间不能大于当前时间!", Toast.LENGTH_SHORT)
							.show();
				}

			} else {
				Toast.makeText(getApplicationContext(),
						new StringBuilder(xmlData).append("不能为空！")
								.toString(), Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "监管码数量不能少于1个!",
					Toast.LENGTH_SHORT).show();
		}
		return in_e;
	}

	/**
	 * 根据ID获取样品对象
	 */
	private void GetDataById(String address, String MaterialID, String token) {
		Message msg = handler.obtainMessage();
		try {
			final ProxyService proxy = new ProxyService();
			final ServiceResult sr = proxy.GetSampleInfo(address,
					token, MaterialID);
			if (sr.getOk()) {
				Object[] rst = MyFunction.getData(sr.getStream());
				if ((Boolean) rst[0]) {
					forminfo = (FormInfo) rst[1];
					forminfo.setElementList((ArrayList<ElementInfo>) rst[2]);
					optionList = (ArrayList<OptionInfo>) rst[3];
					eManager.SetElementInfos(forminfo.getElementList(), optionList);
					// 获取相应规则。
					getRuleInSave(forminfo.getElementList());
					BaiduPoint = forminfo.getExt();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					Bundle bd = new Bundle();
					bd.putString("error", rst[1].toString());
					msg.setData(bd);
					msg.what = 0;
					handler.sendMessage(msg);
				}
			} else {
				Bundle bd = new Bundle();
				bd.putString("error", "连接服务器失败!错误码：" + sr.getCode());
				msg.setData(bd);
				msg.what = 0;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("error", "连接服务器获取出现异常！" + e.getMessage());
			msg.setData(bd);
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Copies Splitchar from the local ElementInfo rows of the same form, matched by XmlNodeName.
	 * The stored text "null" becomes "", which SerializeData treats as always required.
	 * Elements with no local row keep their server value. With duplicate node names, the row with
	 * the highest OrderId wins.
	 */
	private void getRuleInSave(ArrayList<ElementInfo> el) {
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		// The form id is mapped through UtilTool.GetFormId before matching the FormInfo table; the
		// cursor is closed whether or not any rows matched.
		String formid = UtilTool.GetFormId(forminfo.getFormId());
		Cursor c = dbr.rawQuery(sql, new String[]{formid});
		if (c.getCount() > 0) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				for (int i = 0; i <= el.size() - 1; i++) {
					if (el.get(i).getXmlNodeName().equals(c.getString(c.getColumnIndex("XmlNodeName")))) {
						el.get(i).setSplitchar("null".equals(c.getString(c.getColumnIndex("Splitchar"))) ? ""
								: c.getString(c.getColumnIndex("Splitchar")));
					}
				}
				c.moveToNext();
			}
		}
		c.close();
	}

	/**
	 * Created with the activity and bound to the UI thread, so every worker reply is handled here
	 * in order. Codes: 0 error toast, 1 and 10 build the view, 2 submit done, 20 result toast, 31
	 * and 32 witness result, 40 state update. The dialog is cancelled first on every code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			mDialog.cancel();

			switch (msg.what) {
				case 0:
					String error = msg.getData().getString("error");
					Toast.makeText(getApplicationContext(), error,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					try {
						ConstructionView();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage(),
								Toast.LENGTH_SHORT).show();
					} finally {
						mDialog.cancel();
					}
					break;
				case 2:

					Toast.makeText(getApplicationContext(), "提交成功！",
							Toast.LENGTH_SHORT).show();
					try {
						// The success toast is followed by a 500 ms pause on the UI thread before
						// SampleTabActivity opens.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					bundle.putString("projectId", projectId);
					bundle.putString("projectName", projectName);
					bundle.putString("workName", workName);
					bundle.putString("MaterialID", MaterialID);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(WDynamicActivity.this, SampleTabActivity.class);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
					overridePendingTransition(R.drawable.left_in, R.drawable.right_out);

					break;
				case 10:
					try {
						ConstructionView();
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage(),
								Toast.LENGTH_SHORT).show();
					} finally {
						mDialog.cancel();
					}
					break;
				case 20:
					Bundle bd20 = msg.getData();
					Toast.makeText(getApplicationContext(),
							bd20.getString("result"), Toast.LENGTH_LONG).show();
					break;

				case 31:// 见证成功

					Toast.makeText(getApplicationContext(), "见证成功!"+ JzQyTimeTs, Toast.LENGTH_LONG).show();
					Intent win = new Intent();
					Bundle wbd = new Bundle();
					wbd.putString("projectId", projectId);
					wbd.putString("projectName", projectName);
					win.putExtras(wbd);
					win.setClass(WDynamicActivity.this, WitnessTabActivity.class);
					// The result is set before finishing so the calling screen receives RESULT_OK.
					setResult(RESULT_OK);
					startActivity(win);
					finish();
					break;
				case 32:// 见证失败
					String error32 = msg.getData().getString("error");
					Toast.makeText(getApplicationContext(), new StringBuilder(
									"见证失败!").append(error32).toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case 40:// 样品状态更新
					Bundle bd40 = msg.getData();
					Sample sample = (Sample) bd40.getSerializable("Sample");
					if (sample != null) {
						// The server state is converted to the status string that RefreshState
						// compares, and the buttons are reset from it.
						status = UtilTool.ConvertSampleState(sample.getState());
						RefreshState();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Reads the login token; one containing "+" is URL-encoded so it survives as a parameter, e.g.
	 * "a+b" becomes "a%2Bb".
	 */
	class GetDataThread implements Runnable {
		public void run() {
			String token = ad.getLoginUser().getCode();
			if (token.indexOf("+") != -1) {
				token = URLEncoder.encode(token);
			}
			GetDataById(address, MaterialID, token);
		}
	}

	/**
	 * Attached only to code-1 father Spinners, whose tags are "name!@#n". For each dependent node
	 * name, eManager supplies the options for the new selection; a matching Spinner or
	 * DropEditText is refilled, and a list with one item is auto-selected. An empty list becomes a
	 * single " " item for a Spinner and "" for a DropEditText.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View view,
								   int position, long id) {

			String selectedItem = "";
			int selectIdx = -1;
			// A tag without "!@#" leaves selectedItem empty, so dependents are looked up with "".
			String[] tag = parent.getTag().toString().split("!@#");
			if (tag.length > 1) {
				selectIdx = Integer.parseInt(tag[1]);

				selectedItem = ((ArrayAdapter) parent
						.getAdapter()).getItem(position).toString();
			}

			eManager.IterationRelation(tag[0], selectedItem,
					new ElementInfoManager.IOptionHandle() {

						public void Handle(String xmlNodeName, List<OptionInfo> opList) {
							Spinner spin = FindSpinner(spList, xmlNodeName);
							if (spin != null) {
								List<SpinnerItem> li = new ArrayList<SpinnerItem>();
								for (OptionInfo oi : opList) {
									SpinnerItem spi = new SpinnerItem(oi
											.getGuid(), oi.getForeignKey(), oi
											.getName());
									li.add(spi);
								}
								if (li.size() == 0) {
									li.add(new SpinnerItem("", "", " "));
								}

								ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(
										cotxt,
										android.R.layout.simple_spinner_dropdown_item,
										li);
								spin.setAdapter(adapter);
								if (li.size() == 1) {
									spin.setSelection(0);
								}
							}

							DropEditText ct = FindDropEditText(detList, xmlNodeName);

							if (ct != null) {
								ct.SetDefaultValue("");

								List<String> li = new ArrayList<String>();
								for (OptionInfo oi : opList) {
									li.add(oi.getName());
								}

								if (li.size() == 0) {
									li.add("");
								}
								DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, li);
								ct.setAdapter(adapter);

								if (li.size() == 1) {
									ct.setSelection(0);
								}
							}
						}
					});

			// Choosing 养护条件 clears 要求龄期. Input stays locked when the choice equals the element's
			// GetSubType(3) or GetSubType(4), and is allowed otherwise or when the element is
			// missing. The title gets the unit except for "同条件养护".
			if("养护条件".equals(tag[0])){
				// 根据配置决定要求龄期是否允许输入
				if(dpEdtLq!=null) {
					dpEdtLq.setText("");
					ElementInfo e = forminfo.FindByXmlNodeName("要求龄期");
					if(e!=null) {
						String v = e.GetSubType(3);
						String v1 = e.GetSubType(4);
						if (v.equals(selectedItem) || v1.equals(selectedItem)) {
							dpEdtLq.prohibitInput();
						} else {
							dpEdtLq.allowInput();
						}
					}else {
						dpEdtLq.allowInput();
					}
				}
				if(tvLq!=null) {
					if (selectedItem.equals("同条件养护")){
						tvLq.setText("要求龄期");
					}else {
						tvLq.setText("要求龄期（天.℃）");
					}
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}

	}

	 /**
	  * Returns the options of the element whose foreign key is exactly "Default"; an empty list
	  * when there are none.
	  */
	 private List<SpinnerItem> GetDefaultOptionByGuid(String guid) {
		List<SpinnerItem> li = new ArrayList<SpinnerItem>();


		for (OptionInfo oi : optionList) {
			if ("Default".equals(oi.getForeignKey())
					&& guid.equals(oi.getElementGuid())) {
				SpinnerItem spi = new SpinnerItem(oi.getGuid(),
						oi.getForeignKey(), oi.getName());
				li.add(spi);
			}
		}

		return li;
	}

	/**
	 * Runs on every text change of a code-1 DropEditText and uses the whole text as the foreign
	 * key. Every child in detList is refilled with the options keyed by it, even an empty list.
	 * Every EditText in etList takes the name of its first matching option, and one without a
	 * match keeps its text.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {

			String foreignKey = s.toString();
			for (int iRow=0;iRow<detListGuids.size();iRow++ ) {
				List<String> list = new ArrayList<String>();
				for (OptionInfo oi : optionList) {
					if (oi.getElementGuid().equals(detListGuids.get(iRow))
							&& oi.getForeignKey() != null
							&& oi.getForeignKey().equals(foreignKey)) {
						list.add(oi.getName());
					}
				}
				DropEditText sp = detList.get(iRow);
				DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, list);
				sp.setAdapter(adapter);
			}

			for (int iRow=0;iRow<etListGuids.size();iRow++ ) {
				for (OptionInfo oi : optionList) {
					if (oi.getElementGuid().equals(etListGuids.get(iRow))
							&& oi.getForeignKey() != null
							&& oi.getForeignKey().equals(foreignKey)) {
						EditText sp = etList.get(iRow);
						sp.setText(oi.getName());
						break;
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charsequence, int i, int j,
									  int k) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	/**
	 * Matches the part of the tag before "!@#", returns the first match, or null when none;
	 * FindSpinner below works the same way on spList.
	 */
	private DropEditText FindDropEditText(List<DropEditText> detList, String xmlNodeName) {
		DropEditText s = null;
		for (DropEditText item : detList) {
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName)) {
				s = item;
				break;
			}
		}
		return s;
	}

	private Spinner FindSpinner(List<Spinner> spList, String xmlNodeName) {
		Spinner s = null;
		for (Spinner item : spList) {
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName)) {
				s = item;
				break;
			}
		}
		return s;
	}

	/**
	 * Code 0 is a scan screen: on RESULT_OK this screen also finishes with RESULT_OK. The picker
	 * results write into the elements and, through findViewWithTag on the plain node name, into
	 * the visible fields.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				if (RESULT_OK == resultCode) {
					setResult(RESULT_OK);
					finish();
				}
				break;
			case REQ_ENTRYMATERIAL:// 样品名称选择界面
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String guid = b.getString(EntryMaterialListActivity.MATGUID);
					String name = b.getString(EntryMaterialListActivity.MATNAME);
					String supplier = b
							.getString(EntryMaterialListActivity.SUPPLIER);
					// One pass sets 样品名称, the JCXXGUID value and 生产厂家 from the chosen entry;
					// elements that are absent are skipped.
					for (ElementInfo item : forminfo.getElementList()) {
						if (StringUtils.equalsIgnoreCase(
								item.getXmlNodeName(), "样品名称")) {
							item.setValue(name);
							EditText et = (EditText) linearLayout
									.findViewWithTag(item.getXmlNodeName());
							et.setText(name);
						} else if (StringUtils.equalsIgnoreCase(item
								.getXmlNodeName(), JCXXGUID)) {
							item.setValue(guid);
						} else if (StringUtils.equalsIgnoreCase(item
								.getXmlNodeName(), "生产厂家")) {
							item.setValue(supplier);
							EditText et = (EditText) linearLayout.findViewWithTag(item.getXmlNodeName());
							et.setText(supplier);
						}
					}
				}
				break;
			case REQ_SUPPLIER:
				if (resultCode == RESULT_OK) {
					Bundle b = data.getExtras();
					String guid = b.getString(SupplierListActivity.MATGUID);
					String name = b.getString(SupplierListActivity.MATNAME);
					boolean existSccjGuid = false;
					for (ElementInfo item : forminfo.getElementList()) {
						if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), SCCJGUID)) {
							item.setValue(guid);
							existSccjGuid = true;
						} else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), "生产厂家")) {
							item.setValue(name);
							EditText et = (EditText) linearLayout.findViewWithTag(item.getXmlNodeName());
							et.setText(name);
						}
					}
					// The appended element gets its node name as title as well, so it is
					// serialized alongside the form's own elements.
					if (!existSccjGuid) {
						ElementInfo e = new ElementInfo();
						e.setTitle(SCCJGUID);
						e.setXmlNodeName(SCCJGUID);
						e.setValue(guid);
						forminfo.getElementList().add(e);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back closes the screen directly without setting a result; other keys keep default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Dismisses the shared dialog and stops position tracking; both may be null when onCreate
	 * ended early for a missing reference point.
	 */
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}

		if (positionManager != null) {
			positionManager.destroy();
		}
		super.onDestroy();
	}

	/**
	 * With a reference point, UtilTool.GetMinDistance measures the position against BaiduPoint
	 * through the map helper and stores the distance on p, returning its isOk flag. Without one, p
	 * is left unchanged and false is returned.
	 */
	@Override
	public boolean setDistance(Position p) {
		boolean result = false;
		if (BaiduPoint != null && !BaiduPoint.equals("")) {
			CalDistanceResult cal = UtilTool.GetMinDistance(map, p
					.getLongitude(), p.getLatitude(), BaiduPoint);
			p.setDistance(cal.getDistance());
			result = cal.isOk();
		}
		return result;
	}
}
