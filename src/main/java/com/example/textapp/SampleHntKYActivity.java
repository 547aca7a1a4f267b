/*
 * Collects one sample record on a form whose fields come from form element definitions, and
 * submits it as XML through a background thread. In new mode onCreate reads the elements and their
 * options from the local SQLite tables and then asks for the project's building list. In edit mode
 * GetDataThread first loads the saved form, elements and options, and handler message 3 then
 * requests the building list. Handler message 10 receives that list, attaches options to each
 * element and lets bindEvent wire each element to its control and, when editing, show its saved
 * value. On submit, SerializeData copies control values back into elementList and derives the
 * location text and the building and floor numbers; the XML goes to AddSampleInfoThread when
 * MaterialID is empty and to EditSampleInfoThread otherwise, and each worker reports only through
 * the handler, which closes the shared progress dialog.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementBuildInfo;
import com.example.classes.ElementInfo;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.OptionInfoList;
import com.example.customControls.DropEditText;
import com.example.database.DataBase;
import com.example.myThread.AddSampleInfoThread;
import com.example.myThread.EditSampleInfoThread;
import com.example.myThread.GetBuildInfoThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.DateTimePickDialogUtil;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for its own spinner selections, the roof check box and the entry-information button.
 * While it lives it is also the process-wide uncaught exception handler, passing each exception on
 * to the handler it replaced.
 */
