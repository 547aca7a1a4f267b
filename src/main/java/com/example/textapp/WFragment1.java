/*
 * Lists a project's samples fetched from the server page by page, and lets the user view a sample
 * or open a binding form for it. onCreateView reads the project arguments and takes the login
 * token and address from the application. onActivityCreated attaches the adapter and scroll
 * listener and asks for the first page. getData starts a GetSamplelistThread, which reports back
 * through handler on the main thread; handler appends each page and records totalPages, and
 * onScroll asks for the next page once the last row shows. loadFinished is shared by getData,
 * handler and onScroll, so scrolling starts no new request while one is pending.
 */
package com.example.textapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.classes.TitleText;
import com.example.myThread.GetSamplelistThread;
import com.example.mytools.UtilTool;

public class WFragment1 extends ListFragment implements AbsListView.OnScrollListener{

	private AppData ad;
	private View v;
	private String projectId,projectName;
	private String token;
	private SampleInfoListAdapter adap;
	private ListView listView;
	private Bundle bd;
	private ProgressDialog mDialog;
	private String address = "";
	private String BaiduPoint;

	private Integer pageIndex;
	/**
	 * Rows per page: sent with each request and also used by onScroll to turn the row count into a
	 * page number, so the two uses must agree.
	 */
	private Integer pageSize = 10;
	/**
	 * Page count reported by the server; stays 1 until the first successful reply replaces it.
	 */
	private Integer totalPages;
	/**
	 * True only between a successful reply and the next getData call; onScroll requests nothing
	 * while it is false.
	 */
	private boolean loadFinished = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {   	
    	v = inflater.inflate(R.layout.wfragment, container, false);
    	
    	bd = getArguments();
    	// Requires arguments to have been set on the fragment; projectId and projectName default
    	// to empty strings when absent.
    	projectId = bd.getString("projectId","");
    	projectName = bd.getString("projectName","");
    	
    	ad = (AppData) getActivity().getApplication();
    	// The login user's code serves as the request token; getData sends nothing while it is
    	// null.
    	token = ad.getLoginUser().getCode();
        address = ad.getAddress();
    	
    	pageIndex = 0;
		totalPages = 1;    	
    	
    	BaiduPoint = bd.getString("BaiduPoint");
    	
    	// Created once per view and reused by every getData call; onDestroy dismisses it.
    	mDialog = new ProgressDialog(getActivity());
    	
        listView = (ListView) v.findViewById(android.R.id.list);
        
        TextView tv=(TextView) v.findViewById(R.id.w_empty);
        tv.setText("没有数据");
		listView.setEmptyView(tv);
		
		adap = new SampleInfoListAdapter(getActivity());
           	   	    	   	    	
    	Log.i("WFragment1", "WFragment1->onCreateView");
    	return v;
    }
	
