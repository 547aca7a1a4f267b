/*
 * Lists foundation projects from the server. Tapping one fetches that project's detection tasks
 * and opens FoundTaskListActivity with them. onResume rereads the token and address from AppData
 * and requests the project list each time the screen returns to the foreground. Both requests run
 * on background threads that report to handler. Handler cancels the shared progress dialog and
 * then shows an error, builds the list adapter or starts the next activity.
 */
package com.example.textapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.classes.AppData;
import com.example.classes.FoundTaskList;
import com.example.classes.FoundationProject;
import com.example.classes.FoundationProjectList;
import com.example.database.DataBase;
import com.example.myThread.GetDetectProjectsThread;
import com.example.myThread.GetDetectTasksThread;
import com.example.mytools.UtilTool;

public class FoundationProjectListActivity extends Activity {

	private ImageButton back;
	private String address = "";
	private String token;
	private DataBase db;
	private ListView listView;
	private  FoundationProjectListAdapter adap;
	private ProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_foundationprojectlist);

		Log.i("FoundationProjectListActivity", "FoundationProjectListActivity->onCreate");

		db = DataBase.getInstance(getApplicationContext());
		
		back = (ImageButton) findViewById(R.id.btn_foundationprojectlistback);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FoundationProjectListActivity.this.finish();
			}});
		
        listView = (ListView) this.findViewById(R.id.foundationprojectlist);
        // The empty view appears while no adapter is set or the list has no rows.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// adap exists only after the project list has arrived, because rows can only be
				// tapped once an adapter is set.
				FoundationProject project = (FoundationProject)adap.getItem(position);
				getData(project);
			}});
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppData ad = (AppData) this.getApplication();
		// These are read here rather than in onCreate, so a changed login or address takes effect
		// on every return to this screen.
		token = ad.getLoginUser().getCode();
		address = ad.getAddress();
		getData();
	}

	private void getData() {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Project list request; its reply is handled in handler as what 1 on success or what 0 on
		// error.
		new Thread(new GetDetectProjectsThread(address, token, handler,db)).start();
	}

	// 获取项目的检测任务数据
	private void getData(FoundationProject project) {
		if (mDialog == null) {
			mDialog = new ProgressDialog(this);
		}
		mDialog.setTitle("获取数据");
		mDialog.setMessage("正在请求服务器数据，请稍候...");
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
		}
		// Fetches the tapped project's tasks, passing empty strings for the three remaining
		// arguments; the reply arrives as what 3.
		new Thread(new GetDetectTasksThread(address, token, project.getGuid(),"","","",handler)).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle;
			switch (msg.what) {
			case 0:
				// 获取数据发生异常
				mDialog.cancel();
				bundle = msg.getData();
				// Error messages come in the bundle under "error".
				Toast.makeText(getApplicationContext(), bundle.getString("error"),Toast.LENGTH_LONG).show();
				break;
			case 1:
				// 获取项目列表数据
				mDialog.cancel();
				bundle = msg.getData();
				FoundationProjectList dataList = (FoundationProjectList) bundle.getSerializable("FoundationProjectList");
				adap = new FoundationProjectListAdapter(dataList);
				listView.setAdapter(adap);
				break;
            case 3:
                //获取基坑任务数据
                mDialog.cancel();
                bundle=msg.getData();
                FoundTaskList ft = (FoundTaskList) bundle.getSerializable("FoundTaskList");
                // When there are no tasks, a toast is shown and the user stays on this screen.
                if(ft.size()>0) {
                    Intent intent = new Intent();
                    // The whole bundle is forwarded, so the next activity finds the list under the
                    // same "FoundTaskList" key.
                    intent.putExtras(bundle);
                    intent.setClass(FoundationProjectListActivity.this,
                            FoundTaskListActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(getApplicationContext(),"没有待处理任务",Toast.LENGTH_LONG).show();
                }
                
            default:
				break;
			}
		}
	};
    
	/**
	 * Caches the name view of each recycled row, so findViewById runs only when the row is first
	 * inflated.
	 */
	class ViewHolder{  
        TextView projectName; 
    }
	
	public class FoundationProjectListAdapter extends BaseAdapter {

		private FoundationProjectList dataList;  
        private LayoutInflater mLayoutInflater;
        
		public FoundationProjectListAdapter(FoundationProjectList list) {
			this.mLayoutInflater = LayoutInflater.from(FoundationProjectListActivity.this);
			dataList = list;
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
            // A row's position serves as its id.
            return position;  
        }
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder view;
            // Only new rows are inflated and given the background; recycled rows reuse the holder
            // stored in their tag.
            if(convertView==null){
            	convertView = mLayoutInflater.inflate(R.layout.foundation_project_item, null);
            	convertView.setBackground(getResources().getDrawable(R.drawable.sampletype_bg));
                view = new ViewHolder();  
                view.projectName = (TextView)convertView.findViewById(R.id.tv_foundationProjectName); 
                convertView.setTag(view);  
            }else{  
                view = (ViewHolder)convertView.getTag();  
            }
            FoundationProject project = dataList.get(position);
            view.projectName.setText(UtilTool.getBrief(project.getProjectName(),17)); 
			return convertView;
		}
	}
}
