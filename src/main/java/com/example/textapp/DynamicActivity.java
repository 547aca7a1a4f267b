/*
 * Builds a data-entry form at runtime from element and option definitions and submits the entered
 * values as XML. With an empty MaterialID, onCreate reads elements and options from the local
 * SQLite database and calls ConstructionView at once; otherwise GetDataThread fetches the form,
 * its elements and its options from the server, and the handler's case 1 calls ConstructionView on
 * the main thread. ConstructionView picks a Create* method from the first "|" part of each
 * element's Type. Cascading controls share DependentKey, spList, detList and the GUID lists, so
 * SpinnerSelectedListener and the TextWatcher can refill their child controls. The submit button
 * runs SerializeData, which reads every view back by its tag, then passes the XML and the handler
 * to SaveSampleDataThread; handler cases 2 and 3 react to save success and failure.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.DropEditTextAdapter;
import com.example.classes.ElementInfo;
import com.example.classes.ElementInfoManager;
import com.example.classes.FormInfo;
import com.example.classes.MyFunction;
import com.example.classes.OptionInfo;
import com.example.classes.SpinnerItem;
import com.example.customControls.DropEditText;
import com.example.database.DataBase;
import com.example.myThread.SaveSampleDataThread;
import com.example.mytools.DateTimePickDialogUtil;
import com.example.mytools.StringUtils;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DynamicActivity extends Activity {    
	
	/**
	 * Context used to build every view; it is set to this activity in onCreate.
	 */
	private Context cotxt;  
	private DataBase db ;
	private SQLiteDatabase dbr; 
    private ScrollView sv ;
    private LinearLayout linearLayout ;
    private Bundle bd ;
    /**
     * Screen size read in onCreate. Every input control is width-40 pixels wide and height/20
     * pixels tall, with a 20-pixel left margin.
     */
    private int width,height;
    /**
     * Defaults to 18 and is changed in onCreate to 15 or 20 depending on the screen width; titles,
     * the checkbox and the submit button use it.
     */
    private int textSize=18;
    private ImageButton img_back;
    private TextView title;
    /**
     * Form elements in display order. In edit mode GetDataById replaces the whole list.
     * SerializeData writes the entered values back into it, and it or onActivityResult may append
     * elements.
     */
    private List<ElementInfo> elementList=new ArrayList<ElementInfo>();
    /**
     * Every option of the form; each option belongs to an element through its ElementGuid.
     */
    private List<OptionInfo> optionList=new ArrayList<OptionInfo>();
    /**
     * Spinners built with a non-zero cascade type; FindSpinner searches them by the part of the
     * tag before "!@#".
     */
    private List<Spinner> spList=new ArrayList<Spinner>();
    /**
     * DropEditTexts with cascade code 2, index-aligned with detListGuids; the watcher pairs
     * detList.get(i) with detListGuids.get(i), so both must always grow together.
     */
    private List<DropEditText> detList=new ArrayList<DropEditText>();
    private List<String> detListGuids=new ArrayList<String>();
    /**
     * EditTexts whose Type names a parent, index-aligned with etListGuids; the watcher writes an
     * option name into each of them when a parent's text changes.
     */
    private List<EditText> etList=new ArrayList<EditText>();
    private List<String> etListGuids=new ArrayList<String>();
    /**
     * Running suffixes appended after "!@#" to the tags of cascading Spinners and DropEditTexts;
     * the two kinds of control are counted separately.
     */
    private int spCount=0;
    private int detCount = 0;
    private List<String> elementGuidList=new ArrayList<String>();
    /**
     * Pairs of {xmlNodeName, value}. A child built with cascade code 2 looks up its parent's value
     * here by name, so a parent must come before its children in elementList. When several pairs
     * have the same name, the lookup keeps the last one.
     */
    private List<String []> DependentKey=new ArrayList<String []>();
    /**
     * Progress dialog used for both the fetch and the submit; handler cases cancel it and
     * onDestroy dismisses it.
     */
    private ProgressDialog mDialog=null;
    /**
     * Holds the form id taken from the intent; in edit mode GetDataById replaces it with the
     * FormInfo that comes from the server.
     */
    private FormInfo forminfo=new FormInfo();
    /**
     * Set by GetElement from the local FormInfo.Ver column and stays "0" if no row exists; the
     * submit uses it only for new records.
     */
    private String currentFormVersion="0";
    /**
     * A non-empty value switches onCreate into edit mode. The submit clears it when copying, so
     * the save is sent without an id.
     */
    private String MaterialID="";
    private String projectId="";
    private String projectName="";
    private String workName="";
    private String address="";
    /**
     * In edit mode the cascade listeners are attached only after the stored value has been
     * selected, and only when that value is found in the list.
     */
    private boolean isEdit=false;
    private boolean isCopyData = false;
    /**
     * Node names of the hidden supplier-id element and of the entry-information element;
     * ConstructionView draws the entry-information element as a button.
     */
    private static final String SCCJGUID="生产厂家标识符";
    private static final String JCXXGUID="进场信息标识符";
    private ElementInfoManager eManager = new ElementInfoManager();
    private AppData ad;
    private final static int REQ_ENTRYMATERIAL = 111;
    private final static int REQ_SUPPLIER = 112;
    private CheckBox cb_sccj;
    /**
     * Node name of the element that stores the state of the manufacturer checkbox.
     */
    public static String SCCJ_QT = "添加生产厂家";
    /**
     * Server configuration value; UtilTool.ContainBuildMatType checks it together with the form id
     * to decide the sample-name hint.
     */
    private String BuildMatSysTypes="";
    private String YhtjText;
    /**
     * Stays false until the first user toggle of the manufacturer checkbox; see
     * bindCheckedChangeListener.
     */
    private boolean clearOnToggle=false;
    /**
     * Control and label of the "要求龄期" element, kept so that a change of "养护条件" can clear the
     * control, lock it or unlock it, and relabel it.
     */
    private DropEditText dpEdtLq;
    private TextView tvLq;
    
    
    /** Called when the activity is first created. */  
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        // Reads the intent extras (projectId, projectName, formId, MaterialID, workName, copy),
        // sizes the text to the screen, and then either builds the form from local data or starts
        // the server fetch.
        super.onCreate(savedInstanceState);  
        // The window feature has to be requested before any setContentView call.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This layout is shown only until the edit-mode branch or ConstructionView calls
        // setContentView again.
        setContentView(R.layout.actionbar);
        Log.i("DynamicActivity", "DynamicActivity->onCreate");
        
 
        //// 动态获取窗体宽高，用于控件创建时计算大小
        Display display = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高 
        width=display.getWidth(); 
        height=display.getHeight();
        
        // A width of 480 gives 15, 720 keeps 18, and 1440 gives 20.
        if(width<=540){
        	textSize=15;
        }else if(width>1280){
        	textSize=20;
        }
        
        cotxt=this;
        
        db = DataBase.getInstance(getApplicationContext());
        // Readable database shared by the query methods; each of them reopens it if it is null.
        dbr = db.getReadableDatabase();  
        
        Intent in = getIntent();
        bd = in.getExtras();
        
        projectId=bd.getString("projectId","");
        projectName=bd.getString("projectName","");
        String formId=bd.getString("formId", "");
    	// Everything from the first "(" on is dropped, so "ABC(2)" becomes "ABC".
    	if (formId.contains("("))
		{
			formId = formId.substring(0, formId.indexOf("("));
		}
        forminfo.setFormId(formId);
        MaterialID=bd.getString("MaterialID","");
        workName=bd.getString("workName","");
        isCopyData = bd.getBoolean("copy",false);
        
        
        ad = (AppData) getApplication();
        address = ad.getAddress();
        BuildMatSysTypes = ad.getServerConfig(true).getMessage("BuildMatSysType");
        
        
        // Edit mode: an empty layout sits behind the progress dialog until the server data
        // arrives.
        if(!"".equals(MaterialID)){
		    isEdit=true;
        	//// 创建控件
	        sv = new ScrollView(cotxt);  
	        linearLayout = new LinearLayout(this);
	        linearLayout.setOrientation(LinearLayout.VERTICAL); 
	        LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
	        linearLayout.setLayoutParams(lp_ele);
	        setContentView(linearLayout);
	        	
        	mDialog=new ProgressDialog(this);
        	mDialog.setTitle("获取数据");
        	mDialog.setMessage("正在连接服务器获取数据，请稍候...");
        	mDialog.show();
        	// The fetch runs off the main thread. In edit mode ConstructionView runs only when the
        	// handler receives message 1.
        	new Thread(new GetDataThread()).start();
	        
        }else{ 
   
        	// GetElement also sets currentFormVersion. The elements and options go to eManager
        	// before ConstructionView runs, because CreateSpinner and SpinnerSelectedListener
        	// query eManager.
        	elementList=GetElement();
        	optionList = GetOptionListByFormId(forminfo.getFormId());
        	eManager.SetElementInfos(elementList, optionList);
        	
	            //// 创建控件
	        try {
	        	// An exception while building, such as a Spinner Type with no numeric second part,
	        	// is shown as a toast and leaves the placeholder layout in place.
	        	ConstructionView();
            } catch (Exception e1) {
	            Toast.makeText(getApplicationContext(), e1.getMessage(), Toast.LENGTH_SHORT).show();
            }   
    		
    		
        }
        
    }  	
	
	
	/**
	 * Linear search that returns the first element whose XmlNodeName equals the given name, or
	 * null when none does.
	 */
	private ElementInfo FindByXmlNodeName(List<ElementInfo> dataList,
	        String xmlNodeName) {
		ElementInfo r = null;
		for (ElementInfo e : dataList)
		{
			if (e.getXmlNodeName().equals(xmlNodeName))
			{
				r = e;
				break;
			}
		}

		return r;
	}





	/**
	 * Scans the optionList field in order and returns the options whose ElementGuid equals
	 * dataGuid; the result is empty when nothing matches.
	 */
	private List<OptionInfo> FindByDataGuid(List<OptionInfo> dataList, String dataGuid) {
		List<OptionInfo> resultList = new ArrayList<OptionInfo>();
		for (OptionInfo oi : optionList)
		{
			if (oi.getElementGuid().equals(dataGuid))
			{
				resultList.add(oi);
			}
		}

		return resultList;
	}

 
 
	
 
    /**
     * Builds the whole form: the collapsible tip panel, then a title and a control for each typed
     * element, then the submit button, all inside the scroll view, with an action bar inflated
     * above it. In edit mode it runs once the data has arrived.
     */
    private void ConstructionView() {
        //// 创建控件
    	  sv = new ScrollView(cotxt);  
          linearLayout = new LinearLayout(this);
          linearLayout.setOrientation(LinearLayout.VERTICAL); 
          LinearLayout.LayoutParams lp_ele = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
          linearLayout.setLayoutParams(lp_ele);
          
          CreateWXTS(linearLayout);
          
	      // With no elements, the scroll view gets no child and no submit button is created, so
	      // only the action bar shows.
	      if (elementList.size() > 0)
			{
	    	  // The element for the checkbox state is looked up once, before the loop, because its
	    	  // value decides the manufacturer checkbox's starting state.
	    	  ElementInfo data_sccj_qt = FindByXmlNodeName(elementList, SCCJ_QT);
	    	  
				for (int i = 0; i < elementList.size(); i++)
				{
					ElementInfo data = elementList.get(i);
					// Elements without a Type are never drawn; the supplier-id element that
					// onActivityResult adds is one of them.
					if (StringUtils.isNullOrEmpty(data.getType())) {
						continue;
					}

					// Type examples: "Spinner|1" gives a Spinner with cascade type 1;
					// "SpinnerText|2|P|V" gives a drop-down edit that depends on element P and
					// locks input when P's value is V. Spinner and SpinnerText need a numeric
					// second part, or parseInt throws.
					String[] type = data.getType().split("\\|");
					int cascadeType = 0;
					String cascadeElementName = "";
					String prohibitOptValue = "";

					String elementType = type[0];
					if ("Spinner".equals(elementType))
					{
						cascadeType = Integer.parseInt(type[1]);
						if (type.length == 3)
						{
							cascadeElementName = type[2];
						}

						// Parent spinners are registered with eManager so that their selections
						// can drive their children.
						if (cascadeType == 1)
						{
							eManager.AddElementInfo(data);
						}
					}
					else if ("SpinnerText".equals(elementType))
					{
						cascadeType = Integer.parseInt(type[1]);
						if (type.length >= 3)
						{
							cascadeElementName = type[2];
						}

						if (type.length >= 4)
						{
							prohibitOptValue = type[3];
						}

					}
					// 处理表里直接引用的字段，格式：p1|p2
					else if ("EditText".equals(elementType))
					{
						// "EditText|P" names the element P whose option text this field takes; any
						// other number of parts gives no parent.
						if (type.length == 2)
						{
							cascadeElementName = type[1];
						}
					}

					// The node name is checked before the type, so this element always becomes a
					// button, whatever its Type.
					if (JCXXGUID.equals(data.getXmlNodeName()))
					{
						// / 创建从资料库选择进场材料的按钮
						Button btn = CreateButton(data);
						linearLayout.addView(btn);
					}
					// 处理表里直接引用的字段，格式：p1|p2
					else if ("EditText".equals(elementType))
					{
						// /生产厂家特殊处理
						if (StringUtils.stringsEqual(data.getXmlNodeName(), "生产厂家"))
						{
							// The manufacturer gets a title row with a checkbox. The checkbox is
							// set before its listener is bound, so this setChecked call triggers
							// nothing, and bindCheckedChangeListener applies the state itself.
							cb_sccj = CreateTitleForSCDW(linearLayout, data);
							EditText et=CreateEditText(data,cascadeElementName);
							linearLayout.addView(et);

							boolean isChecked = false;
							if (data_sccj_qt != null)
							{
								isChecked = UtilTool.IsCheckedSccj(data_sccj_qt.getValue());
							}
							cb_sccj.setChecked(isChecked);
							bindCheckedChangeListener(cb_sccj,et, isChecked);
						}
						else
						{
							CreateTitle(linearLayout, data);
							EditText et=CreateEditText(data,cascadeElementName);
							linearLayout.addView(et);
							
							if (StringUtils.stringsEqual(data.getXmlNodeName(), "样品名称"))
							{
								// The sample-name field gets a hint only when the server
								// configuration lists this form id.
								if (UtilTool.ContainBuildMatType(BuildMatSysTypes, forminfo.getFormId()))
								{
									et.setHint(getResources().getString(R.string.hintMatType));
								}
							}
						}

					}
					else if ("Spinner".equals(elementType))
					{
						CreateTitle(linearLayout, data);
						Spinner sp = CreateSpinner(data, cascadeType,cascadeElementName);
						linearLayout.addView(sp);
					}
					else if ("SpinnerText".equals(elementType))
					{
						// tvLq has to be set before CreateDropEditText runs, because in edit mode
						// that method relabels it.
						TextView tvTitle = CreateTitle(linearLayout, data);
						if (data.getXmlNodeName().equals("要求龄期"))
						{
							tvLq=tvTitle;
						}
						DropEditText sp = CreateDropEditText(data,cascadeType,cascadeElementName,prohibitOptValue);
						if (data.getXmlNodeName().equals("要求龄期"))
						{
							dpEdtLq = sp;
						}
						linearLayout.addView(sp);
					}
					else if ("Number".equals(elementType))
					{
						CreateTitle(linearLayout, data);
						EditText et=CreateNumber(data);
						linearLayout.addView(et);
					}
					else if ("NumberDecimal".equals(elementType)) {
						CreateTitle(linearLayout, data);
						EditText et = CreateNumberDecimal(data);
						linearLayout.addView(et);
					}
					else if ("Switch".equals(elementType))
					{
						CreateTitle(linearLayout, data);
						Switch sw=CreateSwitch(data);
						linearLayout.addView(sw);
					}
					else if ("DateTime".equals(elementType))
					{
						CreateTitle(linearLayout, data);
						EditText et = CreateDateTime(data);
						linearLayout.addView(et);
					}
					else if ("DateTimeBox".equals(elementType))
					{
						CreateTitle(linearLayout, data);
						EditText et = CreateDateTimeBox(data);
						linearLayout.addView(et);
					}
				}

				//// 创建提交按钮
				Button btcommit = CreateSubmit();
				linearLayout.addView(btcommit);
				
				sv.addView(linearLayout);
			}
	      
          // A second copy of the action-bar layout goes on top at 100 pixels high, and the scroll
          // view sits below it.
          LayoutInflater inflater = LayoutInflater.from(cotxt);
	      View actionbar=inflater.inflate(R.layout.actionbar, null);
	      LinearLayout elements=new LinearLayout(this);
	      elements.setOrientation(LinearLayout.VERTICAL);
	      elements.addView(sv);
	      ViewGroup vg=elements;
	      LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,100);
	      vg.addView(actionbar, 0, actionbarlp);
	      setContentView(vg);
	      title=(TextView)findViewById(R.id.tabtitle);
	      // Long form ids are shortened: a 12-character id shows its first 9 characters plus "…",
	      // while an id of exactly 10 characters shows in full.
	      title.setText(forminfo.getFormId().length() > 10 ?
	    		  forminfo.getFormId().substring(0,9)+"…" : forminfo.getFormId());
	      
	      img_back=(ImageButton)findViewById(R.id.img_tabback);
	      img_back.setOnClickListener(new ImageButton.OnClickListener(){
	      	
	          @Override
	          public void onClick(View v) {   	        	
	          	finish();        	
	          }
	      });
	     
		}

	/**
	 * A non-empty parent name registers the field in etList and etListGuids at the same index, so
	 * the watcher can fill it. Its tag is the plain node name, which SerializeData and
	 * onActivityResult use to find it; with duplicate names they get the first view.
	 */
	private EditText CreateEditText(ElementInfo data,String fatherSpinner) {
		EditText et = new EditText(cotxt);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width - 40, height / 20);
		lp_element.leftMargin = 20;
		et.setLayoutParams(lp_element);

		if (fatherSpinner != "")
		{
			etList.add(et);
			etListGuids.add(data.getGuid());
		}

		return et;
	}

	/**
	 * Switches the manufacturer field between two modes. When isFocusable is false, the field
	 * cannot be typed in and a touch-down opens SupplierListActivity, whose result comes back as
	 * REQ_SUPPLIER. When it is true, the field is editable again and the picker listener is
	 * removed. isClear blanks the text first.
	 */
	private void goSupplierListActivity(final EditText et, boolean isFocusable, boolean isClear) {
		if (isClear)
		{
			et.setText("");
		}
		if (!isFocusable)
		{
			et.setFocusable(false);
			et.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Bundle b = new Bundle();
						b.putString(SupplierListActivity.PROJECTGUID, projectId);
						b.putString(SupplierListActivity.SAMPLETYPE, forminfo.getFormId());
						Intent intent = new Intent();
						intent.setClass(getApplicationContext(), SupplierListActivity.class);
						intent.putExtras(b);
						startActivityForResult(intent, REQ_SUPPLIER);
					}
					// Returning false lets the touch go on to the view's own handling.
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
	 * Full-width blue button that opens EntryMaterialListActivity for this project and form;
	 * onActivityResult handles the pick under REQ_ENTRYMATERIAL.
	 */
	private Button CreateButton(ElementInfo data)
	{
		Button btn = new Button(cotxt);
		btn.setText(data.getTitle());
		btn.setBackgroundColor(Color.parseColor("#3399cc"));
		btn.setTextColor(Color.WHITE);
		btn.setTag(data.getXmlNodeName());

		LayoutParams lp_element = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp_element.leftMargin = 20;
		lp_element.rightMargin = 20;
		btn.setLayoutParams(lp_element);

		btn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Bundle b = new Bundle();
				b.putString(EntryMaterialListActivity.PROJECTGUID, projectId);
				b.putString(EntryMaterialListActivity.SAMPLETYPE, forminfo.getFormId());
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), EntryMaterialListActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, REQ_ENTRYMATERIAL);
			}
		});

		return btn;
	}
	
	/**
	 * Cascade type 0 lists every option of the element. Type 1 lists them all as well, but the
	 * spinner acts as a parent. Type 2 keeps only the options whose ForeignKey equals the parent's
	 * value found in DependentKey under fatherSpinner.
	 */
	private Spinner CreateSpinner(final ElementInfo data,int cascadeType,final String fatherSpinner)
	{		
		final Spinner sp = new Spinner(cotxt);
		String tag = data.getXmlNodeName().trim();
		sp.setTag(tag);
		// The element's tag mirrors the view's tag, because SerializeData finds the view through
		// data.getTag().
		data.setTag(tag);
		
		boolean iscascade = false;
		if(cascadeType==0){ 
			iscascade=false;
		}else{
			iscascade=true;
		}
		
		// Resolved on the first option. If DependentKey has no pair for the parent, it stays empty
		// and only options with an empty ForeignKey are kept. Example: pairs {"P","X"} and then
		// {"P","Y"} give "Y".
		String fatherValue="";
		
		List<OptionInfo> dataList = FindByDataGuid(optionList, data.getGuid());
		final List<SpinnerItem> list = new ArrayList<SpinnerItem>();
		for (OptionInfo oi : dataList)
		{
			SpinnerItem spi = null;
			switch (cascadeType)
			{
				case 1:// 级联
					spi = new SpinnerItem(oi.getGuid(), oi.getForeignKey(), oi.getName());
					list.add(spi);
					break;
				case 2:// 被级联
					if("".equals(fatherValue))
					{
						for(String[] item :DependentKey)
						{
							if(fatherSpinner.equals(item[0]))
							{
								fatherValue=item[1];
							}
						}
					}
					if (fatherValue.equals(oi.getForeignKey()))
					{
					
						spi = new SpinnerItem(oi.getGuid(), oi.getForeignKey(), oi.getName());
						list.add(spi);
					}
					break;
				case 0:
					
				default:
					spi = new SpinnerItem(oi.getGuid(), oi.getForeignKey(), oi.getName());
					list.add(spi);
					
					break;
			}
		}
		
		// When no option matched, the items are built from the options that eManager hands to the
		// callback for this GUID and the key "Default".
		if (list.size() == 0)
		{
			eManager.lookOptionInfos(data.getGuid(), "Default",
			        new ElementInfoManager.IErgodicOptionHandle()
			        {
				        @Override
				        public void Handle(OptionInfo data)
				        {
					        SpinnerItem spi = new SpinnerItem(data.getGuid(), data.getForeignKey(), data.getName());
					        list.add(spi);
				        }
			        });
		}
		
		// A blank item makes sure the adapter is never empty; list.get(0) below depends on it.
		if (list.size() == 0)
		{
			SpinnerItem spi = new SpinnerItem("", "", "");
			list.add(spi);
		}
		
		if (iscascade)
		{					
			// Cascade controls are tagged "name!@#n". FindSpinner, FindDropEditText and
			// SpinnerSelectedListener split the tag on "!@#". SerializeData finds the view
			// through data.getTag(), so the view tag and the element tag must stay identical.
			sp.setTag(data.getXmlNodeName() + "!@#" + spCount);
			data.setTag(data.getXmlNodeName() + "!@#" + spCount);
			this.elementGuidList.add(data.getGuid());
			spCount++;
			spList.add(sp);
			// In new mode the listener is attached right away; in edit mode it is attached only
			// after the stored value is selected further down.
			if(!this.isEdit)
			{
				sp.setOnItemSelectedListener(new SpinnerSelectedListener());
			}
			ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this,android.R.layout.simple_spinner_dropdown_item, list);
			sp.setAdapter(adapter);

			// The first item is recorded as this parent's value so children built later can filter
			// on it. In edit mode a second pair for the stored value may be added, and since the
			// lookup keeps the last match, children follow the stored value.
			String key = data.getXmlNodeName();
			String value=list.get(0).toString();
			String [] curkey={key,value};
			DependentKey.add(curkey);
		}
		else
		{
			ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(this,android.R.layout.simple_spinner_dropdown_item, list);
			sp.setAdapter(adapter);
		}
		
		// Restores the stored value by matching it against each item's text. If nothing matches,
		// the selection stays at the first item, no pair is added and, in edit mode, no listener
		// is attached.
		if(isEdit)
		{
			if (null != data.getValue())
			{
				int count = list.size();
				for (int k = 0; k < count; k++)
				{
					if (data.getValue().equals(list.get(k).toString()))
					{
						sp.setSelection(k, true);
						String [] curkey={data.getXmlNodeName(),list.get(k).toString()};
						DependentKey.add(curkey);
						if(iscascade)
						{
							sp.setOnItemSelectedListener(new SpinnerSelectedListener());
						}
						break;
					}
				}
			}else 
			{
				// A null stored value records the pair {"Default","Default"}, which a child picks
				// up only if its parent name is "Default".
				String [] curkey={"Default","Default"};
				DependentKey.add(curkey);
				
			}
			
		}
		LayoutParams lp_element = new LayoutParams(width-40,height/20);
		lp_element.leftMargin=20;
		sp.setLayoutParams(lp_element);
		return sp;
	}
	
	////下拉类型*
	private DropEditText CreateDropEditText(final ElementInfo data,int cascadecode,String fatherSpinner,String prohibitOptValue)
	{
		// Drop-down edit counterpart of CreateSpinner that lists option names as strings. Children
		// (code 2) go into detList, and parents (code 1) get the shared watcher, so typing or
		// picking a value refills every child. In edit mode the stored text is set even when it is
		// not one of the options.
		DropEditText sp = new DropEditText(cotxt);		
		sp.setTag(data.getXmlNodeName().trim());
		data.setTag(data.getXmlNodeName().trim());
		
		List<String> list = new ArrayList<String>();
		
		List<SpinnerItem> SpinnerItemlist=new ArrayList<SpinnerItem>();
		boolean iscascade=false;
		if(cascadecode==0){ 
			iscascade=false;
		}else{
			iscascade=true;
		}
		
		String fatherValue="";
		// The GUID is added here and the view at the detList call below, within the same call,
		// which keeps the two lists index-aligned for the watcher.
		if(cascadecode==2){
			detListGuids.add(data.getGuid());
		}
		for (OptionInfo oi:optionList)
		{
			if(oi.getElementGuid().equals(data.getGuid()))
			{
				switch(cascadecode)
				{
					case 1:// 级联
						SpinnerItem siItem = new SpinnerItem(oi.getGuid(),oi.getForeignKey(),oi.getName());
						SpinnerItemlist.add(siItem);
						String spi = oi.getName();
						list.add(spi);
						break;
					case 2:// 被级联
						if("".equals(fatherValue) || fatherValue==null)
						{
							for(String[] item 	:DependentKey)
							{
								if(fatherSpinner.equals(item[0]))
								{
									fatherValue=item[1];
								}
							}
						}
						
						if(fatherValue.equals(oi.getForeignKey())){
							SpinnerItem siImtem1 = new SpinnerItem(oi.getGuid(),oi.getForeignKey(),oi.getName());
							SpinnerItemlist.add(siImtem1);
							
							String spi1=oi.getName();
							list.add(spi1); 
						}
						// A "要求龄期" child whose parent value equals the fourth Type part is locked
						// at build time. The check runs only inside the option loop, so an element
						// without options stays editable.
						if(data.getXmlNodeName().equals("要求龄期") && fatherValue.equals(prohibitOptValue))
						{
							sp.prohibitInput();
						}
						
						break;
					case 0:
					default:
						SpinnerItem siImtem2 = new SpinnerItem(oi.getGuid(),oi.getForeignKey(),oi.getName());
						SpinnerItemlist.add(siImtem2);
						String spi2 = oi.getName();
						list.add(spi2);
						break;
				}
			}
		}
		
		// Falls back to the element's options whose ForeignKey is "Default";
		// GetDefaultOptionByGuid returns an empty list rather than null when there are none.
		if(list.size()==0)//下拉项有默认值Default
		{
			SpinnerItemlist= GetDefaultOptionByGuid(data.getGuid());
			if(SpinnerItemlist!=null){
				for(SpinnerItem item :SpinnerItemlist ){
					list.add(item.getValue());
				}
			}
		}
		
		if(iscascade)
		{					
			sp.setTag(data.getXmlNodeName()+"!@#"+detCount);
			data.setTag(data.getXmlNodeName()+"!@#"+detCount);
			this.elementGuidList.add(data.getGuid());
			detCount++;

			if(cascadecode==2){
				detList.add(sp);  
			}
			
			// In new mode only parents listen for changes; in edit mode the watcher is added only
			// once the stored value is found in the list.
			if(!this.isEdit&&cascadecode==1)
			{
				sp.AddTextChangedListener(watcher);
			}
			
			DropEditTextAdapter adapter=new DropEditTextAdapter(cotxt,list);
			sp.setAdapter(adapter);
			
				
		}
		else
		{
			DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt,list);
			sp.setAdapter(adapter);
		}

		if (isEdit)
		{
			if (null != data.getValue())
			{
				sp.SetDefaultValue(data.getValue());
				// tvLq is assigned just before this control is built in ConstructionView, so the
				// label follows the restored value. The text "≥600℃·天，≥14天" gets the plain label.
				if (data.getXmlNodeName().equals("要求龄期") && tvLq != null)
				{
					if (sp.getText().equals("≥600℃·天，≥14天"))
					{
						tvLq.setText("要求龄期");
					}
					else
					{
						tvLq.setText("要求龄期（天.℃）");
					}
				}
				
				
				// When the stored text is one of the options, its position is selected and
				// recorded in DependentKey for children built later.
				int count = list.size();
				for(int k=0;k<count;k++)
				{
					if(data.getValue().equals(list.get(k).toString()))
					{
						sp.setSelection(k);
						String [] curkey={data.getXmlNodeName(),list.get(k).toString()};
						DependentKey.add(curkey);
						if(iscascade&&cascadecode==1){
							sp.AddTextChangedListener(watcher);
						}
						break;
					}
				}
			}else{
				
				String [] curkey={"Default","Default"};
				DependentKey.add(curkey);
			}
		}
		
		
		LayoutParams lp_element = new LayoutParams(width-40,height/20);
		lp_element.leftMargin=20;
		sp.setLayoutParams(lp_element);
		return sp;
	}
	