	/**
	 * Requests page pageIndex of this project with list type 1, and the reply arrives on handler.
	 * Clearing loadFinished first keeps onScroll from firing a second request while this one runs.
	 * With a null token the dialog is shown but no thread starts.
	 */
	public void getData()
	        { 	         
		        loadFinished = false;
			       //若进度条没有显示，则显示进度条
			        	if (!mDialog.isShowing()) {
							mDialog.setTitle("获取数据");
							mDialog.setMessage("正在请求服务器数据，请稍候...");
							mDialog.show();
						}
			
			       //启动线程读取样品列表
			        if (token != null) {				
						new Thread(new GetSamplelistThread(
								address, token, projectId, 1, 
								pageIndex, pageSize,
								handler)).start();
					}
	        }
	public void onResume(){
		super.onResume();		
		
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);	
	    setListAdapter(adap);	
	    getListView().setOnScrollListener(this);
	    // Sent only after the adapter and scroll listener are in place, with pageIndex still 0, so
	    // the first reply has a list to fill.
	    getData();            	    	    
	}
    
    /**
     * Opens the binding form for the chosen sample. The values are written into the fragment's own
     * argument bundle, so they stay there afterwards, and every original argument, BaiduPoint
     * included, travels in the intent too. Both type and formId take the sample name. The result
     * goes to the hosting activity under request code 100, not to this fragment.
     */
    private void goBind(int position){		
			Sample sample = (Sample) adap.getItem(position);
			bd.putString("SampleState", UtilTool.ConvertSampleState(sample.getState()));
			bd.putString("projectId", projectId);
			bd.putString("projectName", projectName);
			bd.putString("type", sample.getSampleName());		
			bd.putString("formId", sample.getSampleName());
			bd.putString("workName", sample.getWork());
			bd.putString("uniqueName",sample.getNumber());
			bd.putString("MaterialID",sample.getSampleId());
			bd.putString("time", sample.getTime());
			bd.putBoolean("witnessuser", true) ;
			Intent intent = new Intent();
			intent.putExtras(bd);
			intent.setClass(getActivity(), WDynamicActivity.class);
			// 混凝土抗压 has its own fixed form, as on the sampling side.
			if ("混凝土抗压".equals(sample.getSampleName())) {
				intent.setClass(getActivity(), WitnessSampleHntKYActivity.class);
			}
			getActivity().startActivityForResult(intent, 100);
	}
    
    /**
     * Uses a fresh bundle, so unlike goBind it leaves the arguments untouched; sampleName carries
     * the sample number, and sampleFullName the name.
     */
    private void goViewSample(int position){		
			Sample sample = (Sample) adap.getItem(position);
	    	
			Bundle bd = new Bundle();
			bd.putString("projectId", projectId);
			bd.putString("sampleId", sample.getSampleId());		
			bd.putString("sampleName",sample.getNumber());
			bd.putString("sampleFullName",sample.getSampleName());			
			Intent intent = new Intent();
			intent.putExtras(bd);
			intent.setClass(getActivity(), ViewSampleActivity.class);
			getActivity().startActivityForResult(intent, 100);
	}
    
    @Override  
    public void onListItemClick(ListView l, View v, int position, long id) {  
        super.onListItemClick(l, v, position, id);
        // Choices come from a resource array; only the entry equal to the view-sample text picks
        // goViewSample, and every other entry falls through to goBind.
        final String[] items = this.getResources().getStringArray(R.array.binditems);      
        new AlertDialog.Builder(this.getActivity())  
        .setTitle("选择")  
        .setItems(items, new DialogInterface.OnClickListener(){            	  
            	   public void onClick(DialogInterface dialog, int which){
            		   if("查看样品信息".equals(items[which])){
            			   goViewSample(position);
            		   }else {
            			   goBind(position);
						}
            	   }   
            })            	                                  
        .show(); 
    }
	
	
    private View inflateAndSetupView(LayoutInflater inflater,
            		  ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
           
		 View	layout = inflater.inflate(layoutResourceId, container, false);
		 	 
		return layout;
		}

    
    public void onDestroy() {
		// A dialog still showing for a pending request is dismissed so it does not outlive the
		// fragment.
		mDialog.dismiss();
		super.onDestroy();
	}
    
    
    /**
     * Created on the main thread, so the worker's messages run here on the UI thread: what 0
     * carries failure text under result, and what 1 carries a page under SampleInfoList with
     * totalPages as a string.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a failure loadFinished stays false, so scrolling requests nothing more
				// until getData runs again. The application shows the toast, since the reply may
				// come after the fragment has left its activity.
				mDialog.cancel();
				String result = msg.getData().getString("result");
				Toast.makeText(ad, "获取数据失败！" + result,
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();								
				Bundle data = msg.getData();
				SampleInfoList dataList = (SampleInfoList) data.getSerializable("SampleInfoList");
				// totalPages arrives as a string; a non-numeric value throws here, before the page
				// is added.
				totalPages = Integer.valueOf(data.getString("totalPages"));
				// bindData appends, so pages accumulate in arrival order.
				adap.bindData(dataList);	
				
				loadFinished = true;					
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Holds every loaded page in one SampleInfoList; item ids are simply row positions.
	 */
	private class SampleInfoListAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater;
		private SampleInfoList dataList;
	
		public SampleInfoListAdapter(Context context) {
			this.mLayoutInflater = LayoutInflater.from(context);
			this.dataList = new SampleInfoList();
		}
		
		/**
		 * Empties the rows without notifying the list, so notifyDataSetChanged must follow for the
		 * view to update.
		 */
		public void clear() {
			this.dataList.GetDats().clear();
		}
		
		
		/**
		 * An empty page changes nothing and skips notifyDataSetChanged.
		 */
		public void bindData(SampleInfoList dataLists) {	
			if (dataLists.GetDats().size()>0){		
			for (Sample entity : dataLists.GetDats()) {
				this.dataList.GetDats().add(entity);
				
			}			
			notifyDataSetChanged();
			}
		}
		
		/**
		 * Updates rows already present, matched by sample id, in place; samples in the new list
		 * with no match are not added, and the list redraws only if at least one row changed.
		 */
		public void refreshData(SampleInfoList dataLists) {	
			if (dataLists.GetDats().size()>0){
			boolean flag = false;
			for (Sample entity : this.dataList.GetDats()) {
				Sample e = dataLists.find(entity.getSampleId());
				if (e != null) {
					entity.refresh(e);
					flag = true;
				}
			}
			
			if (flag) {
				notifyDataSetChanged();
			}
			}
		}
		
		@Override
		public int getCount() {
			return dataList.size();
		}
	
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * A recycled row keeps its ViewHolder as its tag, so text views are looked up only when a
		 * new row is inflated.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.sample_item,null);
				
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				
				view = new ViewHolder();
				view.samplename = (TextView) convertView.findViewById(R.id.tv_samplename2);
				view.sampler = (TextView) convertView.findViewById(R.id.tv_sampler2);
				view.workTitle= (TextView) convertView.findViewById(R.id.tv_work);
				view.work = (TextView) convertView.findViewById(R.id.tv_work2);
				view.time = (TextView) convertView.findViewById(R.id.tv_time2);
				view.state = (TextView) convertView.findViewById(R.id.tv_state2);
				
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}
			Sample task = dataList.get(position);
			TitleText tt = task.getWorks();	
			view.sampleFullName = task.getSampleName();		
			view.samplename.setText(UtilTool.getBrief(task.getSampleName(),8) + "("+ task.getNumber() + ")");
			view.sampler.setText(task.getSampler());
			view.workTitle.setText(tt.Title);
			view.work.setText(tt.Text);
			view.time.setText(task.getTime());
			view.state.setText(task.getState());
			// Codes "1" and "2" each get their own label; any other code falls to the third label,
			// which replaces the raw code set just above.
			if (task.getState().equals("1")) {
				view.state.setText("绑定监管码");
			} else if (task.getState().equals("2")) {
				view.state.setText("拍照或见证");
			}else {
				view.state.setText("拍照");
			}
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of the text views found once in getView and stored as the row's tag.
	 */
	class ViewHolder {
		TextView samplename;
		TextView sampler;
		TextView workTitle;
		TextView work;
		TextView time;
		TextView state;
		String sampleFullName;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Fires once the last row is visible, since first + 1 + visible > total holds as soon as first
	 * + visible reaches total. pageIndex becomes the loaded row count divided by pageSize, rounded
	 * up: 20 rows give 2, 25 give 3. That page is requested only while it is below totalPages;
	 * with totalPages 3, 20 rows lead to fetching page 2, and 30 rows to nothing more.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {				
		
		//滚动到底部时加载下一页
		if (loadFinished && firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
			   Log.i("onScroll-totalItemCount", String.valueOf(totalItemCount));
			   Log.i("onScroll-pageSize", String.valueOf(pageSize));
			
            int remainder = totalItemCount % pageSize ;    
            
            if(remainder == 0) {
            	pageIndex = totalItemCount / pageSize; 
            	}
            else {
            	pageIndex = (totalItemCount / pageSize) +1;
            }
               
            Log.i("onScroll-pageIndex", String.valueOf(pageIndex));
               
            if (pageIndex<totalPages){           	
            getData();
            }
                  
        }
	}	
}
