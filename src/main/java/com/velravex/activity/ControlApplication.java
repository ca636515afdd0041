/*
 * Holds app-wide setup and static state that other screens read, including shared-preference key
 * names, login and location fields. onCreate stores the instance, turns on the Stetho inspector in
 * debuggable builds and configures the image loader. It then starts a Baidu location client whose
 * listener writes the static latitude, longitude and CityName. If external storage is mounted, it
 * initializes RongIM in the main and push processes, and initializes the event and context helpers
 * in the main process only. getCurProcessName works out which process is running.
 */
package com.velravex.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.facebook.stetho.Stetho;
import com.belnotec.activity.rong.DemoContext;
import com.belnotec.activity.rong.RongCloudEvent;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;

public class ControlApplication extends Application{
	//是否是第一次进入程序
	public static boolean isInit = false;
	public static boolean LoginStatus = false;
	public static int FirstType = 0;
	public final static String PARAMS = "zhinengjiaju";
	public static String CityName = "";
	/**
	 * Written by MyLocationListener on each fix; stays 0 until the first location arrives.
	 */
	public static double longitude = 0;
	public static double latitude = 0;
	/**
	 * Assigned in onCreate, which getInstance depends on.
	 */
	private static ControlApplication instance;
	//是否开启了GPS
	public static final String SETTING_OPENGPS = "setting_opengps";
	//下拉更新
	public static final String UPDATE_DATE = "update_date";
	//存储融云的token
	public static final String RYTOKEN = "rytoken";
	//LauncherImage
	public static final String LAUNCHERIMAGE = "LauncherImage";
	public static final String PAY = "pay";
	public static final String SHOPING = "shoping";
	public static final String ABOUTUS="aboutus";
	public static final String CUSTOMER="customer";
	public static final String NOTES = "notes";
	public static final String TOKEN="token";
	public static final String USERNAME="username";
	public static final String LOGININFO="logininfo";
	//分类
	public static final String CATFILEINFO="catFileInfo";
	public static final String CATFILETIME="catFileTime";
	//天气信息
	public static final String WEATHERINFO="weatherinfo";
	public static final String BBS = "bbs";
	public static final String CULTURE = "culture";
	public static final String JOIN = "join";
	

	/**
	 * Read only by InitLocation when it builds the client options.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private String tempcoor = "gcj02";
	
	public LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	/**
	 * Before onCreate has run, each call returns a fresh object that is not stored, so callers get
	 * the running Application only after startup.
	 */
	public static ControlApplication getInstance() {  
        if (instance == null) {  
            return new ControlApplication();  
        }  
        return instance;  
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		    // Everything up to the storage check runs in every process of the app, because
		    // Application.onCreate runs once per process. The debug inspector runs only in a
		    // debuggable build.
		    if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
		        Stetho.initialize(
	                    Stetho.newInitializerBuilder(this)
	                            .enableDumpapp(
	                                    Stetho.defaultDumperPluginsProvider(this))
	                            .enableWebKitInspector(
	                                    Stetho.defaultInspectorModulesProvider(this))
	                            .build());
		    }
		initImageLoader(instance);
		/***
         * 初始化定位sdk
         */
		mLocationClient = new LocationClient(getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener( mMyLocationListener ); //注册监听函数
        InitLocation();

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The process name is matched against the app's main process and RongIM's push
			// process; any other process skips IM setup.
			if ("com.velravex.activity".equals(getCurProcessName(getApplicationContext())) ||
					"io.rong.push".equals(getCurProcessName(getApplicationContext()))) {
		RongIM.init(this);

		if ("com.velravex.activity".equals(getCurProcessName(getApplicationContext()))) {
			/**
			 * 融云SDK事件监听处理，仅限主进程
			 */
			RongCloudEvent.init(this);
			DemoContext.init(this);
		}

	}}}
	
	public void initImageLoader(Context context) {
		// Downloaded images are cached both in memory and on disk unless a caller passes its own
		// options.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
				.build();// 创建配置过得DisplayImageOption对象
		// Uses four worker threads at priority NORM_PRIORITY - 2 (5 - 2 = 3), so image loading
		// yields to the UI thread. Tasks run LIFO, so the image requested most recently loads
		// first. Disk cache files are named by MD5 hash, and memory keeps only one size per image.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.threadPoolSize(4).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);

	}
	
	/***
     * 
     * 初始化定位相关
     */
    private void InitLocation(){
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(tempMode);//设置定位模式
        option.setCoorType(tempcoor);//设置坐标类型
        int span=1000;
        // Integer.valueOf of this constant always succeeds, so span ends up as 1800000.
        try {
            span = Integer.valueOf(1800000);
        } catch (Exception e) {
            span=1000;
        }
        option.setScanSpan( span );//设置发起定位请求的间隔时间
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        // start() comes after setLocOption, so the client begins with these options.
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }
    
	/**
	 * Finds the process name by matching this process's pid against the running app processes. It
	 * returns null when no entry matches, and then neither name check in onCreate passes.
	 */
	public String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}

    /**
     * An inner class, but it writes only static fields, so readers elsewhere see whichever fix
     * arrived last.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	try{
        		// The coordinates are stored first; a null city then throws, and CityName keeps its
        		// previous value.
        		latitude = location.getLatitude();
        		longitude = location.getLongitude();
        		CityName = location.getCity().toString();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
		}
		
	}


}
