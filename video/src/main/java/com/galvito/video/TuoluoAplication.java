/*
 * Process-wide holder for the app's DAO database objects and its preference file, built once on
 * the first getInstance call. The private constructor opens the writable database, wraps it in a
 * DaoMaster and a DaoSession, and configures the shared ImageLoader. Callers then take the session
 * or the raw database from the getters. initApplication repeats the database setup only while db
 * is still null, and it does not touch ImageLoader.
 */
package com.galvito.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.galrotro.db.DaoMaster;
import cn.galrotro.db.DaoSession;
import cn.galrotro.model.SessionDao;
import cn.galrotro.model.UserDao;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class TuoluoAplication {
	private static final String TAG = "galrotro";
	private SQLiteDatabase db;
	private  DaoMaster daoMaster;
	private  DaoSession daoSession;
	private UserDao userDao;
	private SessionDao sessionDao;
	
	private SharedPreferences pref;
	private static TuoluoAplication tlInstance = null;
	
	private TuoluoAplication(Context ctx){
		// This is always true in a new instance, since fields start null.
		if (db == null) {
			pref = ctx.getSharedPreferences("tuoluo",
					Context.MODE_PRIVATE);
			
			// the app's own database folder: the user and session stay out of other apps' reach
			String db_name = "galrotro";
			Log.d(TAG, "db path is : "+db_name);
			  DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(ctx,db_name, null);  
			    db = helper.getWritableDatabase();
			    daoMaster = new DaoMaster(db);  
			    daoSession = daoMaster.newSession();
			    // Image loading runs below normal thread priority and keeps one size per image in
			    // memory. It names disk cache files by MD5 hash, caps the disk cache at 50 MB and
			    // serves the newest request first (LIFO).
			    final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ctx)
			            .threadPriority(Thread.NORM_PRIORITY - 2)
			            .denyCacheImageMultipleSizesInMemory()
			            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
			            .diskCacheSize(50 * 1024 * 1024) // 50 Mb
			            .tasksProcessingOrder(QueueProcessingType.LIFO)
			            .writeDebugLogs()
			            .build();
			    ImageLoader.getInstance().init(config);
			}
		
	}
	/**
	 * Only the first caller's Context is used; later calls return the same instance and ignore
	 * their argument.
	 */
	public static TuoluoAplication getInstance(Context ctx) {
		if(tlInstance == null) {
			tlInstance = new TuoluoAplication(ctx);
		}
		return tlInstance;
	}
	
	public void initApplication(Context ctx) {
		if (db == null) {
			pref = ctx.getSharedPreferences("tuoluo", Context.MODE_PRIVATE);
			String db_name = "galrotro";
			Log.d(TAG, "db path is : "+db_name);
			DaoMaster.DevOpenHelper  helper = new DaoMaster.DevOpenHelper(ctx,db_name, null);  
			 db = helper.getWritableDatabase();  
			 daoMaster = new DaoMaster(db);  
			 daoSession = daoMaster.newSession();
	
		}		
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
	 public SQLiteDatabase getDb() {
		 return db;
	 }
	/**
	 * Returns null until setUserDao is called, since nothing else here assigns the field.
	 */
	public UserDao getUserDao() {
		return userDao;
	}
	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}
	public SessionDao getSessionDao() {
		return sessionDao;
	}
	public void setSessionDao(SessionDao sessionDao) {
		this.sessionDao = sessionDao;
	}
	
}
