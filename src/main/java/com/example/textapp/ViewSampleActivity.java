/*
 * Shows one sample's details as a QR code plus a text row for each field. onCreate reads the ids
 * and names from the intent extras, sizes the text to the screen, shows a progress dialog and
 * starts GetDataThread. GetDataThread fetches and parses the sample through ProxyService off the
 * UI thread, then sends a what=1 message. The handler builds the whole screen in ConstructionView
 * and then closes the dialog. elementList and errorStr are written by the worker and read on the
 * UI thread only after that message arrives.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.classes.AppData;
import com.example.classes.ElementInfo;
import com.example.classes.MyFunction;
import com.example.classes.ProjectInfo;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览样品信息的界面，存有二维码
 */
public class ViewSampleActivity extends Activity{

	private Context cotxt;					//上下文，用来生成控件
	private LinearLayout linearLayout;		//主界面布局
	private ImageButton img_back;
	private LinearLayout elements;
	private TextView title;
	private ScrollView sv;
	private String address="";
	private String token;
	private AppData ad;
	private String projectId = "";
	private String sampleId="";
	private String sampleName="";
	private String sampleFullName;
	private int textSize = 18;		//规定基本字号大小
	private List<ProjectInfo> PIlist = new ArrayList<ProjectInfo>();
	private List<ElementInfo> elementList = new ArrayList<ElementInfo>();
	private ProgressDialog mDialog;
	private int width;
	private int height;
	private String errorStr = "";
	
	
	//混凝土抗压数据元素标识成
	public String LDHID = "楼栋标识符";
	public String LDH = "楼栋名称";
	public String QZCS = "墙柱层数";
	public String QZCSMC = "墙柱层数名称";
	public String LBCS = "梁板层数";
	public String LBCSMC = "梁板层数名称";
	public String WM = "是否屋面";
	public String QT = "是否其他";
	public String JCXX = "进场信息标识符";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.actionbar);
		Log.i("ViewSampleActivity", "ViewSampleActivity-onCreate");
		
		cotxt=this;				//上下文用来生成界面控件等
		Intent in = getIntent();
		Bundle bd = in.getExtras();
		// Missing extras become empty strings, so an absent sampleFullName never matches the
		// concrete filter in ConstructionView.
		projectId = bd.getString("projectId","");	//获取项目ID编号
		sampleId = bd.getString("sampleId", "");
		sampleName = bd.getString("sampleName","");
		sampleFullName = bd.getString("sampleFullName","");
		ad=(AppData) this.getApplication();
		token = ad.getLoginUser().getCode();

		address = ad.getAddress();
		//以下获取屏幕宽度和高度，设置布局的大小根据该屏幕分辨率确定
		Display display = getWindowManager().getDefaultDisplay(); 
		width = display.getWidth();  
		height = display.getHeight();
		// Three text-size bands: up to 540 px uses 15, 541 to 1280 keeps the default 18, and wider
		// uses 20; for example, a 720 px screen gets 18.
		if(width <= 540){
			textSize = 15; 
		}else if(width > 1280){
			textSize = 20;	//当屏幕宽度大于1280后，使用20号字
		}
		
		sv=new ScrollView(cotxt);
		linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		mDialog=new ProgressDialog(this);
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在连接服务器获取数据，请稍候...");
		// The dialog is shown before the worker starts, so it is already up when the reply message
		// arrives and the handler cancels it.
		mDialog.show();
		Thread GetData = new Thread(new GetDataThread());
		GetData.start();
		//设置总的布局
		elements=new LinearLayout(this);
		elements.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_ele=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		elements.setLayoutParams(lp_ele);
		
		// This is only an empty container for now. The scroll view and title bar are added in
		// ConstructionView once data arrives.
		setContentView(elements);
	}
	
	//获取样品数量
	private String getNumber(){
		
		String result = "";
		for(int i=0; i<elementList.size();i++){							
			ElementInfo data = elementList.get(i);
			if("数量".equals(data.getXmlNodeName())){
				result = data.getValue();
				break;
			}
		}
		return result;		
	}
	
	//构造二维码等控件
	private void ConstructionView(){
		
		String num = getNumber();
		// For example, projectId "P1", sampleId "S9" and num "3" give
		// "project:P1,sample:S9,num:3"; with no quantity node it ends in "num:".
		String QRCode = String.format("project:%s,sample:%s,num:%s",projectId,sampleId,num); //生成二维码
		ImageView img = new ImageView(cotxt);
		// UtilTool renders the text as a 300 by 300 bitmap, centred with a 20 px top margin.
		Bitmap qrBitmap = UtilTool.generateBitmap(QRCode, 300, 300);
		img.setImageBitmap(qrBitmap);
		LinearLayout.LayoutParams lp_img = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp_img.topMargin =20;
		lp_img.gravity = Gravity.CENTER_HORIZONTAL;
		img.setLayoutParams(lp_img);
		linearLayout.addView(img);
		
		// An empty list means the fetch failed or parsed no elements. After a successful parse
		// with no elements, errorStr is "", so the tip shows no reason.
		if(elementList.size()>0){
			for(int i=0; i<elementList.size(); i++){
				ElementInfo data = elementList.get(i);			//每个结点一个TextView控件显示			
				//样品编号不需要显示，所以if过滤
				if("混凝土抗压".equals(sampleFullName) && (data.getXmlNodeName().equals(LDHID) || data.getXmlNodeName().equals(LDH)
						|| data.getXmlNodeName().equals(QZCS) || data.getXmlNodeName().equals(QZCSMC) || data.getXmlNodeName().equals(LBCS)
						|| data.getXmlNodeName().equals(LBCSMC) || data.getXmlNodeName().equals(WM) || data.getXmlNodeName().equals(QT)
						|| data.getXmlNodeName().equals(JCXX))){
					continue;
				}else if("样品编号".equals(data.getXmlNodeName())){
					continue;
				}
				
				// This local variable shadows the title field, which is assigned later from the
				// inflated action bar.
				TextView title = new TextView(cotxt);
				title.setText(data.getTitle() + "：" + data.getValue());
				title.setTextSize(textSize);
				LinearLayout.LayoutParams lp_title = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				lp_title.topMargin =20;
				lp_title.leftMargin = 20;
				title.setLayoutParams(lp_title);
				
				linearLayout.addView(title);
			}
		}else{
			TextView tip = new TextView(cotxt);
			tip.setText("获取样品失败！原因是： " + errorStr);
			tip.setTextSize(18);
			LinearLayout.LayoutParams lp_tip = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			lp_tip.topMargin =20;
			lp_tip.leftMargin = 20;
			tip.setLayoutParams(lp_tip);
			
			linearLayout.addView(tip);
		}
		
		
		//“返回”按钮
		Button bt=new Button(cotxt);
		bt.setBackgroundResource(R.drawable.commitstyle);
		bt.setText("返回");
		bt.setTextSize(textSize);
		bt.setTextColor(getResources().getColor(R.color.white));
		bt.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ViewSampleActivity.this.finish();
			}
		});
		
		// The button is a third of the screen width and a seventeenth of its height, so a
		// 1080x1920 screen gives 360x112 px.
		LinearLayout.LayoutParams lp_commit=new LinearLayout.LayoutParams(width/3,height/17);
		lp_commit.gravity=Gravity.CENTER_HORIZONTAL;
		lp_commit.topMargin=45;
		lp_commit.bottomMargin=45;
		bt.setLayoutParams(lp_commit);
		
		linearLayout.addView(bt);
		
		// linearLayout and sv each gain a parent here. A second call to ConstructionView would add
		// views that already have a parent, and Android throws IllegalStateException for that.
		sv.addView(linearLayout);
		sv.setFillViewport(true);
		elements.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams lp_ele=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		elements.setLayoutParams(lp_ele);
		elements.addView(sv);
		
		//设置实例化title
		LayoutInflater inflater = LayoutInflater.from(cotxt);
		View actionbar = inflater.inflate(R.layout.actionbar, null);
		LinearLayout vg = elements;
		LinearLayout.LayoutParams actionbarlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 100);
		// The bar is inserted at index 0 so it sits above the scroll view, with a fixed height of
		// 100 px.
		vg.addView(actionbar, 0, actionbarlp);
		
		// The id lookups below run after this call, so they resolve to the bar inflated into
		// elements.
		setContentView(vg);
		
		title= (TextView) findViewById(R.id.tabtitle);
		title.setText(sampleName);				
		img_back = (ImageButton) findViewById(R.id.img_tabback);
        img_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				ViewSampleActivity.this.finish();
			}
        	
        });
	}
	
	//通过表单编号获取表单的所有数据
	private void GetDataById(String address, String sampleId, String token) {	
		// Obtained before the try so every path sends one what=1 message, which is what builds the
		// screen and closes the dialog.
		Message msg = handler.obtainMessage();
		try{
			ProxyService proxy=new ProxyService();
			ServiceResult sr = proxy.GetSampleInfo(address, token, sampleId);
			if(sr.getOk()){
				// rst holds [0] the success flag, [1] error text when [0] is false, and [2] the
				// element list, which is read on both outcomes. elementList is replaced here off
				// the UI thread and read by ConstructionView after the message arrives.
				Object[] rst=  MyFunction.getData(sr.getStream());
				// The stream is closed right after parsing and before rst is read. The exception
				// path does not close sr.
				sr.close();
				String error ="";
				if(!(Boolean) rst[0]){
					error=rst[1].toString();
				}
				elementList = (List<ElementInfo>)rst[2];
				msg.what=1;
				Bundle bd = new Bundle();
				errorStr=error;
				bd.putString("error", error);
				bd.putBoolean("successed", (Boolean) rst[0]);
				msg.setData(bd);
				handler.sendMessage(msg);
			}else{
				Bundle bd = new Bundle();
				// The server's status code is put into the text that the handler shows in the tip.
				bd.putString("error", "连接服务器失败!错误码：" + sr.getCode());
				bd.putBoolean("successed", false);
				msg.setData(bd);
				msg.what=1;
				handler.sendMessage(msg);
			}
		}catch (Exception e) {
			e.printStackTrace();
			Bundle bd = new Bundle();
			bd.putString("error", "连接服务器出现异常！");
			bd.putBoolean("successed", false);
			msg.setData(bd);
			msg.what=1;
			handler.sendMessage(msg);
		}
	}
		
	
	//活动结束时关闭对话框
	@Override
	protected void onDestroy(){
		// mDialog is always created in onCreate, so it is dismissed here without a null check.
		mDialog.dismiss();
		super.onDestroy();
	}
	
	class GetDataThread implements Runnable{
		@Override
		public void run() {		
				String token = ad.getLoginUser().getCode();
				// URL-encodes only when a plus sign is present, for example "a+b" becomes "a%2Bb".
				// The token field set in onCreate is not used; this thread reads its own copy.
				if(token.indexOf("+") != -1)
				{
					token = URLEncoder.encode(token);
				}
				GetDataById(address, sampleId, token);
		}
	}
	
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				// The failure paths put the error only in the bundle, so errorStr is taken from it
				// before ConstructionView shows it.
				errorStr = bundle.getString("error");
				ConstructionView();
				// The dialog is cancelled only after the views are attached, so the user never
				// sees an empty screen between the two steps.
				mDialog.cancel();
				
				break;

			default:
				break;
			}
        }
		};
	
}