//数字类型*
	private EditText CreateNumber(ElementInfo data) {
		// Integer-only field that starts with the stored value; SerializeData reads it back as
		// text.
		final EditText et = new EditText(cotxt);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setPadding(1, 0, 0, 0);
		et.setText(data.getValue());
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40,height/20);
		lp_element.leftMargin=20;
		et.setLayoutParams(lp_element);
		return et;

	}
	

	//小数类型*
		private EditText CreateNumberDecimal(ElementInfo data) {
			// Same as CreateNumber, but the keyboard also allows a decimal point.
			final EditText et = new EditText(cotxt);
			et.setTag(data.getXmlNodeName());
			et.setBackgroundResource(R.drawable.edittextstyle);
			et.setPadding(1, 0, 0, 0);
			et.setText(data.getValue());
			et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40,height/20);
			lp_element.leftMargin=20;
			et.setLayoutParams(lp_element);
			return et;

		}
	
 
	
	//开关*
	private Switch CreateSwitch(ElementInfo data) {
		// Checked when the stored value is "是"; SerializeData writes "是" or "否" back.
		Switch sw = new Switch(cotxt);
		sw.setTextOff("否");
		sw.setTextOn("是");
		sw.setTag(data.getXmlNodeName());
		sw.setChecked("是".equals(data.getValue()));
		
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40,height/20);
		lp_element.gravity=Gravity.CENTER_HORIZONTAL;
		lp_element.leftMargin=20;
		sw.setLayoutParams(lp_element);
		
		return sw;

	}
	
	  
	//选择日期*
	private EditText CreateDateTime(ElementInfo data) {
		// A touch-down opens a DatePicker dialog set to today rather than to the field's current
		// text, and the confirm button writes the date as year-MM-dd. Example: month index 2 and
		// day 7 give "-03-07". Returning true consumes every touch, so the keyboard does not take
		// over.
		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(cotxt);
					View view = View.inflate(cotxt, R.layout.datetime, null);
					final DatePicker datePicker = (DatePicker) view
					        .findViewById(R.id.date_picker);
					builder.setView(view);

					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(System.currentTimeMillis());
					datePicker.init(cal.get(Calendar.YEAR),
					        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					        null);
					
					// The input type is set to none for the forwarded touch, so the field takes
					// focus without opening the soft keyboard, and then it is restored.
					int inType = et.getInputType(); 
					et.setInputType(InputType.TYPE_NULL);  //设置禁止弹出键盘
					et.onTouchEvent(event);
					et.setInputType(inType); 
					et.setSelection(et.getText().toString().length());

					builder.setTitle("选取日期");
					builder.setPositiveButton("确  定",
					        new DialogInterface.OnClickListener()
					        {
						        @Override
						        public void onClick(DialogInterface dialog, int which)
						        {
							        StringBuffer sb = new StringBuffer();
							        sb.append(String.format("%d-%02d-%02d",
							                datePicker.getYear(),
							                datePicker.getMonth() + 1,// 得到月，月份从0开始
							                datePicker.getDayOfMonth()));
							        et.setText(sb);
							        et.requestFocus();
							        dialog.cancel();
							        if(dialog!=null)
							        {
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
		
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40,height/20);
		lp_element.leftMargin=20;
		et.setLayoutParams(lp_element);
		
		return et;

	}
	
	
	
	
	//*拾取日期控件
	private EditText CreateDateTimeBox(ElementInfo data) {
		// A touch-down hands the field and its current text to DateTimePickDialogUtil; every touch
		// is consumed.
		final EditText et = new EditText(cotxt);
		et.setText(data.getValue());
		et.setPadding(1, 0, 0, 0);
		et.setTag(data.getXmlNodeName());
		et.setBackgroundResource(R.drawable.edittextstyle);
		et.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(DynamicActivity.this,et.getText().toString());
					dateTimePicKDialog.dateTimePicKDialog(et);
				}
				return true;
			}
		});
		
		LinearLayout.LayoutParams lp_element = new LinearLayout.LayoutParams(width-40,height/20);
		lp_element.leftMargin=20;
		et.setLayoutParams(lp_element);
		
		return et;

	}
	
	
	
	/**
	 * Builds the centered submit button. A click checks the count, serializes the form and, if
	 * that succeeds, starts SaveSampleDataThread with the handler.
	 */
	private Button CreateSubmit() {
		Button btcommit = new Button(cotxt);
		LinearLayout.LayoutParams lp_commit = new LinearLayout.LayoutParams(width/3,height/17);
		lp_commit.gravity=Gravity.CENTER_HORIZONTAL;
		lp_commit.topMargin=60;
		lp_commit.bottomMargin=45;
		btcommit.setLayoutParams(lp_commit);
		btcommit.setBackgroundResource(R.drawable.commitstyle);
		btcommit.setText("提交");
		btcommit.setTextSize(textSize);
		btcommit.setTextColor(getResources().getColor(R.color.white));
		btcommit.setOnClickListener(new Button.OnClickListener(){  
        	@Override  
	        public void onClick(View v) {   
	        	
        		// getNumber reads the Spinner tagged "数量" and returns 1 when it is missing or not
        		// a number, so only an actual value below 1, such as "0", blocks the submit.
        		if(getNumber()<1)
        		{
        			Toast.makeText(getApplicationContext(), "监管码数量不能少于1个!", Toast.LENGTH_SHORT).show();
        		}
        		else
        		{
        			String xmlData = SerializeData();
        			// SerializeData returns either the XML, which starts with "<样品>", or the
        			// title of the first required field left empty. The prefix is the only thing
        			// that tells the two apart.
        			if (xmlData.startsWith("<样品>"))
        			{
        				mDialog = new ProgressDialog(DynamicActivity.this);
        				mDialog.setTitle("保存");
        				mDialog.setMessage("正在提交数据，请稍候...");
        				mDialog.show();

        				if (isCopyData)
        				{
        					MaterialID = "";
        				}
        				
        				// New records take the local form version; an edit keeps the version from
        				// the server's FormInfo.
        				if (!isEdit) {
        					forminfo.setVer(currentFormVersion);
						}
        				new Thread(new SaveSampleDataThread(address, ad.getLoginUser().getCode(), projectId, MaterialID, forminfo.getFormId(),
        						forminfo.getVer(), xmlData, handler)).start();
        			}
        			else
        			{
        				// SerializeData returned the title of the first empty required field, and
        				// it is shown with the suffix.
        				Toast.makeText(getApplicationContext(), xmlData + "不能为空！", Toast.LENGTH_SHORT).show();
        			}

	            }
        	}
        });
		return btcommit;
	}
	
	
	/**
	 * The label is added to the layout at once, so it appears above the control the caller adds
	 * next. It is returned so ConstructionView can keep the "要求龄期" label.
	 */
	private TextView CreateTitle(LinearLayout layout,ElementInfo data)
	{		
		TextView title = new TextView(cotxt);
		title.setText(data.getTitle());
		title.setTextSize(textSize);
		
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp_title.topMargin=20;
		lp_title.leftMargin=20;
		title.setLayoutParams(lp_title);
		layout.addView(title);
		return title;
	}
	
	/**
	 * Tip panel whose text starts collapsed at 80 pixels; tapping the title expands or collapses
	 * it.
	 */
	private void CreateWXTS(LinearLayout layout){
		LinearLayout playout = new LinearLayout(cotxt);
		playout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		playout.setLayoutParams(lp_params);
			
		final TextView title = new TextView(cotxt);
		title.setText("温馨提示▼");
		title.setTextSize(20f);
		title.setTag("1");
		LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		title.setGravity(Gravity.CENTER);
		title.setLayoutParams(lp_title);
		playout.addView(title);
		
		
		final TextView content = new TextView(cotxt);
		content.setText(getResources().getText(R.string.wxts));
		content.setTextSize(14f);
		LinearLayout.LayoutParams lp_content = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,80);
		content.setLayoutParams(lp_content);
		playout.addView(content);
		
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LinearLayout.LayoutParams p=(LinearLayout.LayoutParams)content.getLayoutParams();
				// Tag "1" means collapsed at 80 px. A click switches to MATCH_PARENT and tag
				// "0", and the next click switches back.
				if(title.getTag().toString().equals("1")){
					p.height=LayoutParams.MATCH_PARENT;
					title.setTag("0");
					title.setText("温馨提示▲");
				}else{
					 p.height=80;
					 title.setTag("1");
					 title.setText("温馨提示▼");
				}
				content.setLayoutParams(p);
			}
		});
 		layout.addView(playout);
	}
	
	/**
	 * Title on the left and a checkbox on the right in one row; the returned checkbox becomes
	 * cb_sccj, and SerializeData stores its state.
	 */
	private CheckBox CreateTitleForSCDW(LinearLayout layout, ElementInfo data)
	{
		RelativeLayout ll_scdw = new RelativeLayout(cotxt);

		TextView title = new TextView(cotxt);
		title.setText(data.getTitle());
		title.setTextSize(textSize);

		RelativeLayout.LayoutParams lp_title = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp_title.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp_title.addRule(RelativeLayout.CENTER_VERTICAL);
		lp_title.leftMargin = 20;
		title.setLayoutParams(lp_title);
		ll_scdw.addView(title);

		CheckBox cb = new CheckBox(cotxt);
		cb.setText("增加");
		cb.setTextSize(textSize);
		RelativeLayout.LayoutParams cbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		cbParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cbParams.addRule(RelativeLayout.CENTER_VERTICAL);
		cbParams.rightMargin = 20;
		cb.setLayoutParams(cbParams);
		ll_scdw.addView(cb);

		layout.addView(ll_scdw);

		return cb;
	}


	/**
	 * The initial call never clears the text. The first user toggle keeps it too, because clearOnToggle
	 * is still false; every later toggle clears it.
	 */
	private void bindCheckedChangeListener(CheckBox cb, final EditText et, boolean defChecked)
	{

		// isChecked serves as isFocusable: checked lets the user type a manufacturer, unchecked
		// makes a touch open the supplier list.
		cb.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				goSupplierListActivity(et, isChecked, clearOnToggle);
				clearOnToggle = true;
			}
		});

		// setChecked ran before this listener existed, so the starting state is applied directly
		// here, without clearing the text.
		goSupplierListActivity(et, defChecked, false);
	}
	
	
	/**
	 * Parsing errors and a missing "数量" view are both caught, and the default of 1 is returned.
	 */
	private int getNumber(){
		int num=1;
		try{
			num=Integer.parseInt(((Spinner)sv.findViewWithTag("数量")).getSelectedItem().toString().trim());
		}catch(Exception e){
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * Loads the options of the form's Spinner*, SpinnerText* and EditText* elements; "Spinner%"
	 * matches both Spinner kinds. OptionName becomes the option's name. An empty result gives an
	 * empty list.
	 */
	private List<OptionInfo> GetOptionListByFormId(String formId)
	{
		List<OptionInfo> list = new ArrayList<OptionInfo>();
		String sql = "select * from OptionInfo where ElementGuid in (select Guid from ElementInfo where ( Type like 'Spinner%' or Type like 'EditText%' ) and FormGuid in (select Guid from FormInfo where FormId =?))";
		if (null == dbr)
		{
			dbr = db.getReadableDatabase();
		}

		Cursor c = dbr.rawQuery(sql, new String[] { formId });
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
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
	 * Walks elementList, reads each typed element's view by tag and stores the trimmed text as the
	 * element's value. It returns the title of the first required field left empty, or otherwise
	 * the XML from ElementInfo.getXMLText. Values stored before an early return stay in the
	 * elements.
	 */
	private String SerializeData()
	{
		boolean existSccj = false;
		for (int i = 0; i < elementList.size(); i++)
		{
			ElementInfo data = elementList.get(i);
			
			// The checkbox state is stored before the Type check, because this element may have no
			// Type.
			if (StringUtils.equalsIgnoreCase(data.getXmlNodeName(), SCCJ_QT))
			{
				existSccj = true;
				data.setValue(UtilTool.getSccjIsChecked(cb_sccj.isChecked()));
			}
			if (StringUtils.isNullOrEmpty(data.getType())) {
				continue;
			}

			String value = "";
			// contains() lets any "EditText|..." or "Spinner|..." type match. The DateTime,
			// Switch, Number, NumberDecimal and DateTimeBox branches compare the whole Type, so
			// one of those types with a suffix is skipped.
			if (data.getType().contains("EditText"))
			{
				value = ((EditText) sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
				if (StringUtils.isNullOrEmpty(value))
				{
					// An empty Splitchar makes the field required; otherwise IsRequired decides
					// from the rule it holds.
					String requiredInfo = data.getSplitchar();
					if (requiredInfo.length() <= 0)
					{
						return data.getTitle();
					}
					if (IsRequired(requiredInfo))
					{
						return data.getTitle();
					}
					else
					{
						data.setValue(value);
					}
				}
				else
				{
					data.setValue(value);
				}
				
			}
			else if (data.getType().contains("Spinner"))
			{
				if(data.getType().contains("SpinnerText"))
				{
					// Spinner-type views are found through data.getTag(), because cascading ones
					// carry the "!@#n" suffix in their tag.
					value = ((DropEditText)sv.findViewWithTag(data.getTag().trim())).getText().trim();
				}
				else
				{
					value = ((Spinner)sv.findViewWithTag(data.getTag().trim())).getSelectedItem().toString().trim();
				}
				if ("".equals(value))
				{
					String requiredInfo = data.getSplitchar();
					if (requiredInfo.length() <= 0)
					{
						return data.getTitle();
					}
					if (IsRequired(requiredInfo))
					{
						return data.getTitle();
					}
					else
					{
						data.setValue(value);
					}
				}
				else
				{
					data.setValue(value);
				}
			}
			else if ("DateTime".equals(data.getType()))
			{
				value = ((EditText) sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
				// DateTime and DateTimeBox fields are always required.
				if ("".equals(value))
				{
					return data.getTitle();
				}
				data.setValue(value);
			}
			else if ("Switch".equals(data.getType()))
			{
				Switch sw = (Switch) sv.findViewWithTag(data.getXmlNodeName());
				if (sw.isChecked())
				{
					value = "是";
				}
				else
				{
					value = "否";
				}
				data.setValue(value);
			}
			else if ("Number".equals(data.getType()))
			{
				value = ((EditText) sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
				if ("".equals(value))
				{
					String requiredInfo = data.getSplitchar();
					if (requiredInfo.length() <= 0)
					{
						return data.getTitle();
					}
					if (IsRequired(requiredInfo))
					{
						return data.getTitle();
					}
					else
					{
						data.setValue(value);
					}
				}
				else
				{
					data.setValue(value);
				}
			}
			else if ("NumberDecimal".equals(data.getType()))
			{
				value = ((EditText) sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
				if ("".equals(value))
				{
					String requiredInfo = data.getSplitchar();
					if (requiredInfo.length() <= 0)
					{
						return data.getTitle();
					}
					if (IsRequired(requiredInfo))
					{
						return data.getTitle();
					}
					else
					{
						data.setValue(value);
					}
				}
				else
				{
					data.setValue(value);
				}
			}
			else if ("DateTimeBox".equals(data.getType()))
			{
				value = ((EditText) sv.findViewWithTag(data.getXmlNodeName())).getText().toString().trim();
				if ("".equals(value))
				{
					return data.getTitle();
				}
				else
				{
					data.setValue(value);
				}
			}
		}

		// When the form has no element for the checkbox but a manufacturer checkbox exists, one is
		// appended. Later submits then find it in the loop and do not append it again.
		if (!existSccj && cb_sccj != null)
		{
			ElementInfo data = new ElementInfo();
			data.setXmlNodeName(SCCJ_QT);
			data.setType("CheckBox");
			data.setValue(UtilTool.getSccjIsChecked(cb_sccj.isChecked()));
			elementList.add(data);
		}
		return ElementInfo.getXMLText(elementList);
	}
	
	//必填判断
	private boolean IsRequired(String tag)
	{
		// A four-part rule "Kind|Tag|Value|NotRequired" makes the field optional only while the
		// control tagged Tag currently shows Value. Example: "Spinner|P|A|NotRequired" makes it
		// optional while Spinner P shows A. Any other rule is optional only when it is exactly
		// "NotRequired".
		Log.i("IsRequired", tag);
		String[] requiredArr = tag.split("\\|");
		if (requiredArr.length == 4)//有判断的
		{
			if (requiredArr[0].contains("Spinner"))
			{
				if (requiredArr[0].contains("SpinnerText"))
				{
					if (requiredArr[2].equals(((DropEditText) sv.findViewWithTag(requiredArr[1])).getText()) && "NotRequired".equals(requiredArr[3]))
					{
						return false;
					}
				}
				else
				{
					// A missing Spinner, or a failed cast, is caught here, and the field stays
					// required.
					try
					{
						Log.i("Spinner", requiredArr[1]);
						Object obj = ((Spinner) sv.findViewWithTag(requiredArr[1])).getSelectedItem();
						if (obj != null && requiredArr[2].equals(obj.toString()) && "NotRequired".equals(requiredArr[3]))
						{
							return false;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}

			}
			else
			{
				if (requiredArr[2].equals(((EditText) sv.findViewWithTag(requiredArr[1])).getText().toString()) && "NotRequired".equals(requiredArr[3]))
				{
					return false;
				}
			}
		}
		else
		{
			if ("NotRequired".equals(tag))
			{
				return false;
			}
		}
		return true;
	}
	
	//获取表单对应的控件
	private List<ElementInfo> GetElement()
	{  
		// Loads the form's elements ordered by OrderId, with the form id first passed through
		// UtilTool.GetFormId. The text "null" in Splitchar or Description becomes an empty string,
		// and Description becomes the element's starting value. The same id is then used to read
		// FormInfo.Ver into currentFormVersion.
		List<ElementInfo> li = new ArrayList<ElementInfo>();
		
	 
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (null == dbr)
		{
			dbr = db.getReadableDatabase();
		}
		String formid=UtilTool.GetFormId(forminfo.getFormId());
		Log.i("forminfo->getFormId", forminfo.getFormId());
		Log.i("formid", formid);
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if(c.getCount()>0){
			
			c.moveToFirst();
			while (!c.isAfterLast()) {
				ElementInfo m = new ElementInfo();
				m.setGuid(c.getString(c.getColumnIndex("Guid")));
				m.setElementId(c.getString(c.getColumnIndex("ElementId")));
				m.setTitle(c.getString(c.getColumnIndex("Title")));
				m.setXmlNodeName(c.getString(c.getColumnIndex("XmlNodeName")));
				m.setType(c.getString(c.getColumnIndex("Type")));
				
				String splitchar ;
				if("null".equals(c.getString(c.getColumnIndex("Splitchar")))){
					splitchar="";
				}else{
					splitchar=c.getString(c.getColumnIndex("Splitchar"));
				}
				m.setSplitchar(splitchar);
				
				m.setValue("null".equals(c.getString(c.getColumnIndex("Description")))? "":c.getString(c.getColumnIndex("Description")));
				li.add(m);
				c.moveToNext();
			}
		}
		c.close();
		sql = "select Ver from FormInfo where FormId=?";
		c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			currentFormVersion = c.getString(0);
		}
		
		c.close();
		return li;
	}
    
	
	/**
	 * Three HTML entities mapped back to their characters; unescapeHtml applies each entry to the
	 * whole string in turn.
	 */
	static Map<String, String> ESCAPES = new Hashtable<String, String>();

	static
	{
		ESCAPES.put("&lt;", "<");
		ESCAPES.put("&gt;", ">");
		ESCAPES.put("&amp;", "&");
	}

	static String unescapeHtml(String s)
	{
		for (String key : ESCAPES.keySet())
		{
			String val = ESCAPES.get(key);
			s = s.replaceAll(key, val);
		}

		return s;
	}

	class GetDataThread implements Runnable{

		@Override
        public void run() {
			// A token containing "+" is URL-encoded before the request; other tokens are sent as
			// they are.
			String token = ad.getLoginUser().getCode();
	        if(token.indexOf("+")!=-1){
		        token = URLEncoder.encode(token);
	        }
	        GetDataById(address,MaterialID,token);
        }
	}

	
 
	//数据从服务器获取
	private void GetDataById(String address,String MaterialID,String token){
        // Runs on the worker thread. On success it replaces forminfo, elementList and optionList
        // with the decoded parts (index 0 is the success flag, 1 the FormInfo, 2 the elements, 3
        // the options), re-registers them with eManager, merges the local required rules and sends
        // message 1. Every failure sends message 0 with an "error" text.
        Message msg=handler.obtainMessage();
        try{
	        ProxyService proxy = new ProxyService();
	        ServiceResult sr = proxy.GetSampleInfo(address,token,MaterialID);

	        
	        if(sr.getOk()){
		        Object[] rst = MyFunction.getData(sr.getStream());
		        if ((Boolean)rst[0]) {
			        forminfo=(FormInfo) rst[1];
					elementList = (List<ElementInfo>) rst[2];

					optionList = (List<OptionInfo>) rst[3];
					eManager.SetElementInfos(elementList, optionList);
					
					// This has to follow the forminfo assignment, because getRuleInSave looks up
					// the local rows by the server's form id.
					elementList=getRuleInSave(elementList);
					msg.what=1;
			        handler.sendMessage(msg);
		        }else {
		        	Bundle bd = new Bundle();
		        	bd.putString("error", rst[1].toString());
		        	msg.setData(bd);
		        	msg.what = 0;
			        handler.sendMessage(msg);
		        }
 
	        }else{
	        	Bundle bd = new Bundle();
	        	bd.putString("error","连接服务器失败!错误码："+sr.getCode());
	        	msg.setData(bd);
	        	msg.what=0;
	        	handler.sendMessage(msg);
	        }
        }catch(Exception e){
        	e.printStackTrace();
        	Bundle bd = new Bundle();
	        bd.putString("error","连接服务器获取出现异常！");
	        msg.setData(bd);
	        msg.what=0;
	        handler.sendMessage(msg);
        }
        
    }
	
	/**
	 * For each local element row, copies its Splitchar, with "null" turned into an empty string,
	 * onto every element that has the same XmlNodeName. Elements without a local row keep their
	 * own rules.
	 */
	private List<ElementInfo> getRuleInSave(List<ElementInfo> el)
	{  
		String sql = "select * from ElementInfo where FormGuid in (select Guid from FormInfo where FormId=?) order by OrderId";
		if (null == dbr)
		{
			dbr = db.getReadableDatabase();
		}
		String formid = UtilTool.GetFormId(forminfo.getFormId());
		Cursor c = dbr.rawQuery(sql, new String[] { formid });
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!c.isAfterLast())
			{
				for (int i = 0; i <= el.size() - 1; i++)
				{
					if (el.get(i).getXmlNodeName().equals(c.getString(c.getColumnIndex("XmlNodeName"))))
					{
						String s = "null".equals(c.getString(c.getColumnIndex("Splitchar"))) ? "" : c.getString(c.getColumnIndex("Splitchar"));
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
  * Created on the main thread, so every case here runs there. Case 0 is a failed fetch, 1 a
  * successful fetch, 2 a successful save and 3 a failed save.
  */
 Handler handler=new Handler(){
		@Override  
		public void handleMessage(Message msg) {
			switch(msg.what){ 			
		case 0:
			mDialog.cancel();
			String error=msg.getData().getString("error");
			Toast.makeText(getApplicationContext(), "获取数据失败！"+error, Toast.LENGTH_SHORT).show();
			break;
		case 1:
			try
			{
				// The finally block cancels the progress dialog even when building the form
				// throws.
				ConstructionView();
			} catch (Exception e)
			{
				Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			finally
			{
				mDialog.cancel();
			}
			break;
		case 2:
			mDialog.cancel();
			Toast.makeText(getApplicationContext(), "提交成功！", Toast.LENGTH_SHORT).show();
			try
			{
				// Waits 500 ms on this thread before opening SampleTabActivity with the project
				// extras; for copied data, MaterialID is empty by now.
				Thread.sleep(500);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			Bundle bundle=new Bundle();
    		bundle.putString("projectId", projectId);
    		bundle.putString("projectName", projectName);
    		bundle.putString("workName", workName);
    		bundle.putString("MaterialID", MaterialID);
    		
			Intent intent=new Intent();
			intent.putExtras(bundle);
			intent.setClass(DynamicActivity.this, SampleTabActivity.class);
			startActivity(intent);
			
			setResult(RESULT_OK);
			finish();
            overridePendingTransition(R.drawable.left_in, R.drawable.right_out);
			break;
		case 3:
			mDialog.cancel();
			String error1=msg.getData().getString("error");
			Toast.makeText(getApplicationContext(), "提交失败！"+error1, Toast.LENGTH_SHORT).show();
            break;
			} 	
		}   		
	};
	
	/**
	 * Returns the first spinner whose tag, before "!@#", equals the name, or null when none does;
	 * a tag without the marker is compared whole.
	 */
	private Spinner FindSpinner(List<Spinner> spList,String xmlNodeName)
	{
		Spinner s = null;
		for (Spinner item : spList)
		{
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName))
			{
				s = item;
				break;
			}
		}

		return s;
	}
	private DropEditText FindDropEditText(List<DropEditText> detList,String xmlNodeName)
	{
		DropEditText s = null;
		for (DropEditText item : detList)
		{
			if (item.getTag().toString().split("!@#")[0].equals(xmlNodeName))
			{
				s = item;
				break;
			}
		}

		return s;
	}
	
 
	
	/**
	 * Returns the element's options whose ForeignKey is "Default", in optionList order; the list
	 * is empty when there are none.
	 */
	private List<SpinnerItem> GetDefaultOptionByGuid (String guid){
		List<SpinnerItem> li = new ArrayList<SpinnerItem>();
		for(OptionInfo oi :optionList){
			if("Default".equals(oi.getForeignKey()) && guid.equals(oi.getElementGuid())){
				SpinnerItem spi = new SpinnerItem(oi.getGuid(),oi.getForeignKey(),oi.getName());
				li.add(spi);
			}
		}
		return li;
	} 
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
 
		
		/**
		 * Takes the selected item's text and lets eManager drive the refill of dependent controls.
		 * Then, for "养护条件", it resets the "要求龄期" control and label.
		 */
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
			String selectedItem = "";
			String[] tag = parent.getTag().toString().split("!@#");
			// A tag without the "!@#" suffix leaves selectedItem empty.
			if (tag.length > 1)
			{
				int elementId = Integer.parseInt(tag[1]);
				selectedItem = ((ArrayAdapter<SpinnerItem>) parent.getAdapter()).getItem(position).toString();
			}
			Log.i("selectedItem", selectedItem);

			// For each node name and option list that eManager hands back, the matching spinner
			// and drop-down edit, if present, get new adapters built from those options.
			eManager.IterationRelation(tag[0], selectedItem, new ElementInfoManager.IOptionHandle()
			{
				@Override
				public void Handle(String xmlNodeName, List<OptionInfo> opList)
				{
					Spinner spin = FindSpinner(spList, xmlNodeName);
					if (spin != null)
					{
						List<SpinnerItem> li = new ArrayList<SpinnerItem>();
						for (OptionInfo oi : opList)
						{
							SpinnerItem spi = new SpinnerItem(oi.getGuid(), oi.getForeignKey(), oi.getName());
							li.add(spi);
						}

						if (li.size() == 0)
						{
							// A single-space item keeps the adapter non-empty; SerializeData trims
							// it to an empty value.
							li.add(new SpinnerItem("", "", " "));
						}

						ArrayAdapter<SpinnerItem> adapter = new ArrayAdapter<SpinnerItem>(cotxt, android.R.layout.simple_spinner_dropdown_item, li);
						spin.setAdapter(adapter);
						if (li.size() == 1)
						{
							spin.setSelection(0);
						}
					}

					DropEditText dedit = FindDropEditText(detList, xmlNodeName);
					if (dedit != null)
					{
						// The old text is cleared before the new list goes in, so a value that
						// belonged to the previous parent does not remain.
						dedit.SetDefaultValue("");

						List<String> li = new ArrayList<String>();
						String spi;
						for (OptionInfo oi : opList)
						{
							spi = oi.getName();
							li.add(spi);

						}

						// 当前无子级数据显示反馈
						if (li.size() == 0)
						{
							li.add("");
						}

						DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, li);
						dedit.setAdapter(adapter);

						if (li.size() == 1)
						{
							dedit.setSelection(0);
						}
					}
				}
			});
			
			//绑定养护条件和要求龄期
			if ("养护条件".equals(tag[0]))
			{
				if (dpEdtLq != null)
				{
					dpEdtLq.setText("");
					ElementInfo e = FindByXmlNodeName(elementList, "要求龄期");
					if (e != null)
					{
						String v = e.GetSubType(3);
						String v1 = e.GetSubType(4);
						if (!v.equals(selectedItem) && !v1.equals(selectedItem))
						{
							dpEdtLq.allowInput();
						}
						else
						{
							dpEdtLq.prohibitInput();
						}
					}
					else
					{
						dpEdtLq.allowInput();
					}
					
					
				}
				if (tvLq != null)
				{
					// Uses the same label rule as the edit-mode restore in CreateDropEditText.
					if (selectedItem.equals("同条件养护"))
					{
						tvLq.setText("要求龄期");
					}
					else
					{
						tvLq.setText("要求龄期（天.℃）");
					}
				}

			}

		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		
		}
	}
 
	
	
	
	/**
	 * Request 0 passes RESULT_OK on and finishes. The two picker requests write the chosen ids and
	 * names into elementList and into the visible fields.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {				
				setResult(RESULT_OK);
				finish();
			}
			break;
		case REQ_ENTRYMATERIAL:
		{
			if (resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				String guid = b.getString(EntryMaterialListActivity.MATGUID);
				String name = b.getString(EntryMaterialListActivity.MATNAME);
				String supplier = b.getString(EntryMaterialListActivity.SUPPLIER);
				// Updates both the model and the visible fields, so a later SerializeData
				// reads the picked values.
				for (ElementInfo item : elementList)
				{
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), "样品名称"))
					{
						item.setValue(name);
						EditText et = (EditText) linearLayout.findViewWithTag(item.getXmlNodeName());
						et.setText(name);
					}
					else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), JCXXGUID))
					{
						// The entry-information element has no visible field, so only its value
						// changes.
						item.setValue(guid);
					}
					else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), "生产厂家"))
					{
						item.setValue(supplier);
						EditText et = (EditText) linearLayout.findViewWithTag(item.getXmlNodeName());
						et.setText(supplier);
					}
				}
			}
		}
			break;
		case REQ_SUPPLIER:
		{
			if(resultCode == RESULT_OK)
			{
				Bundle b = data.getExtras();
				String guid = b.getString(SupplierListActivity.MATGUID);
				String name = b.getString(SupplierListActivity.MATNAME);
				boolean existSccjGuid = false;
				for (ElementInfo item : elementList)
				{
					if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), SCCJGUID))
					{
						item.setValue(guid);
						existSccjGuid = true;
					}
					else if (StringUtils.equalsIgnoreCase(item.getXmlNodeName(), "生产厂家"))
					{
						item.setValue(name);
						EditText et = (EditText) linearLayout.findViewWithTag(item.getXmlNodeName());
						et.setText(name);
					}
				}
				
				// The supplier id element is created on first use with no Type. It is never drawn,
				// and SerializeData leaves its value untouched.
				if (!existSccjGuid)
				{
					ElementInfo e = new ElementInfo();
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
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	  boolean isHandle = true; 
	  // Back finishes the activity directly and reports the key as handled; other keys get the
	  // default handling.
	  if(keyCode== KeyEvent.KEYCODE_BACK){
		  finish();
	  }else{ 
		  isHandle = super.onKeyDown(keyCode, event);
	  }
	  return  isHandle;
	  
    }
    
    /**
     * A progress dialog still showing is dismissed before the activity is destroyed.
     */
    protected void onDestroy(){
    	if (mDialog!=null)
    	{
    		mDialog.dismiss();
		}
    	super.onDestroy();
    }
    
    /**
     * Shared by every parent drop-down edit. The new text is the foreign key: each child in
     * detList gets the options of its paired GUID whose ForeignKey equals it (possibly none), and
     * each etList field gets the name of the first matching option. Example: typing "X" lists the
     * child options keyed "X". Every child is refilled, whichever parent changed.
     */
    TextWatcher watcher = new TextWatcher() {
		@Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
			String foreignKey = s.toString();
			List<String> list; 
			String spi;
			for(int iRow=0;iRow<detListGuids.size();iRow++)
			{
				list=new ArrayList<String>();
				for (OptionInfo oi : optionList)
				{
					if (oi.getElementGuid().equals(detListGuids.get(iRow))
					        && oi.getForeignKey() != null
					        && oi.getForeignKey().equals(foreignKey))
					{
						spi = oi.getName();
						list.add(spi);
					}
				}
				DropEditText sp= detList.get(iRow);
				DropEditTextAdapter adapter = new DropEditTextAdapter(cotxt, list);
				sp.setAdapter(adapter);
				
			}
			
			for(int iRow=0;iRow<etListGuids.size();iRow++)
			{
				for (OptionInfo oi : optionList)
				{
					if (oi.getElementGuid().equals(etListGuids.get(iRow))
					        && oi.getForeignKey() != null
					        && oi.getForeignKey().equals(foreignKey))
					{
						EditText sp = etList.get(iRow);
						sp.setText(oi.getName());
						break;
					}
				}
			}
			
			
		}

		@Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {			
		}

		@Override
        public void afterTextChanged(Editable s) {			
		}
    	  
	};
    
}