public class SampleHntKYActivity extends Activity implements
		Thread.UncaughtExceptionHandler, OnItemSelectedListener,
		OnCheckedChangeListener, OnClickListener {

	// 样品名称
	public static String YPMC = "样品名称";
	// 工程部位
	public static String GCBW = "工程部位";
	//添加生产厂家
	public static String SCCJ_QT = "添加生产厂家";
	//生产厂家
	public static String SCCJ = "生产厂家";

	// 强度等级
	public static String QDDJ = "设计等级";
	// 抗渗等级
	public static String KSDJ = "抗渗等级";
	// 养护条件
	public static String YHTJ = "养护条件";
	// 要求龄期
	public static String YQNQ = "要求龄期";
	// 试件尺寸
	public static String SJCC = "试件尺寸";
	// 取样日期
	public static String QYRQ = "取样日期";
	// 监管数量
	public static String JGMSL = "数量";
	// 进场信息标识符
	public static String JCXXGUID = "进场信息标识符";
	//生产厂家标识符
	public static String SCCJGUID = "生产厂家标识符";
	// 楼栋标识符
	public static String LDHID = "楼栋标识符";
	// 楼栋名称
	public static String LDH = "楼栋名称";
	// 墙柱层数
	public static String QZCS = "墙柱层数";
	// 墙柱层数名称
	public static String QZCSMC = "墙柱层数名称";
	// 梁板层数
	public static String LBCS = "梁板层数";
	// 梁板层数名称
	public static String LBCSMC = "梁板层数名称";
	// 屋面
	public static String WM = "是否屋面";
	// 其他
	public static String QT = "是否其他";

	// 墙柱层数后缀名
	public static String QZCS_SUFFIX = "墙柱";
	// 梁板层数后缀名
	public static String LBCS_SUFFIX = "梁板";

	// //////////////////////控件绑定///////////////////////////
	// 要求龄期
	private DropEditText hntky_sp_yqnq;
	// ///////////////////////////////////////////////////////

	// ///////////////////////数据对象//////////////////////////
	private String token;
	// 地址
	private String address = "";
	/**
	 * Form elements in display order; each carries an XML node name, matched against the constants
	 * above, and the value that SerializeData writes out. In edit mode the worker thread replaces
	 * the whole list with the loaded one.
	 */
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	// 选项
	private List<OptionInfo> optionList = new ArrayList<OptionInfo>();
	// 是否修改
	private boolean IsEdit;
	// 是否第一次加载
	private boolean IsInit;
	// 等待对象
	private ProgressDialog mDialog = null;
	// 表单
	private FormInfo forminfo = new FormInfo();
	/**
	 * Empty means the submit adds a new sample; otherwise it names the record that is loaded and
	 * then updated. A copy clears it right before submitting, so a copied record loads like an
	 * edit but is saved as a new one.
	 */
	private String MaterialID = "";
	private ImageButton back;
	private TextView title;// 标题
	private Button btnSubmit;// 提交按钮
	/**
	 * Project of the sample; it goes to new records, to the building lookup and to both picker
	 * screens.
	 */
	private String projectId = "";
	private String projectName = "";
	/**
	 * Only passed on to the sample list screen after a successful save.
	 */
	private String workName = "";
	// 当前表单的版本
	private String currentFormVersion = "0";
	private boolean isCopyData;
	private DataBase db;
	private SQLiteDatabase dbr;
	/**
	 * Server setting that initView tests against the form id to choose the sample-name hint.
	 */
	private String BuildMatSysTypes = "";
	private AppData app;
	/**
	 * The handler that was in place before onCreate installed this activity; exceptions are passed
	 * to it and onDestroy puts it back.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	// //////////////////////////////////////////////////////////

	// ///////////////////////UI控件绑定//////////////////////////////
	private Button hntky_btn_jcxx;
	private EditText hntky_edt_ypmc;
	private Spinner hntky_sp_qddj;
	private Spinner hntky_sp_ksdj;
	private Spinner hntky_sp_yhtj;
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
	private TextView hntky_tv_wxts;
	private TextView hntky_tv_wxtszd;
	// 楼栋数据
	private BuildInfoList BuildInfos;
	/**
	 * Building picked in the building spinner; it supplies the floor name lists, the floor numbers
	 * and the building GUID at submit. It stays null until the first selection event, and submit
	 * refuses to go on without it unless the other box is checked.
	 */
	private BuildInfo SelectedBuild;
	// ///////////////////////////////////////////////////////////

	private static final int REQ_ENTRYMATERIAL = 112;
	/**
	 * Request code for the supplier picker opened from the manufacturer field; REQ_ENTRYMATERIAL
	 * is for the material picker opened by the entry-information button.
	 */
	private static final int REQ_SUPPLIER=113;
	
	/**
	 * Order matters here: token and address must be set before any worker thread starts, and
	 * initView must bind the controls before loading begins, because bindEvent and the handler use
	 * them. A missing token falls back to the login user's code, and an empty configured address
	 * falls back to the application's address.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sample_hntky);
		// 设置全局异常，记录后交给原处理器
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		Log.i("SampleHntKYActivity", "SampleHntKYActivity->onCreate");
		app = (AppData)this.getApplication();
		BuildMatSysTypes = app.getServerConfig(true).getMessage("BuildMatSysType");
		token = UserReader.Instance(this.getApplicationContext()).getUser()
				.getToken();
		if (StringUtils.isNullOrEmpty(token))
			{
			token=app.getLoginUser().getCode();// 没有token时使用登录用户编码
			}
		address = ConfigInfoReader.Instance(this.getApplicationContext())
				.getConfig().getAddress();
		if (StringUtils.isNullOrEmpty(address))
			{
			address = app.getAddress();
			}
		db = DataBase.getInstance(this.getApplicationContext());
		dbr = db.getReadableDatabase();
		Intent in = this.getIntent();
		// getExtras is used at once, so the starting intent must carry extras; each missing key
		// then falls back to empty text or false.
		Bundle bd = in.getExtras();
		projectId = bd.getString("projectId", "");
		projectName = bd.getString("projectName", "");
		String formId = bd.getString("formId", "");
		forminfo.setFormId(formId);
		MaterialID = bd.getString("MaterialID", "");
		workName = bd.getString("workName", "");
		isCopyData = bd.getBoolean("copy", false);
		back = (ImageButton) findViewById(R.id.btn_hntky_back);
		back.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.tv_hntky_title);
		title.setText(projectName);
		btnSubmit = (Button) findViewById(R.id.hntky_btn_Submit);
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 样品数量必填判断
				if (getNumber() < 1) {
					Toast.makeText(getApplicationContext(), "监管码数量不能少于1个!",
							Toast.LENGTH_SHORT).show();
				}
				// 样品名称必填判断
				else if (StringUtils.isNullOrEmpty(hntky_edt_ypmc.getText()
						.toString().trim())) {
					Toast.makeText(getApplicationContext(), "请输入样品名称",
							Toast.LENGTH_SHORT).show();
				} else {
					// With the other box checked the location is typed freely, so no building is
					// required.
					if (!hntky_cb_qt.isChecked())// 如果不是其他状态
					{
						//楼栋不能为空
						if (SelectedBuild==null) 
						{
							Toast.makeText(getApplicationContext(), "请选择楼栋",
									Toast.LENGTH_SHORT).show();
							return;
						}
						if (StringUtils.isNullOrEmpty(hntky_sp_ldh.getSelectedItem().toString().trim())) 
						{
							Toast.makeText(getApplicationContext(), "请输入楼栋名称",
									Toast.LENGTH_SHORT).show();
							return;
						}
					}

					// 执行保存功能
					if (isCopyData)
						MaterialID = "";
					String xmlData = SerializeData();
					// The XML is sent only when it begins with the sample root tag; any other
					// returned text is shown followed by a must-not-be-empty notice.
					if (xmlData.startsWith("<样品>"))
						{
						Log.i("SampleHntKYActivity-样品", xmlData);
						// The new dialog replaces mDialog, so the handler's cancel closes this one
						// when the add or edit thread reports.
						mDialog = new ProgressDialog(SampleHntKYActivity.this);
						mDialog.setTitle("保存");
						mDialog.setMessage("正在提交数据，请稍候...");
						mDialog.show();
						// New records send the project, form id and the version read by
						// GetElement; in copy mode GetElement never ran, so the version is still
						// its initial "0". Edits send only the record id and the XML.
						if ("".equals(MaterialID)) {
							Thread t = new Thread(new AddSampleInfoThread(
									address, token, projectId,
									forminfo.getFormId(), currentFormVersion,
									xmlData, handler));
							t.start();
						} else {
							Thread t = new Thread(new EditSampleInfoThread(
									address, token, MaterialID, xmlData,
									handler));
							t.start();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								xmlData + "不能为空！", Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		// Controls are bound before loading starts, because the handler's bindEvent calls reach
		// them.
		initView();
		// Edit mode sets IsInit so that the first building selection restores the saved floor
		// names; new mode reads the form from the local tables right here and only fetches the
		// buildings.
		if (!StringUtils.isNullOrEmpty(MaterialID)) {
			IsEdit = true;
			IsInit = true;
			getSampleData(MaterialID);
		} else {
			IsEdit = false;
			elementList = GetElement(forminfo.getFormId());
			optionList = GetOptionListByFormId(forminfo.getFormId());
			getBuildInfo();
		}
	}

	// 获取元素对应值
	private void assignValue(ElementInfo element) {
		// Copies one control's current value into the element with the matching node name; unknown
		// names are left unchanged. The building and floor spinners are skipped while they have no
		// selection, as after the roof box clears their adapters, so those elements keep their
		// previous value. Check boxes are stored as "true" or "false".
		if (element.getXmlNodeName().equals(YPMC)) {
			element.setValue(this.hntky_edt_ypmc.getText().toString().trim());
		} else if (element.getXmlNodeName().equals(QDDJ)) {
			element.setValue(this.hntky_sp_qddj.getSelectedItem().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(KSDJ)) {
			element.setValue(this.hntky_sp_ksdj.getSelectedItem().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(YHTJ)) {
			element.setValue(this.hntky_sp_yhtj.getSelectedItem().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(YQNQ)) {
			element.setValue(this.hntky_sp_yqnq.getText().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(SJCC)) {
			element.setValue(this.hntky_sp_sjcc.getSelectedItem().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(QYRQ)) {
			element.setValue(this.hntky_edt_qyrq.getText().toString().trim());
		} else if (element.getXmlNodeName().equals(JGMSL)) {
			element.setValue(this.hntky_sp_jgmsl.getSelectedItem().toString()
					.trim());
		} else if (element.getXmlNodeName().equals(LDH)&& hntky_sp_ldh.getSelectedItem()!=null) {
			element.setValue(hntky_sp_ldh.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(QZCSMC)&& hntky_sp_qzcs.getSelectedItem()!=null) {
			element.setValue(hntky_sp_qzcs.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(LBCSMC)&& hntky_sp_lbcs.getSelectedItem()!=null) {
			element.setValue(hntky_sp_lbcs.getSelectedItem().toString().trim());
		} else if (element.getXmlNodeName().equals(WM)) {
			element.setValue(String.valueOf(this.hntky_cb_wm.isChecked()));
		} else if (element.getXmlNodeName().equals(QT)) {
			element.setValue(String.valueOf(this.hntky_cb_qt.isChecked()));
		} else if (element.getXmlNodeName().equals(SCCJ)) {
			element.setValue(this.hntky_edt_sccj.getText().toString());
		}
	}

	// 将UI控件的值赋值到实体对象中
	private String SerializeData() {
		// After every element takes its control's value, the location element GCBW is overwritten:
		// with the free text when the other box is checked, with building and roof when the roof
		// box is checked, and otherwise with building and both floor names. The building GUID and
		// the manual-manufacturer flag are then set, and are appended as new elements only when
		// the list lacks them, so a repeated submit updates them.
		for (ElementInfo item : elementList) {
			assignValue(item);
		}
		ElementInfo gcbw = findByName(GCBW);
		if (hntky_cb_qt.isChecked())// 其他
		{
			String gcbw_v=hntky_edt_qt.getEditableText().toString();
			gcbw.setValue(gcbw_v);
		}
		else//不是其他
		{
			
			// The building name is read directly here because submit has already checked that a
			// building is selected whenever the other box is clear.
			String ldh=  hntky_sp_ldh.getSelectedItem().toString().trim();
			//如果屋面被选中
			if (hntky_cb_wm.isChecked())
			{
				// Example: building "A" with the roof box checked gives "A-(屋面)"; no floor numbers
				// are set on this path.
				gcbw.setValue(String.format("%s-(屋面)", ldh));
			}
			else
			{
				String qzcs = hntky_sp_qzcs.getSelectedItem().toString().trim();
				String lbcs = hntky_sp_lbcs.getSelectedItem().toString().trim();
				// Example: building "A", wall floor "3" and slab floor "4" give "A-(3)-(4)". The
				// numbers for the chosen floor names then go into the QZCS and LBCS elements.
				gcbw.setValue(String.format("%s-(%s)-(%s)", ldh,qzcs,lbcs));
				//添加层数对应的编号
				AddElementInfo(elementList, QZCS, "Spinner|0",SelectedBuild.getNum(qzcs,QZCS_SUFFIX));
				AddElementInfo(elementList, LBCS, "Spinner|0",SelectedBuild.getNum(lbcs,LBCS_SUFFIX));
			}
		}
		
		
		
		// No building gives an empty building GUID, which happens when the other box is checked
		// before any building was selected.
		if (SelectedBuild!=null) 
		{
			AddElementInfo(elementList, LDHID, "EditText",SelectedBuild.getGuid());
		}
		else
		{
			AddElementInfo(elementList, LDHID, "EditText","");
		}
		
		
		if (!ElementInfo.assignXmlValue(elementList, SCCJ_QT,
				UtilTool.getSccjIsChecked(hntky_cb_sccj.isChecked())))
		{
			AddElementInfo(elementList, SCCJ_QT, "CheckBox", UtilTool.getSccjIsChecked(hntky_cb_sccj.isChecked()));
		}
		return ElementInfo.getXMLText(elementList);	
	}

	// 按名字查找
	private ElementInfo findByName(String name) {
		// Returns the first element in the field elementList whose node name equals name exactly,
		// or null; it searches that field whatever list a caller happens to be filling.
		ElementInfo  result=null;
		for (ElementInfo item : elementList) {
			if (item.getXmlNodeName().equals(name)) {
				result=item;
				break;
			}
		}
		return result;
	}

	// 获取样品数量
	private int getNumber() {
		// Any failure, including a spinner with no selection, is caught and leaves 0.
		int num = 0;
		try {
			num = Integer.parseInt(hntky_sp_jgmsl.getSelectedItem().toString()
					.trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	// 获取楼栋信息
	private void getBuildInfo() {
		// Used by new mode and by handler message 3 in edit mode. It reuses mDialog, shows it only
		// while the activity is not finishing and starts GetBuildInfoThread; the building list
		// arrives in the handler's case 10. With no address it closes the dialog and shows a
		// notice instead.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		if (!StringUtils.isNullOrEmpty(address)) {
			Thread thread = new Thread(new GetBuildInfoThread(address, token, projectId,
					handler));
			thread.start();
		} else {
			mDialog.dismiss();
			Toast.makeText(this.getApplicationContext(), "调用地址为空", Toast.LENGTH_LONG)
					.show();
		}
	}

	// 获取样品数据
	private void getSampleData(final String materialID) {
		// Unlike getBuildInfo it starts the worker without checking the address; the handler
		// closes the dialog whatever the outcome.
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		Thread thread = new Thread(new GetDataThread(address, token, materialID,
				handler));
		thread.start();
	}

	/**
	 * Worker that loads one saved record from copies of address, token and id, while GetDataById
	 * still writes the activity's forminfo, elementList and optionList from this thread.
	 */
	class GetDataThread implements Runnable {
		private String address;
		private String token;
		private String MaterialID;
		private Handler handler;

		public GetDataThread(String address, String token, String materialID,
				Handler handler) {
			this.address = address;
			this.token = token;
			this.MaterialID = materialID;
			this.handler = handler;
		}

		@Override
		public void run() {
			// A '+' in a query string would read as a space, so such a token is URL-encoded; only
			// this runnable's copy changes, not the activity's token.
			if (token.indexOf("+") != -1)
				token = URLEncoder.encode(token);
			GetDataById(address, token, MaterialID, handler);
		}
	}

	/**
	 * Runs on the worker thread and answers with exactly one message. what stays 0 on every
	 * failure path, so the handler shows the text under "result"; success sets 3 only after the
	 * form, elements and options are stored. From MyFunction.getData, rst[0] is the success flag,
	 * rst[1] the form or the error text, rst[2] the elements and rst[3] the options.
	 */
	private void GetDataById(String address, String token, String MaterialID,
			Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = 0;
		try {
			ProxyService proxy = new ProxyService();
			ServiceResult sr = proxy.GetSampleInfo(address, token, MaterialID);
			if (sr.getOk()) {
				Object[] rst = MyFunction.getData(sr.getStream());
				if ((Boolean) rst[0]) {
					forminfo = (FormInfo) rst[1];
					elementList = (List<ElementInfo>) rst[2];
					optionList = (List<OptionInfo>) rst[3];
					// 重新更新动态加载的规则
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
				bd.putString("result",
						"连接服务器失败!错误码：" + sr.getCode());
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

	/**
	 * Logs the exception and passes it to the previously installed handler; with none, nothing
	 * more happens here.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.i("uncaughtException->SampleHntKYActivity", ex.toString());
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}

	/**
	 * Binds controls and sets their starting states: the manufacturer field starts in picker mode,
	 * the tip text toggles between a fixed and full height, and the location group is shown while
	 * the free-text location field stays hidden until the other box is checked.
	 */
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
		hntky_cb_sccj = (CheckBox) findViewById(R.id.hntky_cb_sccj);
		bindCheckedChangeListener(hntky_cb_sccj, hntky_edt_sccj,false);
		hntky_tv_wxts=(TextView)findViewById(R.id.hntky_tv_wxts);
		hntky_tv_wxtszd=(TextView)findViewById(R.id.hntky_tv_wxtszd);
		// The tag records the tip state, "1" collapsed and "0" expanded; each click flips it
		// together with the arrow in the label.
		hntky_tv_wxtszd.setTag("1");
		hntky_tv_wxtszd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)hntky_tv_wxts.getLayoutParams();
				if (hntky_tv_wxtszd.getTag().toString().equals("1")) {					
					p.height=LinearLayout.LayoutParams.MATCH_PARENT;					
					hntky_tv_wxtszd.setTag("0");
					hntky_tv_wxtszd.setText("温馨提示▲");
				}
				else
				{
					// LayoutParams heights are in pixels, so the collapsed tip is 80 pixels high
					// on every screen density.
					p.height=80;	
					hntky_tv_wxtszd.setTag("1");
					hntky_tv_wxtszd.setText("温馨提示▼");
				}
				hntky_tv_wxts.setLayoutParams(p);
				
			}
		});
		//默认状态
		hntky_rl_gcbw.setVisibility(View.VISIBLE);
		hntky_edt_qt.setVisibility(View.GONE);		
		// A form id found in the configured types gets a different sample-name hint.
		if (UtilTool.ContainBuildMatType(BuildMatSysTypes,forminfo.getFormId()))
			hntky_edt_ypmc.setHint(getResources().getString(R.string.hintMatType));		
	}


	/**
	 * The listener passes clearOnToggle, which starts false and turns true after the first change. So
	 * the first toggle, such as restoring a saved state in edit mode, keeps the field text, and
	 * later toggles clear it. The direct call applies the initial state without clearing.
	 */
	private  void bindCheckedChangeListener(CheckBox cb, final EditText et,boolean defChecked)
	{
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				goSupplierListActivity(et, isChecked,clearOnToggle);
				clearOnToggle=true;
				
			}
		});
		goSupplierListActivity(et, defChecked,false);
	}
	/**
	 * Switches the manufacturer field between picker mode and typing mode, after emptying it when
	 * isClear is set. Unchecked, the field cannot take focus and a touch opens
	 * SupplierListActivity for this project and form, whose choice returns under REQ_SUPPLIER.
	 * Checked, it becomes editable, drops the touch listener, takes focus and blanks the JCXXGUID
	 * element.
	 */
	private void goSupplierListActivity(EditText et,boolean isFocusable,boolean isClear)
	{
		if (isClear) {
			et.setText("");
		}
		if (!isFocusable) 
		{
			et.setFocusable(false);
			et.setOnTouchListener(new OnTouchListener() {		
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN )
					{
						Bundle b = new Bundle();
						b.putString(SupplierListActivity.PROJECTGUID,
								projectId);
						b.putString(SupplierListActivity.SAMPLETYPE, forminfo.getFormId());
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(),
								SupplierListActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, REQ_SUPPLIER);
					}
					
					// Returning false lets the touch go on to the view's own handling after the
					// picker has been started.
					return false;
				}
			});
		}
		else
		{
			et.setFocusableInTouchMode(true);
			et.setFocusable(true);
			et.setOnTouchListener(null);
			et.requestFocus();
			ElementInfo.assignXmlValue(elementList, JCXXGUID, "");
		}
	}
	/**
	 * Wires one element to its control by node name and stores it in the control's tag as an
	 * ElementBuildInfo, which onItemSelected later reads for the floor and age elements. Spinners
	 * get adapters from the element's options, or for the building spinner from BuildInfos, which
	 * case 10 sets just before. In edit mode the saved value is shown; a saved spinner value
	 * missing from the options gives -1 and the default item stays selected.
	 */
	private void bindEvent(ElementInfo element) {
		if (element.getXmlNodeName().equals(YPMC)) {
			hntky_edt_ypmc.setTag(new ElementBuildInfo(element));
			if (IsEdit)
				hntky_edt_ypmc.setText(element.getValue());
		} else if (element.getXmlNodeName().equals(QDDJ)) {
			hntky_sp_qddj.setTag(new ElementBuildInfo(element));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, element.getOptions()
							.getStringArray());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			hntky_sp_qddj.setAdapter(adapter);
			hntky_sp_qddj.setOnItemSelectedListener(this);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1)
					hntky_sp_qddj.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(KSDJ)) {
			hntky_sp_ksdj.setTag(new ElementBuildInfo(element));
			hntky_sp_ksdj.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, element
							.getOptions().getStringArray());
			hntky_sp_ksdj.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1)
					hntky_sp_ksdj.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(YHTJ)) {
			hntky_sp_yhtj.setTag(new ElementBuildInfo(element));
			hntky_sp_yhtj.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, element
							.getOptions().getStringArray());
			hntky_sp_yhtj.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1)
					hntky_sp_yhtj.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(YQNQ)) {	
			hntky_sp_yqnq.setTag(new ElementBuildInfo(element));
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue()))
				hntky_sp_yqnq.setText(element.getValue());
		} else if (element.getXmlNodeName().equals(SJCC)) {
			hntky_sp_sjcc.setTag(new ElementBuildInfo(element));
			hntky_sp_sjcc.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, element
							.getOptions().getStringArray());
			hntky_sp_sjcc.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1)
					hntky_sp_sjcc.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(QYRQ)) {
			hntky_edt_qyrq.setTag(new ElementBuildInfo(element));
			hntky_edt_qyrq.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// 按下时弹出日期选择
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
								SampleHntKYActivity.this, hntky_edt_qyrq
										.getText().toString());
						dateTimePicKDialog.dateTimePicKDialog(hntky_edt_qyrq);
					}
					// Returning true consumes the touch, so the field itself does not react and
					// the date comes from the picker.
					return true;
				}
			});
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				hntky_edt_qyrq.setText(element.getValue());
			}
		} else if (element.getXmlNodeName().equals(JGMSL)) {
			hntky_sp_jgmsl.setTag(new ElementBuildInfo(element));
			hntky_sp_jgmsl.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, element
							.getOptions().getStringArray());
			hntky_sp_jgmsl.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = element.getOptions().getIndex(element.getValue());
				if (i != -1)
					hntky_sp_jgmsl.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(LDH)) {
			hntky_sp_ldh.setTag(new ElementBuildInfo(element));
			hntky_sp_ldh.setOnItemSelectedListener(this);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, BuildInfos.getStringArray());
			hntky_sp_ldh.setAdapter(adapter);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue())) {
				int i = BuildInfos.getIndex(element.getValue());
				if (i != -1)
					hntky_sp_ldh.setSelection(i);
			}
		} else if (element.getXmlNodeName().equals(QZCSMC)) {
			hntky_sp_qzcs.setTag(new ElementBuildInfo(element));
			hntky_sp_qzcs.setOnItemSelectedListener(this);
		} else if (element.getXmlNodeName().equals(LBCSMC)) {
			hntky_sp_lbcs.setTag(new ElementBuildInfo(element));
			hntky_sp_lbcs.setOnItemSelectedListener(this);
		} else if (element.getXmlNodeName().equals(WM)) {
			hntky_cb_wm.setTag(new ElementBuildInfo(element));
			// The roof box uses the activity's onCheckedChanged, which empties or refills the
			// floor spinners.
			hntky_cb_wm.setOnCheckedChangeListener(this);
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue()))
			{
				boolean b = Boolean.parseBoolean(element.getValue());
				hntky_cb_wm.setChecked(b);
			}
		} else if (element.getXmlNodeName().equals(JCXXGUID)) {
			hntky_btn_jcxx.setTag(new ElementBuildInfo(element));
			hntky_btn_jcxx.setOnClickListener(this);
		} else if (element.getXmlNodeName().equals(QT)) {
			hntky_cb_qt.setTag(new ElementBuildInfo(element));
			hntky_cb_qt
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								hntky_rl_gcbw.setVisibility(View.GONE);
								hntky_edt_qt.setVisibility(View.VISIBLE);
							} else {
								hntky_rl_gcbw.setVisibility(View.VISIBLE);
								hntky_edt_qt.setVisibility(View.GONE);
							}
						}
					});
			// Restoring a checked other box fires its listener, so the free-text location field
			// appears at once.
			if (IsEdit && !StringUtils.isNullOrEmpty(element.getValue()))
			{
				boolean b = Boolean.parseBoolean(element.getValue());
				hntky_cb_qt.setChecked(b);
			}
		} else if (element.getXmlNodeName().equals(GCBW)) {
			hntky_edt_qt.setTag(new ElementBuildInfo(element));
			// In edit mode the whole saved location text goes into the free-text field, whichever
			// mode produced it.
			if (IsEdit)
				hntky_edt_qt.setText(element.getValue());
		}
		else if (element.getXmlNodeName().equals(SCCJ_QT)) {
			hntky_cb_sccj.setTag(new ElementBuildInfo(element));
			if (IsEdit)
			{
				boolean b=UtilTool.IsCheckedSccj(element.getValue());
				hntky_cb_sccj.setChecked(b);
			}
				
		}
		else if (element.getXmlNodeName().equals(SCCJ)) {
			hntky_edt_sccj.setTag(new ElementBuildInfo(element));
			if (IsEdit)
				hntky_edt_sccj.setText(element.getValue());
		}
	}

	/**
	 * Used only by the one listener that bindCheckedChangeListener installs; once true it stays
	 * true for the life of the activity.
	 */
	private boolean clearOnToggle=false;
	/**
	 * Registered only on the roof box. Checking it empties both floor spinners, so assignValue
	 * skips their elements and SerializeData writes the roof form; unchecking refills them from
	 * the selected building with fresh adapters, which starts them at their first item.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
		{
			hntky_sp_qzcs.setAdapter(null);
			hntky_sp_lbcs.setAdapter(null);
		}
		else
		{
			if (SelectedBuild!=null) {
				ArrayAdapter<String> adapter_qzcs = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item,
						SelectedBuild.getNumName(QZCS_SUFFIX));
				hntky_sp_qzcs.setAdapter(adapter_qzcs);

				ArrayAdapter<String> adapter_lbcs = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item,
						SelectedBuild.getNumName(LBCS_SUFFIX));
				hntky_sp_lbcs.setAdapter(adapter_lbcs);
			}			
		}
	}

	/**
	 * Acts only on the building and curing-condition spinners; selections on the other spinners
	 * that use this listener change nothing here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {	
		if (parent.getId() == R.id.hntky_sp_ldh) {
			if (BuildInfos!=null) 
			{
				// Each building selection rebuilds both floor lists from that building, then
				// empties them again if the roof box is checked.
				SelectedBuild=	BuildInfos.get(position);				
										
				ArrayAdapter<String> adapter_qzcs = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item,
						SelectedBuild.getNumName(QZCS_SUFFIX));
				hntky_sp_qzcs.setAdapter(adapter_qzcs);
				if (hntky_cb_wm.isChecked())
					hntky_sp_qzcs.setAdapter(null);
				else if (IsEdit&&IsInit) 
				{
					// Only the first building selection after a record is loaded restores the
					// saved floor names; IsInit is cleared below, so later building changes keep
					// each spinner's first floor.
					ElementBuildInfo  info=(ElementBuildInfo) hntky_sp_qzcs.getTag();
					if (info.Element!=null &&!StringUtils.isNullOrEmpty(info.Element.getValue())) 
					{
						int i= SelectedBuild.getIndex(info.Element.getValue(),QZCS_SUFFIX);
						if (i!=-1) 
							hntky_sp_qzcs.setSelection(i);
					}
				}

				ArrayAdapter<String> adapter_lbcs = new ArrayAdapter<String>(
						this, android.R.layout.simple_spinner_dropdown_item,
						SelectedBuild.getNumName(LBCS_SUFFIX));
				hntky_sp_lbcs.setAdapter(adapter_lbcs);
				if (hntky_cb_wm.isChecked())
					hntky_sp_lbcs.setAdapter(null);
				else if (IsEdit&&IsInit) 
				{
					ElementBuildInfo  info=(ElementBuildInfo) hntky_sp_lbcs.getTag();
					if (info.Element!=null &&!StringUtils.isNullOrEmpty(info.Element.getValue())) 
					{
						int i= SelectedBuild.getIndex(info.Element.getValue(),LBCS_SUFFIX);
						if (i!=-1) 
							hntky_sp_lbcs.setSelection(i);
					}
				}
				IsInit = false;			
			}		
		} 
		else if (parent.getId() == R.id.hntky_sp_yhtj) {
			// The curing condition filters the age choices: the options that getList returns for
			// the chosen condition become the age field's drop-down list, provided the age element
			// has been bound.
			String yhtj = hntky_sp_yhtj.getSelectedItem()
					.toString().trim();
			if (!StringUtils.isNullOrEmpty(yhtj)) {
				ElementBuildInfo e = (ElementBuildInfo) (hntky_sp_yqnq.getTag());
				if (e.Element != null) {
					DropEditTextAdapter adapter = new DropEditTextAdapter(
							this, e.Element.getOptions().getList(yhtj));
					hntky_sp_yqnq.setAdapter(adapter);
				}
			}		
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * Collects the options whose ElementGuid equals the element's GUID, giving an empty list when
	 * none match; case 10 calls it for each element before bindEvent reads the options.
	 */
	private OptionInfoList getOptions(ElementInfo element) {
		OptionInfoList result = new OptionInfoList();
		for (OptionInfo item : optionList) {
			if (item.getElementGuid().equals(element.getGuid()))
				result.GetDats().add(item);
		}
		return result;
	}

	// 获取要素表里的内容
	private List<ElementInfo> GetElement(String formId) {
		// Reads the form's element definitions from the local database in OrderId order, turns the
		// text "null" in Splitchar and Description into empty, and uses Description as the
		// starting value. It also keeps the form's Ver for new submissions, leaving "0" when no
		// form row exists, and appends the building, floor, roof and other elements the controls
		// need.
		List<ElementInfo> result = new ArrayList<ElementInfo>();
		Cursor c;
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}

		// The lookup uses the id mapped by UtilTool.GetFormId, whereas GetOptionListByFormId
		// queries with the form id as passed.
		String formid = UtilTool.GetFormId(formId);
		c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {

			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				ElementInfo m = new ElementInfo();
				m.setGuid(c.getString(c.getColumnIndex("Guid")));
				m.setElementId(c.getString(c.getColumnIndex("ElementId")));
				m.setTitle(c.getString(c.getColumnIndex("Title")));
				m.setXmlNodeName(c.getString(c.getColumnIndex("XmlNodeName")));
				m.setType(c.getString(c.getColumnIndex("Type")));
				m.setSplitchar("null".equals(c.getString(c.getColumnIndex("Splitchar")))?"":c.getString(c.getColumnIndex("Splitchar")));
				m.setValue("null".equals(c.getString(c.getColumnIndex("Description")))?"":c.getString(c.getColumnIndex("Description")));
				result.add(m);
			}
		}
		sql = "select Ver from FormInfo where FormId=?";
		c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			c.moveToFirst();
			currentFormVersion = c.getString(0);
		}
		c.close();
		
		// AddElementInfo searches the field elementList, which at this point in onCreate is still
		// its initial empty list, so all five entries are appended to result.
		AddElementInfo(result, LDH, "Spinner|0", "");
		AddElementInfo(result, QZCSMC, "Spinner|0", "");
		AddElementInfo(result, LBCSMC, "Spinner|0", "");
		AddElementInfo(result, WM, "EditText", "False");
		AddElementInfo(result, QT, "EditText", "False");
		return result;
	}
	
	/**
	 * Adds an element with a new GUID and a title equal to its name when findByName finds none;
	 * an element found takes the value.
	 */
	private void AddElementInfo(List<ElementInfo> result,String Name,String type,String value)
	{
		ElementInfo info = findByName( Name);
		if (info==null) 
		{
			ElementInfo m = new ElementInfo();
			m.setGuid(StringUtils.genUUID());
			m.setTitle(Name);
			m.setXmlNodeName(Name);
			m.setType(type);
			m.setValue(value);
			result.add(m);
		}
		else
		{
			info.setValue(value);
		}	
	}

	// 获取选项表里的内容
	private List<OptionInfo> GetOptionListByFormId(String formId) {
		List<OptionInfo> list = new ArrayList<OptionInfo>();
		// Only options of elements whose Type begins with Spinner or EditText are loaded, in the
		// order the database returns them.
		String sql = "select * from OptionInfo where ElementGuid in (select Guid from ElementInfo where ( Type like 'Spinner%' or Type like 'EditText%' ) and FormGuid in (select Guid from FormInfo where FormId =?))";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		Cursor c = dbr.rawQuery(sql, new String[] { formId });
		if (c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				OptionInfo oi = new OptionInfo();
				oi.setElementGuid(c.getString(c.getColumnIndex("ElementGuid")));
				oi.setGuid(c.getString(c.getColumnIndex("Guid")));
				oi.setForeignKey(c.getString(c.getColumnIndex("ForeignKey")));
				oi.setName(c.getString(c.getColumnIndex("OptionName")));
				list.add(oi);
			}
		}
		c.close();
		return list;
	}

	// 重新设置拆分符号
	private List<ElementInfo> getRuleInSave(List<ElementInfo> el) {
		// Runs on the worker thread inside GetDataById. For each local element row, every element
		// in el with the same node name takes that row's split character, with "null" turned into
		// empty; elements absent from the local definition keep theirs, and el itself is returned.
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (dbr == null) {
			dbr = db.getReadableDatabase();
		}
		String formid = UtilTool.GetFormId(forminfo.getFormId());
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
				for (int i = 0; i <= el.size() - 1; i++) {
					if (el.get(i).getXmlNodeName()
							.equals(c.getString(c.getColumnIndex("XmlNodeName")))) {
						String s="null".equals(c.getString(c.getColumnIndex("Splitchar")))?"":c.getString(c.getColumnIndex("Splitchar"));
						el.get(i)
								.setSplitchar(s);
					}
				}
			}
		}
		c.close();
		return el;
	}

	// //////////////////////////重新定义对象恢复/回收功能/////////////////////////
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Android calls this after onCreate, so the restored IsInit replaces the value onCreate
		// set.
		address = savedInstanceState.getString("address");
		token = savedInstanceState.getString("token");
		IsInit = savedInstanceState.getBoolean("IsInit");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Only address, token and IsInit are saved; everything else is rebuilt by onCreate from the
	 * starting intent.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("address", address);
		outState.putString("token", token);
		// A recreated screen in edit mode loads the record again, so its saved floors are restored again.
		outState.putBoolean("IsInit", IsEdit);
		super.onSaveInstanceState(outState);
	}

	// /////////////////////////////////////////////////////////////////////

	Handler handler = new Handler() {
		// Runs on the main thread for every worker reply and cancels mDialog first, which every
		// request path creates before starting its thread. Values 0 and 20 carry an error text
		// under "result", 2 means the record was saved, 3 means a loaded record now needs its
		// buildings, and 10 carries the building list that triggers binding.
		@Override
		public void handleMessage(Message msg) {
			mDialog.cancel();
			switch (msg.what) {
			case 0:
			case 20:
				Bundle bundle = msg.getData();
				Toast.makeText(getApplicationContext(), bundle.getString("result"), Toast.LENGTH_LONG).show();
				break;
			case 2:// 上传成功
				Toast.makeText(getApplicationContext(), "提交成功！",
						Toast.LENGTH_SHORT).show();
				try {
					// The 500 ms pause runs on the main thread and holds the screen before it
					// moves on to the sample list.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// 跳转到样品列表界面
				Bundle b = new Bundle();
				b.putString("projectId", projectId);
				b.putString("projectName", projectName);
				b.putString("workName", workName);
				// This is the loaded record's id after an edit and empty after a new or copied
				// record was added.
				b.putString("MaterialID", MaterialID);
				b.putBoolean("IsRoot", false);				
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setClass(SampleHntKYActivity.this,
						SampleTabActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
						
				overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
				break;
			case 3:
				// 执行动态加载关联
				getBuildInfo();
				break;
			case 10:
				Bundle bd=msg.getData();
				BuildInfos=(BuildInfoList)bd.getSerializable("BuildInfoList");
				// Options must be attached before bindEvent, which builds the spinner adapters
				// from them.
				for (ElementInfo item : elementList) {
					item.setOptions(getOptions(item));
					bindEvent(item);
				}				
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onDestroy() {
		if (mDialog != null)
			mDialog.dismiss();
		// The handler is put back only while this activity is still the installed one, so a
		// handler installed later by another screen is left alone.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
		super.onDestroy();
	}

	/**
	 * Registered only on the entry-information button, in bindEvent for JCXXGUID; opens the
	 * material list for this project and form.
	 */
	@Override
	public void onClick(View v) {		
		Bundle b = new Bundle();
		b.putString(EntryMaterialListActivity.PROJECTGUID,
				projectId);
		b.putString(EntryMaterialListActivity.SAMPLETYPE, forminfo.getFormId());
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(),
				EntryMaterialListActivity.class);
		intent.putExtras(b);
		startActivityForResult(intent, REQ_ENTRYMATERIAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle b;
		switch (requestCode) {
		// A RESULT_OK for request code 0 closes this screen, passing RESULT_OK on to its caller.
		case 0: {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
		}
			break;
		// The chosen material sets the sample name, in both the element and the field, the
		// JCXXGUID element and the manufacturer field.
		case REQ_ENTRYMATERIAL: {
			if (resultCode == RESULT_OK) {
				b = data.getExtras();
				String guid = b
						.getString(EntryMaterialListActivity.MATGUID);
				String name = b
						.getString(EntryMaterialListActivity.MATNAME);
				// The manufacturer field takes the material's supplier; the SCCJ element gets it
				// at the next submit through assignValue.
				hntky_edt_sccj.setText(b.getString(EntryMaterialListActivity.SUPPLIER));
				for (ElementInfo item : elementList) {
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(),
							YPMC)) {
						item.setValue(name);
						hntky_edt_ypmc.setText(name);
					} else {
						if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(),
								JCXXGUID)) {
							item.setValue(guid);
						}
					}
				}
			}
		}
			break;
		case REQ_SUPPLIER:
		{
			// The chosen supplier fills the field and the SCCJ and SCCJGUID elements. When no
			// SCCJGUID element exists, one is appended with only its title, node name and value
			// set, so a later pick updates that one.
			if (resultCode == RESULT_OK) {
				b = data.getExtras();
				String guid = b
						.getString(SupplierListActivity.MATGUID);
				String name = b
						.getString(SupplierListActivity.MATNAME);
				hntky_edt_sccj.setText(name);
				boolean existSccjGuid = false;
				for (ElementInfo item : elementList) {
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(),
							SCCJGUID)) {
						item.setValue(guid);
						existSccjGuid=true;
					} 
					else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(),
							SCCJ)) {
						item.setValue(name);
					}
				}
				if (!existSccjGuid)
				{
					ElementInfo  e=new ElementInfo();
					e.setTitle(SCCJGUID);
					e.setXmlNodeName(SCCJGUID);
					e.setValue(guid);
					elementList.add(e);
				}
			}
		}
		break;
		default:
			break;
		}
	}

}
