/*
 * Wraps a location SDK client that reports a position every second and keeps the latest fix in one
 * shared GpsData. One instance is created through instance, and its constructor configures the
 * client and registers the listener. startMonitor starts the client and asks for a fix. Each
 * callback in MyLocationListener overwrites gpsData, saves it, logs a summary and forwards it to
 * the optional second listener. getData hands out a separate object filled from that shared state.
 */
package com.example.gps;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Locator {
	
	private final static String TAG = "Locator";
	private static Locator mInstance = null;
	private static final boolean DEBUG = true;
	private Context mContext;
	private LocationClient mLocationClient;
	private BDLocation mLocation=null;
	private GpsData gpsData=null;
	private IReceiveLocationListener secondListener;
	public BDLocationListener myListener = new MyLocationListener();
	
	public static Locator instance(Context context){
		// The first caller's context is kept; contexts passed on later calls are ignored once the
		// instance exists.
		if(mInstance==null){
			if(DEBUG)Log.i(TAG,"实例化mInstance");
			mInstance = new Locator(context);
		}
		return mInstance;
	}
	
	/**
	 * GPS或网络定位是否开启
	 */
	public boolean isOPen() {
		LocationManager lm = (LocationManager) this.mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}
	
	/**
	 * GPS定位是否开启
	 * @return true 已开启，false 未开启
	 */
	public boolean isOPenGPS() {
		LocationManager lm = (LocationManager) this.mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return gps;
	}
	
	/**
	 *是否获取到了GPS位置数据
	 */
	public boolean hasGPSData() throws ParseException
	{
		// Delegates to the shared gpsData filled by the listener; the ParseException comes from
		// that check.
		return gpsData.hasGPSData();
	}
	
	public Locator(Context context) {
		gpsData=new GpsData(context);
		this.mContext = context;
		this.mLocationClient = new LocationClient(context);
		// Options are applied before the listener is registered and before any start call, so the
		// first request already uses them.
		this.initParams();
		mLocationClient.registerLocationListener(this.myListener);
	}
	public Locator setSecondListener(IReceiveLocationListener secondListener)
	{
		this.secondListener=secondListener;
		return this;
	}
	private void initParams() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式

		// 返回国测局经纬度坐标系：gcj02
		option.setCoorType("gcj02");
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		option.setLocationNotify(true);
		option.setIsNeedLocationDescribe(false);
		// 设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);
		// 设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.SetIgnoreCacheException(false);
		// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);
		// 设置是否需要过滤gps仿真结果

		option.disableCache(true);
		// 禁止启用缓存定位

		option.setOpenAutoNotifyMode();
		// 设置开启主动通知模式

		option.setIgnoreKillProcess(true);

		mLocationClient.setLocOption(option);// 设置定位参数
	}

	public void startMonitor() {
		if (this.mLocationClient != null) {
			// start is only called when the client is not running, while requestLocation is issued
			// on every call to ask for a fresh fix.
			if(!this.mLocationClient.isStarted()){
				this.mLocationClient.start();// 启动服务请求定位
			}
			this.mLocationClient.requestLocation();
		} else {
			if (DEBUG)
				Log.i(TAG, "[startMonitor]定位失败");
		}
	}
	
	public void requestLocation() {
		if (this.mLocationClient != null) {
			this.mLocationClient.requestLocation();
		} 
	}
	
	public void stopMonitor() {
		if (DEBUG)
			Log.i(TAG, "停止定位");
		if (this.mLocationClient != null && this.mLocationClient.isStarted()) {
			this.mLocationClient.stop();
		}
	}

	public BDLocation getLocation() {
		return mLocation;
	}
	
	public GpsData getData(){
		// Each read also starts monitoring if needed, so callers polling getData keep the client
		// running.
		startMonitor();
		// A new object is filled from the shared one, so later listener updates to gpsData do not
		// change the object the caller received.
		GpsData ret= new GpsData();
		ret.setLatitude( gpsData.getLatitude());
		ret.setLongitude( gpsData.getLongitude());
		ret.setAccuracy( gpsData.getAccuracy());
		ret.setAltitude( gpsData.getAltitude());
		ret.setDirection( gpsData.getDirection());
		ret.setSpeed( gpsData.getSpeed());
		ret.setTime( gpsData.getTime());
		ret.setAddress( gpsData.getAddress());
		ret.setProvider( gpsData.getProvider());
		ret.setBakDate(  gpsData.getBakDate());
		ret.setBakGpsData( gpsData.getBakGpsData());
		return ret;
	}
	/**
	 * 	备份上一可用位置
	 * @param gpsData
	 */
	public void setBakGpsData( GpsData gpsData){
		// Stored on the shared gpsData, from which getData copies the backup date and backup data
		// into each returned object.
		this.gpsData.setBakGpsData(gpsData);
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null){
				mLocation = location;
				// The stored time is the device clock when the callback runs, not the fix time
				// reported by the SDK, which is only logged.
				SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String toDate=simpleFormat.format(new Date());

				// Coordinates are narrowed to float before storing.
				gpsData.setLatitude((float) mLocation.getLatitude());
				gpsData.setLongitude((float) mLocation.getLongitude());
				gpsData.setTime(toDate);
				gpsData.setAddress(mLocation.getAddrStr());

				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : "+ location.getLocType());
				sb.append("\nlatitude : "+ location.getLatitude());
				sb.append("\nlontitude : "+ location.getLongitude());
				sb.append("\nradius : "+ location.getRadius());
				sb.append("\ncity : "+ location.getCity());
				sb.append("\naddr : "+ location.getAddrStr());
				// 161是网络定位结果
				if (location.getLocType() == 61) {
					// Going by this code's own descriptions, type 61 is treated as a GPS fix:
					// provider 1 plus speed, altitude and direction are stored. For 161 (network)
					// only provider 2 is set. For any other type, provider, speed, altitude and
					// direction keep their previous values.
					gpsData.setProvider(1);
					gpsData.setSpeed(location.getSpeed());
					gpsData.setAltitude(location.getAltitude());
					gpsData.setDirection(location.getDirection());
					
					sb.append("\nspeed : "+ location.getSpeed());
					sb.append("\nsatellite : "+ location.getSatelliteNumber());
					sb.append("\nheight : "+ location.getAltitude());
					sb.append("\ndirection : "+ location.getDirection());
					sb.append("\ndescribe : gps定位成功");
				} else if (location.getLocType() == 161) {
					gpsData.setProvider(2);
					
					sb.append("\noperationers : "+ location.getOperators());
					sb.append("\ndescribe : 网络定位成功");
				} else if (location.getLocType() == 66) {
					sb.append("\ndescribe : ");
					sb.append("离线定位成功，离线定位结果也是有效的");
				} else if (location.getLocType() == 167) {
					sb.append("\ndescribe : ");
					sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				} else if (location.getLocType() == 63) {
					sb.append("\ndescribe : ");
					sb.append("网络不同导致定位失败，请检查网络是否通畅");
				} else if (location.getLocType() == 62) {
					sb.append("\ndescribe : ");
					sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				}
				sb.append("\nlocationdescribe : ");
				sb.append(location.getLocationDescribe());// 位置语义化信息
				List<Poi> list = location.getPoiList();// POI数据
				if (list != null) {
					sb.append("\npoilist size = : ");
					sb.append(list.size());
					for (Poi p : list) {
						sb.append("\npoi= : ");
						sb.append(p.getId() + " " + p.getName() + " "
								+ p.getRank());
					}
				}
				// Runs for every non-null callback, whatever the location type, so the coordinates
				// and time set above are persisted for each of them.
				gpsData.saveSharedPreferences();
				if (DEBUG)Log.d(TAG, sb.toString());
				// The shared gpsData instance itself is passed, not a copy, so the receiver sees
				// later updates to it.
				if(secondListener!=null)secondListener.onReceiveLocation(gpsData);
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}

		@Override
		public void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState) {
		}

	}
	
	/**
	 * Callback for code that wants each update after it has been stored; it is set through
	 * setSecondListener, which returns this for chaining.
	 */
	public static interface IReceiveLocationListener
	{	
		/**
		 * 接收返回数据
		 */
		public void onReceiveLocation(GpsData gpsData);
	}
}
