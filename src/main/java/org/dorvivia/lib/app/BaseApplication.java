/*
 * Keeps the running Application in static fields so any code can reach it and its context,
 * installs CrashHandler on start, and lazily creates one Cache for the process. The constructor
 * already sets the statics, so they are usable before onCreate runs.
 */
package org.dorvivia.lib.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class BaseApplication extends Application {
	protected static BaseApplication instance;
	protected static Context mContext;
	protected static boolean isDebug = false;
	protected Cache cache;

	public BaseApplication() {		
		mContext = this ;
		instance = this ;
	}
	
    @Override  
    public void onCreate() {  
        super.onCreate();  
        instance = this;
        mContext = this;
        CrashHandler.getInstance().init();
    }
    
	public static synchronized BaseApplication getInstance() {
		return instance;
	}

	/**
	 * Throws GlobalException when no application instance has set mContext yet.
	 */
	public static Context getContext() {
		if (null == mContext) {
			throw new GlobalException(
					"Application context is null. Maybe you haven't configured your application name "
							+ "with \""
							+ "org.litepal.LitePalApplication"
							+ "\" in your AndroidManifest.xml. Or you can write your own application class, but "
							+ "remember to extend "
							+ "LitePalApplication"
							+ " as parent class.");
		}
		return mContext;
	}
	
	/**
	 * Created from the application context on the first call and returned again afterwards.
	 */
	public synchronized Cache getCache(){
		if(cache==null){
			cache = Cache.get(getContext()) ;
		}
		return cache ;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Resets the static context to the application context.
		mContext = getApplicationContext();
	}
	
    /**
     * 判断是否为debug模式
     */
    public boolean isDebug() {
        return isDebug;
    }
    
    /**
     * Returns the version name and the version code as text, e.g. code 3 becomes "3"; both entries
     * stay null if the package lookup throws.
     */
    public String[] getAppInfor() {
    	String appinfo[] = new String[2];
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);  
            String appVersionName = packInfo.versionName;
            int appVersionCode = packInfo.versionCode;
            appinfo[0] = appVersionName;
            appinfo[1] = String.valueOf(appVersionCode);
        } catch (Exception e) {
        	LogCat.e(e.getMessage(),e);
        }
        return appinfo;
    }

}
