/*
 * Shows a grid of MaterialNode names and opens a form screen when one is tapped. getView reuses
 * recycled cells through ItemViewTag, writes the node's name into the cell's TextView and stores
 * the node itself as that TextView's tag. The click listener reads the node back from the tag and
 * starts an activity for result with request code 100, passing the project id and name plus the
 * node name as both formId and type. The node name "混凝土抗压" opens SampleHntKYActivity unless IsRoot
 * is true; every other case opens DynamicActivity.
 */
package com.example.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.textapp.DynamicActivity;
import com.example.textapp.R;
import com.example.textapp.SampleHntKYActivity;

import java.util.List;

public class GridMatItemAdapter extends BaseAdapter {

    private List<MaterialNode> list;
    private LayoutInflater mInflater;
    LinearLayout.LayoutParams params;
    private String projectId;
    private String projectName;
	private Activity mContext;
	/**
	 * When true, even "混凝土抗压" goes to DynamicActivity instead of SampleHntKYActivity.
	 */
	private boolean IsRoot;

    public GridMatItemAdapter(Activity context, String projectId,String projectName, boolean IsRoot, List<MaterialNode> nameList) {
        this.list = nameList;
        this.mContext=context;
        this.mInflater = LayoutInflater.from(context);
        this.projectId=projectId;
        this.projectName=projectName;
        this.IsRoot = IsRoot;
        params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids are stable only while the list is unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewTag viewTag=null;

        // A new cell is inflated only when there is no recycled view; otherwise the holder saved
        // in its tag avoids another findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.girdview_matitem, null);
            viewTag = new ItemViewTag((TextView)convertView.findViewById(R.id.grid_name ));
            convertView.setTag(viewTag);
        } else {
            viewTag = (ItemViewTag) convertView.getTag();
        }

        MaterialNode mn = list.get(position);
         viewTag.mName.setText(mn.getName());
         // The node travels with the view, so a recycled cell's click opens the node it now shows,
         // not the one it was first bound to.
         viewTag.mName.setTag(mn);
         viewTag.mName.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {

                 MaterialNode mn = (MaterialNode)v.getTag();
                 Bundle bd = new Bundle();
                 bd.putString("projectId", projectId);
                 bd.putString("projectName", projectName);
                 bd.putString("formId", mn.getName());
                 bd.putString("type", mn.getName());

                 Intent intent = new Intent();
                 
                 //如果是混凝土抗压,则要跳到另外一个表格 
                 if ( mn.getName().equals("混凝土抗压") && !IsRoot ){
                 	intent.setClass( mContext.getApplicationContext(), SampleHntKYActivity.class );	 
                 }
                 else{
                 	intent.setClass(mContext.getApplicationContext(), DynamicActivity.class);
                 }

                 intent.putExtras(bd);
                 // Request code 100 lets the activity's onActivityResult tell replies from this
                 // form screen apart.
                 mContext.startActivityForResult(intent, 100);//跳到表格新增界面
             }
         });
        return convertView;
    }

    class ItemViewTag {
        protected TextView mName;

        public ItemViewTag(TextView name) {
        	mName=name;
        }
    }
}
