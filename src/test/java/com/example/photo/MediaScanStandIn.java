package com.example.photo;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test stand-in for the device's media provider. For an app targeting SDK < 30, starting
 * ACTION_IMAGE_CAPTURE with a file:// EXTRA_OUTPUT makes the platform call MediaStore.scanFile,
 * which Robolectric has no provider for; this one answers with the same file Uri, so the camera
 * intent keeps the file the app named. Call install() before tapping 拍照.
 */
public class MediaScanStandIn extends ContentProvider {

	public static void install() {
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(MediaScanStandIn.class).create(info);
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	public boolean onCreate() {
		return true;
	}

	public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
		return null;
	}

	public String getType(Uri uri) {
		return null;
	}

	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	public int delete(Uri uri, String s, String[] a) {
		return 0;
	}

	public int update(Uri uri, ContentValues v, String s, String[] a) {
		return 0;
	}
}
