/*
 * Shows the scheduled notifications stored in AppActivity.datas. Each start launches a thread that
 * runs checkDate every two minutes. checkDate compares the local time of day with each entry and
 * shows at most one due notification per pass. lastTime remembers the previous pass so an entry
 * does not fire again later that day, and countId gives each notification its own id.
 */
package com.bririrex.fsn;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;

import com.obratro.sl.fsn.R;

public class PushService extends Service {
	/**
	 * Seconds since midnight at the previous pass. It is static, so every polling thread shares
	 * it.
	 */
	public static int lastTime = 0;
	/**
	 * Next notification id. It grows by one per notification, so a new notification does not
	 * replace an earlier one in the status bar.
	 */
	public static int countId = 1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		Log.i("push_service", "push_service onCreate");
	}

	public int checkDate() {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		// Seconds since local midnight, the same unit as the stored entry times; at 12:00:20 this
		// is 43220.
		int now = t.hour*3600+t.minute*60+t.second;
		
		synchronized (AppActivity.datas) {			
			for (int i = 0,size = AppActivity.datas.size(); i < size; i++) {
				int entryTime = Integer.parseInt(AppActivity.datas.get(i).get(0));
				// An entry fires if its time passed since the last check and now is within 7200
				// seconds of it. Example: entryTime 43200, lastTime 43100, now 43220 fires; on the next
				// check lastTime is 43220, so it will not fire again. A lastTime after now is the
				// day before, so every time up to now counts as passed.
				int entryEnd = entryTime+7200;
				String title = AppActivity.datas.get(i).get(1);
				String detail = AppActivity.datas.get(i).get(2);
				if((lastTime< entryTime || lastTime > now)&&now>=entryTime && now<entryEnd){					
					// JELLY_BEAN and newer use Notification.Builder, and GINGERBREAD up to that
					// use the older Notification API. Earlier versions show nothing, but the entry
					// still counts as handled for this pass.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
						showNotification(title, detail);
					}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){//2.3
						showLegacyNotification(title, detail);
					}				
					// Stops after the first due entry, so one pass shows at most one notification.
					break;
				}
			}
			lastTime = now;
		}
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showNotification(String title, String detail) {		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int notificationIcon = R.drawable.app_icon;
		CharSequence notificationTitle = title;
		long when = System.currentTimeMillis();

	    Notification.Builder mBuilder = new Notification.Builder(this)
	    .setSmallIcon(notificationIcon)
	    .setContentTitle(notificationTitle)
	    .setContentText(detail)	    
	    .setDefaults(Notification.DEFAULT_ALL)
	    .setWhen(when)
	    .setTicker(notificationTitle)
	    .setAutoCancel(true);  	    
	    
	    Intent intent = null;
		try {
			intent = new Intent();
			ComponentName componentName = new ComponentName(this, Class.forName("com.bririrex.fsn.AppActivity"));
			intent.setComponent(componentName);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_MAIN);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		// Tapping the notification opens AppActivity in a new task, and setAutoCancel then removes
		// the notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,0);
	    mBuilder.setContentIntent(pendingIntent);
	    
	    mNotificationManager.notify(countId++, mBuilder.build());  		
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void showLegacyNotification(String title, String detail) {		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		int notificationIcon = R.drawable.app_icon;
		long when = System.currentTimeMillis();

		Notification n = new Notification(notificationIcon,title,when);
	    
	    Intent intent = null;
		try {
			intent = new Intent();
			ComponentName componentName = new ComponentName(this, Class.forName("com.bririrex.fsn.AppActivity"));
			intent.setComponent(componentName);
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    intent.setAction(Intent.ACTION_MAIN);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,0);
		n.setLatestEventInfo(this, title, detail, pendingIntent);
	    
	    mNotificationManager.notify(countId++,n);  		
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
			Log.i("push_service", "push_service start");
		 // Each onStart call starts another thread, and each one loops forever. It sleeps 120000
		 // ms before every checkDate, so the first check comes two minutes after start. An
		 // interrupt only skips that one pass.
		 new Thread(new Runnable() {
		       @Override
		       public void run()
		       {
		         while (true)
		         {
		           try {
		        	   Thread.sleep(1000*120);
		        	   checkDate();
		           } catch (InterruptedException e) {
		        	   e.printStackTrace();
		           }
		         }
		       }
		     }).start();
	}

	public void onDestroy() {
		super.onDestroy();
		Log.i("push_service", "push_service destroy");
	}
}
