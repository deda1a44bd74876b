/*
 * A bound, sticky Android service that records online time for the logged-in user. A Timer runs
 * heartTask every three minutes. When setUid has supplied a nonzero uid, each tick stores a row
 * holding that uid and the current time in seconds. It then reads the newest 20 rows and acts only
 * when at least 10 exist. It groups those rows by uid and merges rows whose end times lie within
 * five minutes of each other into UsageBean sessions. Finally it hands the sessions and the ids of
 * every row it read to AccountMgr.statOnline.
 */
package com.welvavan.sdk.login.usage;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.welvavan.sdk.framework.base.log.HLog;
import com.welvavan.sdk.login.AccountMgr;
import com.welvavan.sdk.login.LoginUri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LogService extends Service {

	private static final String TAG = "LogService";

	private long uid = 0L;

	/**
	 * The largest number of rows read from the table per tick.
	 */
	private static final int QueryLimit = 20;
	/**
	 * If fewer rows than this are read, the tick reports nothing and leaves the rows in the table.
	 */
	private static final int DataThreshold = 10;
	/**
	 * Seconds between heartbeats. This is also the length credited before the first row of each
	 * session.
	 */
	private static final int Interval = 60*3; // 3*60	
	/**
	 * A gap in seconds larger than this between consecutive rows of one uid starts a new session.
	 */
	private static final int PeriodInterrupt = 60*5; //  5*60	
	
	 /**
	  * onBind returns this binder, so clients in the same process can reach the service object
	  * directly.
	  */
	 public class LocalBinder extends Binder {
	        public LogService getService() {
	            // Return this instance of LocalService so clients can call public methods
	            return LogService.this;
	        }
	  }

	@Override
	public void onCreate() {
		HLog.info(TAG, "onCreate...");
		heartTimer = new Timer();
    	task = new TimerTask() {
            @Override
            public void run() {
				try {
					heartTask();
				} catch (Throwable e) {
					HLog.error(TAG, "error", e);
				}
            }
		};	

    	// 180 × 1000 = 180000 ms for both values, so the first tick comes three minutes after
    	// creation and no row is written at start.
    	int delay = Interval * 1000;
    	int period = Interval * 1000;
    	heartTimer.schedule(task, delay, period);
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	HLog.info(TAG, "Received start id " + startId + ": " + intent);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        return START_STICKY;
    }

	private Timer heartTimer;
    private TimerTask task;
    @Override
    public void onDestroy() {
        // cancel stops future runs of the task. A run already in progress still completes.
        heartTimer.cancel();
    }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
    // Binder given to clients
    private final IBinder mBinder = new LocalBinder();
    
    private void heartTask() {
    		if (LoginUri.DEBUG) {
    			HLog.info(TAG, "heartTask uid %d", uid);
    		}

    		if (uid != 0) {

		    	UsageDbInfo info = new UsageDbInfo();
		        info.uid = uid;
		        // Milliseconds are divided by 1000, so endtime is in seconds since the epoch.
		        info.endtime= Calendar.getInstance().getTimeInMillis() / 1000;
		        UsageDb.getInstance().saveInfo(info, null);
		
		        HLog.info(TAG, "insert uid(%d) endtime(%d)", info.uid, info.endtime);
    		}
        
        if (LoginUri.DEBUG) {
            List<UsageDbInfo> tempData = null;
    		try {
    			tempData = UsageDb.getInstance().syncQueryInfos(new Object());
    		} catch (Exception e) {
    			HLog.error(TAG, "sync load res info e %s", e.toString());
    		}
		    	
    		HLog.info(TAG, "datasize is %d", tempData.size());
		}
        
        List<UsageDbInfo> descendingData = null;
        try {
        		// Rows come back newest first by endtime, at most QueryLimit of them.
        		descendingData = UsageDb.getInstance().syncQueryInfosLimit(QueryLimit, new Object());
		} catch (Exception e) {
			HLog.error(TAG, "sync load res info e %s", e.toString());
		}
        		
        if (descendingData.size() < DataThreshold) {
        		return;
        }
		
        List<Integer> ids = new ArrayList<Integer>();

        Map<Long, ArrayList<UsageDbInfo>> tempMap = new HashMap<Long, ArrayList<UsageDbInfo>>();

        // group records by uid, oldest first
        for(int i=descendingData.size()-1; i>=0; i--)  {        	
        	
        	// The loop walks from the last index down, so it visits rows oldest first. Each uid's
        	// list therefore ends up in ascending endtime order, which the merge below relies on.
        	UsageDbInfo info = descendingData.get(i);
        	if (tempMap.containsKey(info.uid)) {
    			ArrayList<UsageDbInfo> beanlist = tempMap.get(info.uid);
    			beanlist.add(info);
        	} else {
    			ArrayList<UsageDbInfo> beanlist = new ArrayList<UsageDbInfo>();
    			beanlist.add(info);
    			tempMap.put(info.uid, beanlist);
        	}
			
        	if (LoginUri.DEBUG) {
        		HLog.info(TAG, "rid %d", info.rid);
        	}
            // Every row read is collected here, whatever its uid, so all of them are passed to
            // statOnline.
            ids.add(info.rid);
        }
        
        List<UsageBean> beans = new ArrayList<UsageBean>();
        // HashMap iteration order is unspecified, so sessions for different uids appear in beans
        // in no fixed order.
        for(Map.Entry<Long, ArrayList<UsageDbInfo>> entry:tempMap.entrySet())  {        	
        	HLog.verbose(TAG, "key(%d) ", entry.getKey());
        	final ArrayList<UsageDbInfo> uidUsageList = entry.getValue();
      	
        	if (LoginUri.DEBUG) {
        		for (int i = 0; i < uidUsageList.size(); i ++) {
        			HLog.info(TAG, "uid(%d) endtime(%d) rid(%d)", entry.getKey(), uidUsageList.get(i).endtime, uidUsageList.get(i).rid);
        		}
        	}
        	
        	// merge consecutive records into one session until a gap exceeds PeriodInterrupt
        	int i = 0;
        	while (i < uidUsageList.size()) {
        	
        		UsageDbInfo info = uidUsageList.get(i);
        	
        		UsageBean bean = new UsageBean();
        		bean.uid = entry.getKey();
        		// The first row of a session is credited a full Interval before its end time. For
        		// example, endtime 1000 gives starttime 820.
        		bean.starttime = info.endtime - Interval;
        		bean.endtime = info.endtime;
        		
				int j = i+1;				
				while (j < uidUsageList.size()) {
					UsageDbInfo nextinfo = uidUsageList.get(j);
					// Example with endtimes 1000, 1180 and 1600: 1180 − 1000 = 180 ≤ 300, so the
					// rows merge and endtime becomes 1180. Then 1600 − 1180 = 420 > 300, so the
					// loop breaks. This yields the sessions 820–1180 and 1420–1600.
					if ((nextinfo.endtime-bean.endtime) > PeriodInterrupt) {
						break;
					}
					bean.endtime = nextinfo.endtime;
					j++;
				}
				// The outer loop resumes at the first row that was not merged, so each row belongs
				// to exactly one session.
				i = j;
						
				beans.add(bean);
				
            	HLog.info(TAG, "bean uid(%d) starttime(%d) endtime(%d)", bean.uid,bean.starttime, bean.endtime);
        	}
        }
        
        
        
        if (LoginUri.DEBUG) {
    		HLog.info(TAG, "ids %s", ids.toString());
        }
        
        AccountMgr.getInstance().statOnline(beans,ids);
 
    }

	/**
	 * Setting 0 stops new rows from being written. Rows already stored are still grouped and
	 * reported on later ticks.
	 */
	public void setUid(long id) {
		uid = id;
	}
}
