/*
 * Shows a paged, keyword-filtered list of material suppliers for one project and sample type, and
 * returns the chosen supplier to the caller. The token and server address come from stored user
 * and config readers, with AppData as the fallback. getData runs GetSupplierListThread with the
 * current keyword and page, and handler gets either what 0 with a text to show or what 1 with a
 * MatSupplierList. Tapping a row writes its guid and name into the original extras and finishes
 * with RESULT_OK.
 */
package com.example.textapp;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.MatSupplier;
import com.example.classes.MatSupplierList;
import com.example.myThread.GetSupplierListThread;
import com.example.mytools.ConfigInfoReader;
import com.example.mytools.StringUtils;
import com.example.mytools.UserReader;

public class SupplierListActivity extends Activity implements
	AdapterView.OnItemClickListener{
	/**
	 * Extra keys: the first two are read from the launching intent, and the last two are written
	 * into the result.
	 */
	public static String PROJECTGUID="projectGuid";
	public static String SAMPLETYPE="sampleType";
	public static String MATGUID="MatGuid";
	public static String MATNAME="MatName";
	
	private ProgressDialog mDialog;
	private MatSupplierListAdapter adap;
	private ImageButton back;
	private AppData ad;
	private String token;
	private ListView listView;
	private EditText edt_keyWord;
	private Button btn_search;
	private MatSupplierList SupplierList;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_pageNum;
	private int pageNum;
	private int totalPage;
	private String address="";
	private String projectGuid;
	private String sampleType;
	Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			// Cancels the progress dialog before either outcome is handled.
			mDialog.cancel();
			switch(msg.what)
			{
				case 0:
				{
				    Bundle bundle = msg.getData();
				    Toast.makeText(getApplicationContext(), bundle.getString("result"),Toast.LENGTH_LONG).show();
				}
				break;
				case 1:
				{			
					mDialog.cancel();
					Bundle bundle1 = msg.getData();
					SupplierList =(MatSupplierList) bundle1.getSerializable("result");
					adap = new MatSupplierListAdapter(SupplierList);
					listView.setAdapter(adap);
					// The current and total page come only from the first supplier; for an empty
					// result both stay 0 and the label shows page 1 of 1.
					pageNum=0;
					totalPage=0;
					if(SupplierList!=null && SupplierList.size()>0)
					{
						MatSupplier m=SupplierList.get(0);
						pageNum=m.getPage();
						totalPage=m.getTotal();
						tv_pageNum.setText(String.format("第%s/%s页", pageNum, totalPage));
					}
					else
					{
						tv_pageNum.setText("第1/1页");
					}
				}
				break;
			}
		}
	};

    @TargetApi(Build.VERSION_CODES.N)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.activity_supplierlist);
		Log.i("SupplierListActivity", "SupplierListActivity->onCreate");
		Intent in = this.getIntent();
		Bundle bd=in.getExtras();
		ad = (AppData) this.getApplication();
		// The stored user's token is tried first, and the login code is used when it is null or
		// empty.
		token=UserReader.Instance(getApplicationContext()).getUser().getToken();
		if(StringUtils.isNullOrEmpty(token))
			token=ad.getLoginUser().getCode();
		address = ConfigInfoReader.Instance(getApplicationContext()).getConfig().getAddress();
		if(StringUtils.isNullOrEmpty(address))
			address = ad.getAddress();
		// bd must be non-null: project and sample type come only from the launching extras.
		projectGuid=bd.getString(PROJECTGUID);
		sampleType=bd.getString(SAMPLETYPE);
		back = (ImageButton) this.findViewById(R.id.btn_projectlistback);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				SupplierListActivity.this.finish();
			}
		});
			
		listView = (ListView) this.findViewById(R.id.lv_list);
		edt_keyWord = (EditText) this.findViewById(R.id.edt_keyWord);
		btn_search = (Button) this.findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new search always starts at page 1.
				pageNum=1;
				getData();
			}
		});
		btn_left = (Button) this.findViewById(R.id.btn_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped at 1, e.g. on page 1 a press gives 0, which becomes 1, and page 1 is
				// fetched again.
				pageNum--;
				if(pageNum<=0)
				{
					pageNum=1;
				}
				getData();
			}
		});
		
		btn_right = (Button) this.findViewById(R.id.btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clamped at totalPage, e.g. on page 3 of 3 a press stays on page 3 and fetches it
				// again.
				pageNum++;
				if(pageNum>totalPage)
				{
					pageNum=totalPage;
				}
				getData();
			}
		});
		tv_pageNum = (TextView) this.findViewById(R.id.tv_pageNum);
		listView.setOnItemClickListener(this);
	}
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	// Runs after onCreate and before onResume, so the restored page and keys are the ones the
    	// next getData uses.
    	address = savedInstanceState.getString("address");
    	token=savedInstanceState.getString("token");
    	projectGuid=savedInstanceState.getString(PROJECTGUID);
    	sampleType=savedInstanceState.getString(SAMPLETYPE);
    	pageNum=savedInstanceState.getInt("pageNum");
    	super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	outState.putString("address", address);
    	outState.putString("token", token);
    	outState.putString(PROJECTGUID, projectGuid);
    	outState.putString(SAMPLETYPE, sampleType);
    	outState.putInt("pageNum", pageNum);
    	super.onSaveInstanceState(outState);
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen comes to the front, including its first display.
		getData();
	}
	private void getData()
	{
		// One dialog is reused for every call; it is shown only if the activity is not finishing
		// and the dialog is not already visible.
		if(mDialog==null)
		{
			mDialog = new ProgressDialog(this);
		}
        mDialog.setTitle("获取数据");
        mDialog.setMessage("正在请求服务器数据，请稍候...");
        if(!this.isFinishing() && !mDialog.isShowing())
        mDialog.show();
        // The keyword is read from the field at call time, so paging keeps the current search
        // text.
        Thread getMatSupplierListThread =new Thread(new GetSupplierListThread(address,
		 token,
		 projectGuid,
		 sampleType,
		 edt_keyWord.getText().toString(),
		 pageNum,
		 handler));
        getMatSupplierListThread.start();  
	}
	class ViewHolder {
		 TextView Name;
		 String Guid;
    }
	public class MatSupplierListAdapter extends BaseAdapter{
		private MatSupplierList DList;
		private LayoutInflater mLayoutInflater = LayoutInflater.from(SupplierListActivity.this);
		public MatSupplierListAdapter(MatSupplierList list)
		{
			DList = list;
		}
		
		@Override
		public int getCount() {
			
			return DList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return DList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder view=null;
			if(convertView==null)
			{
				convertView=mLayoutInflater.inflate(R.layout.matsupplier_item, null);
				// The background is set only when a row is first inflated; recycled rows keep it.
				convertView.setBackground(SupplierListActivity.this.getResources().getDrawable(R.drawable.sampletype_bg));
				view = new ViewHolder();
	            view.Name=(TextView) convertView.findViewById(R.id.tv_supplier_Name);
	            convertView.setTag(view);
			}
			else
			{
				view = (ViewHolder) convertView.getTag();
			}
			
			MatSupplier dev=DList.get(position);
			view.Name.setText(dev.getName());
			return convertView;
			
		}
				
	}
		

	@Override
	protected void onDestroy() {
		mDialog.dismiss();
		super.onDestroy();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// getItemId returns the position, so id equals the tapped row's index here.
		MatSupplier data=(MatSupplier)(((ListView)parent).getAdapter()).getItem((int)id);
		// The launching intent is sent back as the result, so the caller gets its own extras plus
		// MATGUID and MATNAME.
		Intent in = this.getIntent();
		Bundle bd=in.getExtras();
		bd.putString(MATGUID, data.getGuid());
		bd.putString(MATNAME, data.getName());
		in.putExtras(bd);
		this.setResult(RESULT_OK, in);
		this.finish();
	}
		
}
