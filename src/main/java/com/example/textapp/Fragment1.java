/*
 * Fetches material categories on a background thread and builds a scrolling screen of headed grids
 * from the reply. A progress dialog is shown, then GetMaterialThread is started with the stored
 * server address, the login token and this fragment's Handler. The Handler runs on the main thread
 * and reads the reply. On what 1 it reads the serialized list under "result"; if the list is empty
 * it shows a toast, otherwise it adds one heading and one three-column MyGridView per node. On
 * what 0 it clears the list and shows the "error" text. The project id, project name and IsRoot
 * flag from the arguments are passed to every grid adapter.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.GridMatItemAdapter;
import com.example.classes.MaterialNode;
import com.example.classes.MyGridView;
import com.example.myThread.GetMaterialThread;

import java.util.ArrayList;
import java.util.List;

public class Fragment1 extends Fragment {
	private String address;
	private AppData ad;
	private ViewGroup vg;
	private LinearLayout ll_rebar;
	private int width,height;
	private List<MaterialNode> list;
	private LinearLayout linearLayout;
	private ScrollView sv;
	/**
	 * Starts at 18, then onCreateView sets it to 15 when the width is 540 pixels or less and to 20
	 * when the width is above 1280.
	 */
	private int textSize=18;
	private ProgressDialog mDialog;
	private String token;
	private String projectId;
	private String projectName;
	private boolean IsRoot;
	
	public Fragment1() {
		this.address = "";
		this.list = new ArrayList<MaterialNode>(); 
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment1, container, false);
		// getArguments must not be null; a missing key gives an empty string for the project
		// fields and true for IsRoot.
		Bundle bd=this.getArguments();
		this.projectId=bd.getString("projectId","");
		this.projectName=bd.getString("projectName","");
		this.IsRoot=bd.getBoolean("IsRoot",true);
		this.ad= (AppData) this.getActivity().getApplication();
		this.token= this.ad.getLoginUser().getCode();
		this.address=this.ad.getAddress();
		
		Display display = this.getActivity().getWindowManager().getDefaultDisplay();
		this.width =display.getWidth();          
        this.height =display.getHeight();
        //根据分辩率，设置部份界面大小
        if(width<=540) {
        	textSize=15;	
        }else if(width>1280) {
         	 textSize=20;	
         }
		// The request starts before sv and linearLayout exist. The reply is queued on the main
		// thread, so it cannot be handled until onCreateView has returned and both views are
		// created.
		GetMaterialData();				
	       
		sv=new ScrollView(this.getActivity());
		linearLayout= new LinearLayout(this.getActivity());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Keeps the inflated root so ConstructionView can append the ScrollView to it; the
		// fragment1 layout root must be a ViewGroup for this cast.
		vg = (ViewGroup) v;
		Log.i("Fragment1", "Fragment1->onCreateView");
		return vg;
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	public void GetMaterialData(){
		// The dialog is created once and reused if the request is repeated.
		if(mDialog==null){
			mDialog = new ProgressDialog(this.getActivity());
		}
		
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		mDialog.show();
		
		Thread getMaterialThread = new Thread(new GetMaterialThread(address,token,handler)); 
		getMaterialThread.start();
		
	}
		
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}
	
	
	@Override
	public void onDestroy() {		
		mDialog.dismiss();		
		super.onDestroy();
	}
	/**
	 * A Handler built during field initialisation binds to the looper of the thread that
	 * constructs the fragment, so handleMessage runs there and may touch views.
	 */
	Handler handler = new  Handler(){
 		@Override
 		public void handleMessage(Message msg)
 		{ 
 			mDialog.cancel();
 			switch (msg.what)
			{
 			case 1://成功获取数据
				Bundle bundle1 = msg.getData();
				// If "result" holds nothing, list is null and size() throws.
				list = (List<MaterialNode>) bundle1.getSerializable("result");
				int num=list.size();
				if(num==0) {
					Toast.makeText(getActivity().getApplicationContext(), "无相关数据！", Toast.LENGTH_SHORT).show();						
				}else{
 					try {
						ConstructionView();
		 			} catch (Exception e) {
						e.printStackTrace();
					}
 				}
		  		mDialog.cancel();
				break;
 			case 0://获取数据失败
				list=null;	
		  		Bundle bundle = msg.getData();				
		  		Toast.makeText(getActivity().getApplicationContext(), bundle.getString("error"), Toast.LENGTH_SHORT).show();		  		
				break;
 			}
 		} 
 		// ScrollView accepts only one direct child, so sv.addView succeeds once per ScrollView. A
 		// second run would throw, and the try in handleMessage would catch it.
 		private void ConstructionView() {
			for(int i=0;i<list.size();i++){
				// Each category heading is a fixed 100 pixels tall and spans the full width.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100);
				TextView mntv=new TextView(getActivity());
				mntv.setLayoutParams(p);
				mntv.setGravity(Gravity.CENTER_VERTICAL);				
				mntv.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				mntv.setText("  "+list.get(i).getName());
				mntv.setTextSize(22);
				linearLayout.addView(mntv);
				MyGridView grid=new MyGridView(getActivity());
				linearLayout.addView(grid);
				// Each grid gets only that node's children, together with the project fields read
				// in onCreateView.
				grid.setAdapter(new GridMatItemAdapter(getActivity(),projectId,projectName,IsRoot, list.get(i).getChild()));	
				LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				grid.setLayoutParams(pp);
				grid.setNumColumns(3);				
				grid.setHorizontalSpacing(1);
				grid.setVerticalSpacing(1);
				// Blocking descendant focus keeps the cells' children from taking focus away from
				// the grid.
				grid.setDescendantFocusability(MyGridView.FOCUS_BLOCK_DESCENDANTS); 
			}
			sv.addView(linearLayout);
			vg.addView(sv);
		}
 	};
	
}
