/*
 * Lists a project's samples of list type 2 page by page and opens the sample view for a tapped
 * row. onCreateView reads projectId and takes the login token and address from the application.
 * onActivityCreated attaches the adapter and scroll listener and sends the first request. handler
 * appends each page returned by GetSamplelistThread and records totalPages, and onScroll asks for
 * the next page when the last row shows. loadFinished, shared by getData, handler and onScroll,
 * keeps scrolling from starting a request while one is pending.
 */
package com.example.textapp;

import android.app.ProgressDialog;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WFragment2 extends ListFragment implements AbsListView.OnScrollListener {
	
	private AppData ad;
	private View v;
	private String projectId;
	private String token;
	private List<Sample> smList;
	private SampleInfoListAdapter adap;
	
	private String sampleId = "";
	private String sampleName = "";
	private String address = "";
	
    private List<Map<String,Object>> datalist = new ArrayList<Map<String,Object>>();
    private ProgressDialog mDialog;
    private Bundle bd;
    private ListView listView;
    
    /**
     * Page to request next: 0 at first, then recomputed from the row count in onScroll.
     */
    private Integer pageIndex;
	/**
	 * Sent with each request and used by onScroll to turn the row count into a page number, so
	 * both uses must agree.
	 */
	private Integer pageSize = 10;
	/**
	 * Stays 1 until the first successful reply replaces it with the server's page count.
	 */
	private Integer totalPages;
	/**
	 * True only between a successful reply and the next getData call.
	 */
	private boolean loadFinished = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {   	
    	v = inflater.inflate(R.layout.fragment2, container, false);
    	bd = getArguments();
    	// Requires arguments on the fragment; projectId defaults to an empty string.
    	projectId = bd.getString("projectId","");
    	    	
    	ad = (AppData) getActivity().getApplication();
    	token = ad.getLoginUser().getCode();
        address = ad.getAddress();
        
        pageIndex = 0;
		totalPages = 1;
    	
    	mDialog = new ProgressDialog(getActivity());
    	
    	listView = (ListView) v.findViewById(android.R.id.list);
        
        TextView tv=(TextView) v.findViewById(R.id.f2_empty);
		// The empty view keeps its text from the layout and replaces the list whenever the adapter
		// has no rows.
		listView.setEmptyView(tv);
		
		adap = new SampleInfoListAdapter(getActivity());
    
    	Log.i("WFragment2", "WFragment2->onCreateView");
    	return v;
    }
    
    /**
     * Requests page pageIndex with list type 2, and the reply arrives on handler. The thread
     * starts whatever token holds, including null.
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
	        new Thread(new GetSamplelistThread(
					address, token, projectId, 2, 
					pageIndex, pageSize,
					handler)).start();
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
   // Runs after the adapter and scroll listener are attached, so the first reply, for page 0, has
   // a list to fill.
   getData();   
   }
    
    /**
     * Opens the sample view directly, with no choice dialog; startActivity is used, so no result
     * comes back. sampleName carries the sample number.
     */
    @Override  
    public void onListItemClick(ListView l, View v, int position, long id) {  
       super.onListItemClick(l, v, position, id); 
       Sample sample =  (Sample) adap.getItem(position);       	
		Bundle bd = new Bundle();
	
		bd.putString("projectId", projectId);
		bd.putString("sampleId", sample.getSampleId());		
		bd.putString("sampleName",sample.getNumber());
		bd.putString("sampleFullName",sample.getSampleName());			
		Intent intent = new Intent();
		intent.putExtras(bd);
		intent.setClass(getActivity(), ViewSampleActivity.class);
		getActivity().startActivity(intent);
        	                          
    }
    
	private View inflateAndSetupView(LayoutInflater inflater,
  		  ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
    
    	// Inflate view
    	View	layout = inflater.inflate(layoutResourceId, container, false);
    	return layout;
    	}
    
    
    public void onDestroy() {
		// Dismisses a dialog left showing by a pending request so it does not outlive the
		// fragment.
		mDialog.dismiss();
		super.onDestroy();
	}
    
    /**
     * Runs on the main thread: what 0 carries failure text under result, and what 1 carries a page
     * under SampleInfoList with totalPages as a string.
     */
    Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// After a failure loadFinished stays false, so scrolling requests nothing more.
				// The application shows the toast, since the reply may come after the fragment
				// has left its activity.
				mDialog.cancel();
				String result = msg.getData().getString("result");
				Toast.makeText(ad, "获取数据失败！" + result,
						Toast.LENGTH_LONG).show();
				break;
			case 1:
				mDialog.cancel();
				Bundle data = msg.getData();
				SampleInfoList dataList = (SampleInfoList) data.getSerializable("SampleInfoList");
				// A non-numeric totalPages throws here, before the page is added.
				totalPages = Integer.valueOf(data.getString("totalPages"));
				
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
		 * Does not notify the list, so notifyDataSetChanged must follow for the view to change.
		 */
		public void clear() {
			this.dataList.GetDats().clear();
		}
		
		/**
		 * Appends the page's rows; an empty page changes nothing and skips the redraw.
		 */
		public void bindData(SampleInfoList dataLists) {
			if (dataLists.GetDats().size() > 0) {
				for (Sample entity : dataLists.GetDats()) {
					this.dataList.GetDats().add(entity);
				}
				notifyDataSetChanged();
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
		 * A recycled row keeps its ViewHolder tag, so the eight text views are looked up only for
		 * newly inflated rows.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.sample_item_w, null);
				
				convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
				
				view = new ViewHolder();
				view.samplename = (TextView) convertView.findViewById(R.id.tv_samplename2_w);
				view.sampler = (TextView) convertView.findViewById(R.id.tv_sampler2_w);
				view.workTitle= (TextView) convertView.findViewById(R.id.tv_work_w);
				view.work = (TextView) convertView.findViewById(R.id.tv_work2_w);
				view.witnesser = (TextView) convertView.findViewById(R.id.tv_witnesser2_w);
				view.witnessTime = (TextView) convertView.findViewById(R.id.tv_witnestime2_w);
				view.time = (TextView) convertView.findViewById(R.id.tv_time2_w);
				view.state = (TextView) convertView.findViewById(R.id.tv_state2_w);
				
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
			view.witnesser.setText(task.getWitnesser());
			view.witnessTime.setText(task.getWitnessTime());
			view.time.setText(task.getTime());
			view.state.setText(task.getState());
			// Codes "4" and "6" get their own labels; any other code shows the third label,
			// overwriting the raw code set just above.
			if (task.getState().equals("4")) {
				view.state.setText("见证完成");
			} else if (task.getState().equals("6")) {
				view.state.setText("修改审核中");
			}else {
				view.state.setText("已生成送检单");
			}
			return convertView;
		}
	}
	
	/**
	 * Per-row cache of text views, including the witness name and time that only this list shows.
	 */
	class ViewHolder {
		TextView witnesser;
		TextView samplename;
		TextView sampler;
		TextView workTitle;
		TextView work;
		TextView witnessTime;
		TextView time;
		TextView state;
		String sampleFullName;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	/**
	 * Triggers when first + visible reaches the row count, i.e. the last row shows. pageIndex is
	 * rows divided by pageSize, rounded up: 10 rows give 1, 11 give 2. With totalPages 2, 10 rows
	 * fetch page 1, and 20 rows stop further requests.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {		
			
		//滚动到底部时加载下一页
		if (loadFinished && firstVisibleItem + 1 + visibleItemCount > totalItemCount) {
			
            int remainder = totalItemCount % pageSize ;    
            
            if(remainder == 0) {
            	pageIndex = totalItemCount / pageSize; 
            	}
            else {
            	pageIndex = (totalItemCount / pageSize) +1;
            }
               
            if (pageIndex<totalPages){
            getData();
            } 
                  
        }
	}
}
