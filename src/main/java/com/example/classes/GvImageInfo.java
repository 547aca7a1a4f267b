/*
 * Ties one material type to its GridView, photo list and adapter. setGridView must be called
 * before setAdapter, which hands the images to the adapter and registers the adapter as both the
 * grid's adapter and its click listener.
 */
package com.example.classes;

import android.widget.GridView;

import com.example.sqliteDb.ImageInfo;

import java.util.ArrayList;

/**
 * A photo grid: one material type's photos (plus the take-photo tile) shown in a GridView.
 */
public class GvImageInfo {
	private String materialType;
	private GridView gridView;
	private ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
	private GvPictureAdapter adapter;

	public GvImageInfo(String materialType) {
		this.materialType = materialType;
	}

	public void setGridView(GridView gridView) {
		this.gridView = gridView;
	}

	public void setImages(ArrayList<ImageInfo> images) {
		this.images = images;
	}

	public void setAdapter(GvPictureAdapter adapter) {
		this.adapter = adapter;
		// The adapter shares this list by reference, so a later setImages does not reach an
		// adapter that is already set.
		adapter.setImages(images);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter);
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** 已发送的照片数（不含拍照格） */
	public int getSendCount() {
		int n = 0;
		for (ImageInfo i : images) {
			if (i.getFlag() != 1 && i.getIsSend() == 1) {
				n++;
			}
		}
		return n;
	}
}
