/*
 * Keeps LogService bound while a chosen activity is in the foreground and tells the service which
 * user is logged in. The constructor subscribes a handler to SdkEvent notifications and registers
 * activity lifecycle callbacks on the Application. Resuming an activity whose local class name
 * contains the given name binds the service; stopping such an activity unbinds it. The uid is kept
 * in mUid so it can be pushed to the service once the connection is established, even if the login
 * came before the bind. onTerminate removes only the event subscription; the lifecycle callbacks
 * stay registered.
 */
package com.welvavan.sdk.login.usage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.welvavan.sdk.SdkEvent;
import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.framework.base.notification.CallbackHandler;
import com.welvavan.sdk.framework.base.notification.EventNotifyCenter;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginCode;

public class LogServiceDaemon{

	// tag
	private static final String TAG = "LogServiceDaemon";

	// login uid，service to transfer to LogService
	private long mUid = 0L;
	
	/**
	 * This field is non-null only between onServiceConnected and onServiceDisconnected.
	 */
	private LogService mLogService = null;
	private Application mApplication = null;
	
	private String mActivityName;
	
	/**
	 * Records that bindService was called, so unbindService is issued only after a bind.
	 */
	private boolean mIsBound = false;

	/**
	 * activityname is matched as a substring of each activity's local class name. A null name
	 * skips the lifecycle registration entirely.
	 */
	public LogServiceDaemon(Application app,String activityname) {
		mApplication = app;
		mActivityName = activityname;
		
		// Add a callback to events
		EventNotifyCenter.add(SdkEvent.class, mLoginCallback);
		
		registerLocalService();
	}
	
	

	public void onTerminate() {
		// Remove a callback
		if (mLoginCallback != null) {
			EventNotifyCenter.remove(mLoginCallback);
		}
	}
	
	
	
    /**
     * EventNotifyCenter dispatches to these methods according to the message value in each
     * MessageHandler annotation.
     */
    private CallbackHandler mLoginCallback = new CallbackHandler() {
        /**
         * 登录回调
         */
        @EventNotifyCenter.MessageHandler(message = 1025)
		public void onLogin(LoginCode errCode, boolean fromLoginActivity) {
			// A failed login leaves mUid and the service's uid unchanged.
			if (errCode.isSucc()) {
				AccountMgr.HlxToken hlxToken = AccountMgr.getInstance().getToken();
				if (hlxToken != null) {
					mUid = hlxToken.uid;
				}
		    	// If the service is not bound yet, the uid waits in mUid and is sent from
		    	// onServiceConnected.
		    	if (mLogService != null && hlxToken != null) {
		    		mLogService.setUid(hlxToken.uid);
		    	}
			} 
			
			
		}
        

        /**
         * 注销回调
         */
        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onLogout() {
        	// Resetting the uid to 0 stops LogService from writing new rows.
        	mUid = 0;
    		if (mLogService != null) {
    			mLogService.setUid(mUid);
    		}

    		
        }
    };
    
    private ServiceConnection mLogServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
        	
        	// The cast holds because the service runs in this process and its onBind returns a
        	// LocalBinder.
        	mLogService = ((LogService.LocalBinder)service).getService();
            if (mLogService != null) {
            	mLogService.setUid(mUid);
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mLogService = null;
        }
    };
    
    /**
     * BIND_AUTO_CREATE creates LogService if it is not already running. Unbinding happens only
     * when mIsBound says a bind was made.
     */
    private void switchLogService(boolean on) {
    	
    	if (mApplication == null)
    		return;
    	if (on) {
    		mApplication.bindService(new Intent(mApplication, LogService.class), mLogServiceConnection, Context.BIND_AUTO_CREATE);
        	mIsBound = true;
    	}
    	else if (mIsBound) {
        	mApplication.unbindService(mLogServiceConnection);
        	mIsBound = false;
    	}
    	
    }
    
    @SuppressLint("NewApi")
	private void registerLocalService() {
    	
    	if (mApplication == null || mActivityName == null)
    		return;
    	
    	//registerActivityLifecycleCallbacks Android ICS4.0 14
    	if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    		mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

    			
    			@Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Do Nothing
                }
        		
        		@Override
        		public void onActivityDestroyed(Activity activity) {
        			
        		}
        		//Activity被启动
        		@Override
        		public void onActivityStarted(Activity activity) {
        			
        		}
        		//Activity被停止
                @Override
                public void onActivityStopped(Activity activity) {
                   
                    // The match is a substring test, so a name such as "Main" also matches
                    // "ui.MainActivity".
                    if (activity!=null&&activity.getLocalClassName()!=null){
                    	if(activity.getLocalClassName().contains(mActivityName)) {
                    		switchLogService(false);
                    	}
               		
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Do Nothing
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    // Do Nothing
                }
                //Activity处于活动状态
                @Override
                public void onActivityResumed(Activity activity) {
                    HLog.info(TAG, "activity name %s",activity.getLocalClassName());
                    if (activity!=null&&activity.getLocalClassName()!=null){
                    	if(activity.getLocalClassName().contains(mActivityName)) {
                    		switchLogService(true);
                    	}
               		
                    }
                }
            });
    }

}
