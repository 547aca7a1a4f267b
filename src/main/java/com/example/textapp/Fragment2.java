/*
 * Shows a project's samples page by page and lets the user edit, copy or delete one through a
 * long-press menu. GetSamplelistThread fetches each page, and the inner adapter appends it to the
 * list. Scrolling near the end requests the next page, but only after the previous reply has
 * arrived. Edit and copy open an activity for request code 100; delete runs
 * DeleteSampleInfoThread. Every worker thread reports to one Handler: what 1 and 0 mean list
 * success and failure, 3 and 2 mean delete success and failure. onCreateView must run before
 * onActivityCreated, which binds the adapter and sends the first request.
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
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.Sample;
import com.example.classes.SampleInfoList;
import com.example.classes.TitleText;
import com.example.myThread.DeleteSampleInfoThread;
import com.example.myThread.GetSamplelistThread;
import com.example.mytools.UtilTool;

import java.util.List;

public class Fragment2 extends ListFragment implements AbsListView.OnScrollListener, View.OnLongClickListener {
	private AppData ad;	
	private String token,address;
	
	private ProgressDialog mDialog;
	/**
	 * pageIndex is the zero-based page to request next. totalPages starts at 1 so the first
	 * request can go out, and the server reply replaces it.
	 */
	private Integer pageSize = 10,pageIndex = 0,totalPages = 1;
	/**
	 * False while a page request is in flight. onScroll checks it, so only one page request runs
	 * at a time.
	 */
	private boolean loadFinished=false;
	
	private SampleInfoListAdapter adap;
	private List<Sample> smList;
	private View v;
	private String projectId;
	private String projectName;
	private boolean IsRoot;
	
	public Fragment2() {
		this.address = "";

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.v = inflater.inflate(R.layout.fragment2, container, false);
		Bundle bd=this.getArguments();
		this.projectId=bd.getString("projectId","");
		this.projectName=bd.getString("projectName","");
		this.IsRoot=bd.getBoolean("IsRoot",true);

		this.ad = (AppData) this.getActivity().getApplication();
		this.token=this.ad.getLoginUser().getCode();
		this.address=this.ad.getAddress();
		this.tv = (TextView) v.findViewById(R.id.empty);
		listview=(ListView) v.findViewById(android.R.id.list);
		adap=new SampleInfoListAdapter(this.getActivity());
		// This local tv hides the field set just above; the list's empty view is the f2_empty
		// text.
		TextView tv = (TextView) v.findViewById(R.id.f2_empty);
		tv.setText("没有数据");
		//设置如果空，显示空视图信息
		listview.setEmptyView(tv);
		Log.i("Fragment2", "Fragment2->onCreateView");
		
		return v;
	}
	public void getData(){
		// Cleared before the request starts, so scrolling cannot send another page request until
		// the Handler sets it again.
		this.loadFinished = false;		
		if(mDialog==null){
			mDialog = new ProgressDialog(this.getActivity());
		}
		// A dialog that is already showing keeps its current title and message.
		if(!mDialog.isShowing()){
			mDialog.setTitle("获取数据");
			mDialog.setMessage("正在请求服务器数据，请稍候...");
			mDialog.show();
		}
		Thread getSampleListThread = new Thread(new GetSamplelistThread(address,token,projectId,0,pageIndex,pageSize,handler)); 
		getSampleListThread.start();
	}
	public void deletData(Sample sample){
		if(mDialog==null){
			mDialog = new ProgressDialog(this.getActivity());
		}
		if(!mDialog.isShowing()){
			mDialog.setTitle("删除");
			mDialog.setMessage("正在删除数据，请稍候...");
			mDialog.show();
		}
		// On what 3 the Handler reads this same id back from "result" and removes that sample
		// locally.
		Thread deleteSampleThread = new Thread(new DeleteSampleInfoThread(address,token,sample.getSampleId(),handler)); 
		deleteSampleThread.start();		
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set before getData so the first page has an adapter to append to.
		setListAdapter(adap);
		getListView().setOnScrollListener(this);
        getListView().setOnLongClickListener(this);
		registerForContextMenu(getListView());
		
		getData();
	}	
	/* 
	 * 长按listview一项，得到选中项对应的position 
	 */  
    	@Override  
	    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){ 
	        // The context menu position indexes the adapter. Edit, delete and copy are offered
	        // only when the state is "1" and the login user name equals the sampler; every other
	        // case offers copy alone. Item ids 0, 1 and 2 are matched in onContextItemSelected.
	        AdapterView.AdapterContextMenuInfo menuInfo0 = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    	Sample sample=(Sample) this.adap.getItem(menuInfo0.position);
    		if(sample.getState().equals("1")) {
	    		if(this.ad.getLoginUser().getUserName().equals(sample.getSampler())){
	    			menu.setHeaderTitle("请选择操作");    
			        menu.add(0, 0, 0, "编辑");
			        menu.add(0, 1, 0, "删除");
			        menu.add(0, 2, 0, "复制");
	    		}else{
	    			menu.setHeaderTitle("请选择操作");    
	    	        menu.add(0, 2, 0, "复制");
	    		}
	    	}else{
	    		menu.setHeaderTitle("请选择操作");    
		        menu.add(0, 2, 0, "复制");
	    	}
	        super.onCreateContextMenu(menu, v, menuInfo);  
	    }  
	  
	   
		public boolean onContextItemSelected(MenuItem item) {
			AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			// A position at or beyond the current count does nothing here and only reaches the
			// super call.
			if(info.position<this.adap.getCount()){
				Sample sample=(Sample)this.adap.getItem(info.position);
				Bundle bundle;
				Intent intent;
				switch(item.getItemId()){
				  case 0: //编辑
					  bundle = new Bundle();
					  bundle.putString("MaterialID", sample.getSampleId());
					  bundle.putString("projectName",projectName);
					  bundle.putString("projectId",projectId);
					  bundle.putString("formId", sample.getSampleName());
					  bundle.putBoolean("IsRoot",IsRoot);
					  intent = new Intent();
					  intent.putExtras(bundle);
					  // Only a sample named exactly that string, when IsRoot is false, opens
					  // SampleHntKYActivity; every other sample opens DynamicActivity.
					  if(sample.getSampleName().equals("混凝土抗压")&&!IsRoot) {
						  intent.setClass(getActivity(), SampleHntKYActivity.class);
					  }else {
						  intent.setClass(getActivity(), DynamicActivity.class);
					  }
					  // Starting from the activity delivers the result to the activity's
					  // onActivityResult with request code 100, not to this fragment.
					  getActivity().startActivityForResult(intent, 100);
					break;
				  case 1: //删除
					  deletData(sample);
					break;
				  case 2://复制
					  bundle = new Bundle();
					  bundle.putString("MaterialID", sample.getSampleId());
					  bundle.putString("projectName",projectName);
					  bundle.putString("projectId",projectId);
					  bundle.putString("formId", sample.getSampleName());
					  // Copy differs from edit only by this "copy" flag; both use the same target
					  // choice.
					  bundle.putBoolean("copy",true);
					  bundle.putBoolean("IsRoot",IsRoot);
					  intent = new Intent();
					  intent.putExtras(bundle);
					  if(sample.getSampleName().equals("混凝土抗压")&&!IsRoot) {
						  intent.setClass(getActivity(), SampleHntKYActivity.class);
					  }else {
						  intent.setClass(getActivity(), DynamicActivity.class);
					  }
					  getActivity().startActivityForResult(intent, 100);
					break;
				}
			}	
	        return super.onContextItemSelected(item); 
		}	   
	    
		private View inflateAndSetupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, int layoutResourceId) {
			View layout = inflater.inflate(layoutResourceId, container, false);
			return layout;
		}
		/**
		 * 
		 * 自定义样本、留样、见证数据适配器类
		 * 
		 */
		private class SampleInfoListAdapter extends BaseAdapter  {
			private LayoutInflater mLayoutInflater;
			private SampleInfoList dataList;

			public SampleInfoListAdapter(Context context) {				
				this.mLayoutInflater = LayoutInflater.from(context);
				this.dataList=new SampleInfoList();
			}
			public void clear() {
				this.dataList.GetDats().clear();
			}
			/**
			 * Appends rather than replaces, so pages accumulate. An empty page changes nothing and
			 * skips the redraw.
			 */
			public void bindData(SampleInfoList _data) {
				if(_data.GetDats().size()>0){
					for(Sample sample:_data.GetDats())
					{
						dataList.GetDats().add(sample);
					}
					notifyDataSetChanged();					
				}
			}
			/**
			 * Removes only the first sample with a matching id. The loop stops right after the
			 * removal so the iterator is not advanced over the changed list.
			 */
			public void delete(String guid) {
				boolean b=false;
				for(Sample sample:dataList.GetDats())
				{
					if(sample.getSampleId().equals(guid))
					{
						dataList.GetDats().remove(sample);
						b=true;
						break;
						
					}
				}
				if(b) notifyDataSetChanged();	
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

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder view;

				// Rows are recycled: a new row stores its text views in a ViewHolder tag, and a
				// reused row reads them back.
				if (convertView == null) {
					convertView=this.mLayoutInflater.inflate(R.layout.sample_item,null);
					convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
					view = new ViewHolder();
					view.samplename=(TextView) convertView.findViewById(R.id.tv_samplename2);
					view.sampler=(TextView)  convertView.findViewById(R.id.tv_sampler2);
				    view.workTitle = (TextView) convertView.findViewById(R.id.tv_work);
		            view.work = (TextView) convertView.findViewById(R.id.tv_work2);	
					view.time=(TextView)  convertView.findViewById(R.id.tv_time2);
					view.state=(TextView)  convertView.findViewById(R.id.tv_state2);
					convertView.setTag(view);
				} else {
					view = (ViewHolder) convertView.getTag();
				}		
				
				Sample task = dataList.get(position);
				TitleText tt=task.getWorks();
				view.sampleFullName= task.getSampleName();	
				// Shows the name shortened by getBrief with limit 8, followed by the number in
				// parentheses.
				view.samplename.setText(UtilTool.getBrief(task.getSampleName(),8)+"("+task.getNumber()+")");		
				view.sampler.setText(task.getSampler());
				view.workTitle.setText(tt.Title);
                view.work.setText(tt.Text);	
				view.time.setText(task.getTime());
				view.state.setText(task.getState());	
				// States "1" to "4" each get their own label, and any other value gets the last
				// label. This overwrites the raw state text set just above.
				if(task.getState().equals("1"))
				{
					view.state.setText("绑定监管码");
				}else if(task.getState().equals("2"))
				{
					view.state.setText("拍照或见证");
				}else if(task.getState().equals("3"))
				{
					view.state.setText("拍照");
				}else if(task.getState().equals("4"))
				{
					view.state.setText("见证完成");
				}else
				{
					view.state.setText("已生成送检单");
				}
				return convertView;
			}
		}

		class ViewHolder {
			String sampleFullName;
			TextView samplename;
			TextView sampler;
			TextView workTitle;
			TextView work;
			TextView time;
			TextView state;		
		}
		
		private ListView listview;
		private TextView tv;
		
		Handler handler = new  Handler(){
	  		@Override
	  		public void handleMessage(Message msg)
	  		{
	  			switch (msg.what)
				{
	  				case 1:
				  		mDialog.cancel();
				  		Bundle bundle1 = msg.getData();
				  		SampleInfoList daList = (SampleInfoList) bundle1.getSerializable("SampleInfoList");
				  		// totalPages comes back as a string; a missing or non-numeric value makes
				  		// valueOf throw.
				  		totalPages=Integer.valueOf(bundle1.getString("totalPages"));
				  		adap.bindData(daList);	
				  		// Set only after the page is appended, which re-enables paging in
				  		// onScroll.
				  		loadFinished=true;
						break;					
	  				case 0:
				  		mDialog.cancel();
				  		String result=msg.getData().getString("result");				  		
						Toast.makeText(getActivity(), "获取数据失败！"+result,Toast.LENGTH_LONG).show();						
						break;
	  				case 3://删除成功
				  		mDialog.cancel();
				  		String guid=msg.getData().getString("result");
				  		adap.delete(guid);				  		
						Toast.makeText(getActivity(), "删除数据成功！",Toast.LENGTH_LONG).show();												
						break;
					case 2://删除失败
				  		mDialog.cancel();
				  		String error=msg.getData().getString("result");
						Toast.makeText(getActivity(),"删除数据失败！"+error,Toast.LENGTH_LONG).show();												
						break;
				}
	  		}
		};
		@Override
		public void onDestroy() {		
			mDialog.dismiss();			
			super.onDestroy();
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Fires when the last visible row is within one row of the end; for example, first 5,
			// visible 6, total 10 gives 12 > 10.
			if (loadFinished&&(firstVisibleItem + 1 + visibleItemCount > totalItemCount))
			{			
				Log.i("onScroll-totalItemCount",String.valueOf(totalItemCount));
				Log.i("onScroll-pageSize",String.valueOf(pageSize));
				// Rounds the item count up to whole pages to find the next page to request. For
				// example, 20 items with page size 10 gives pageIndex 2, and 25 items gives 3. A
				// request goes out only while pageIndex is below totalPages.
				int cP=totalItemCount%pageSize;
				if(cP==0)
				{
					pageIndex=totalItemCount/pageSize;
				}else
					pageIndex=(totalItemCount/pageSize)+1;
				Log.i("onScroll-pageIndex",String.valueOf(pageIndex));
				if(pageIndex<totalPages)//启动下一页
					getData();
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			return false;
		}

}
