/*
 * Shows the videos found under the external storage "/galrotro.tv/" folder, or under one package's
 * subfolder, as a list whose rows open a player, a crop screen, a tag or share screen, a rename
 * dialog or a delete dialog. ReadVideoAsyn scans the folder off the UI thread, then stores the
 * result in the list field and builds a new MyVideoAdapter over it. Each row's share button looks
 * up its video path in the upload records loaded from the DAO. The rename and delete dialogs
 * report back through onRename and callBack, which update MediaStore, the upload records and the
 * shared list, then redraw the adapter.
 */
package com.galvito.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.galrotro.db.UploadVideoInfo;
import cn.galrotro.db.UploadVideoInfoDao;
import cn.galrotro.model.Video;
import cn.galrotro.ui.CallBackDialog;
import cn.galrotro.ui.CustomDialogFragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.util.List;

/**
 * Lists recorded videos under the external storage folder "/galrotro.tv/", narrowed to one package's
 * subfolder when a package name is given. Each row offers play or crop, share, rename and delete.
 */
public class MyVideoFragment extends BaseListFragment implements
		CustomDialogFragment.OnRenameListener, CallBackDialog.ResultBackListener {
	private static final String TAG = MyVideoFragment.class.getName();
	/**
	 * The only request code onActivityResult acts on; a result with it is expected to carry
	 * "position" and "state" extras.
	 */
	private static final int SHARE_REQUEST_CODE = 0;
	private String videoPath;
	/**
	 * Elements are cast to Video wherever they are read. The field is replaced by each finished
	 * scan and shrunk in place by callBack, so the adapter must be notified after every change.
	 */
	private List<?> list;
	private MyVideoAdapter adapter;
	private String gameName;
	private int gameId;
	private String packagename;
	private ProgressBar pb;
	private UploadVideoInfoDao uploadInfoDao=null;
	/**
	 * Upload records matched to rows by video path; stays null while app is null, and then every
	 * row keeps the plain share style.
	 */
	private List<UploadVideoInfo> uploadInfoList;
	/**
	 * Set to true when a video longer than ten seconds opens the crop screen, so the next onResume
	 * rescans the folder for new files; onPostExecute sets it back to false.
	 */
	private boolean isFromClip=false;
	
	
	/**
	 * Without arguments, packagename stays null after onCreate, so the scan covers the whole base
	 * folder.
	 */
	public MyVideoFragment() {
		super();
	}
	/**
	 * Without a package name (as in the no-argument constructor), videos are read from the base
	 * "/galrotro.tv/" folder.
	 */
	public MyVideoFragment(String gameName, int gameId, String packagename) {
		super();
		this.gameName = gameName;
		this.gameId = gameId;
		this.packagename = packagename;
		// kept with the fragment, so the one the system rebuilds (a turn, a restore) keeps its game
		Bundle args = new Bundle();
		args.putString("gameName", gameName);
		args.putInt("gameId", gameId);
		args.putString("packagename", packagename);
		setArguments(args);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myvideo_list, container,
				false);
		pb=(ProgressBar) view.findViewById(R.id.progressbar);
		
		// videoPath must be set before the scan starts, because doInBackground reads it.
		File sdcardDir = Environment.getExternalStorageDirectory();
		if(packagename!=null){
		// For package "a.b" this gives "<external storage>/galrotro.tv/a.b".
		videoPath = sdcardDir.getPath() + "/galrotro.tv/" + packagename;}
		else{
			videoPath = sdcardDir.getPath() + "/galrotro.tv/";
		}
		Log.d(TAG, "path " + videoPath);
		// A scan starts each time the view is built; the list stays empty of rows until
		// onPostExecute sets an adapter.
		new ReadVideoAsyn().execute();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Gives the base folder alone, whatever the package; the Context argument has no effect on the
	 * result.
	 */
	private String getRootDirectory(Context ctx) {
		File sdcardDir = Environment.getExternalStorageDirectory();
		String path = sdcardDir.getPath() + "/galrotro.tv/";

		return path;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After the crop screen a full rescan picks up the new file and rebuilds the adapter;
		// otherwise only the upload records are reloaded and the rows redrawn, so share buttons
		// reflect any upload state change.
		if(isFromClip){
			new ReadVideoAsyn().execute();
			Log.d(TAG, "== onResume ==  " + isFromClip);
		}else{
			
			if(app!=null){
				uploadInfoDao = app.getDaoSession().getUploadVideoInfoDao();
				uploadInfoList = uploadInfoDao.loadAll();
			}
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
			Log.d(TAG, "== onResume ==  " + isFromClip);
		}
		
	}

	/**
	 * Asks the package manager for activities that accept a default-category ACTION_VIEW of any
	 * "video/" type, logs each package name and returns the list, which may be empty.
	 */
	public List<ResolveInfo> getVideoApps(Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("video/*");
		List<ResolveInfo> apps = ctx.getPackageManager().queryIntentActivities(intent, 0);
		if (apps.size() > 0) {
			Log.d(TAG, "video player " + apps.size());
			for (ResolveInfo resolveInfo : apps) {
				Log.d(TAG, "pgk name is " + resolveInfo.activityInfo.packageName);
			}
		}
		return apps;
	}	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments win over constructor fields, so a fragment rebuilt by the system through
		// the no-argument constructor gets its game back here.
		if (getArguments() != null) {
			gameName = getArguments().getString("gameName");
			gameId = getArguments().getInt("gameId");
			packagename = getArguments().getString("packagename");
		}
		// app comes from the base class; when it is null no upload records are loaded.
		if(app!=null){
			uploadInfoDao = app.getDaoSession().getUploadVideoInfoDao();
			uploadInfoList = uploadInfoDao.loadAll();
		}
	}

	/**
	 * Reads the DATA column of the first row the resolver returns for the URI; the finally block
	 * closes the cursor even when the query or the column lookup throws.
	 */
	public String getFilePathFromVideoURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Video.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	class MyVideoAdapter extends BaseAdapter {
		/**
		 * Looked up when the adapter is built, so the fragment must be attached then;
		 * onPostExecute returns early when getActivity() is null.
		 */
		private LayoutInflater mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyVideoAdapter() {
			super();
		}

		@Override
		public int getCount() {
			// Reads the shared list directly; adapters are only built once a scan has returned a
			// non-null list.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, which shift after callBack removes an item.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its views in a ViewHolder stored as the row's tag, so
			// findViewById runs only once per inflated row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listview_layout, null);
				holder = new ViewHolder();
				holder.tv_date = (TextView) convertView
						.findViewById(R.id.tv_video_date);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_video_time);
				holder.btn_share = (Button) convertView
						.findViewById(R.id.btn_video_share);
				holder.btn_rename = (Button) convertView
						.findViewById(R.id.btn_video_rename);
				holder.btn_delete = (Button) convertView
						.findViewById(R.id.btn_video_delete);
				holder.iv_thum = (ImageView) convertView
						.findViewById(R.id.iv_video_thum);
				holder.iv_play = (ImageView) convertView
						.findViewById(R.id.iv_play_video);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Video video = (Video) list.get(position);
			if (video != null) {
			// Tag 0 means no upload record matches, and a share click opens VideoTagActivity; tag
			// 1 means a match, and it opens TlShareActivity.
			holder.btn_share.setTag(0);
			if(uploadInfoList!=null){
			// The upload state of a matching entry wins; each non-matching entry before it resets the plain share style
			for(UploadVideoInfo info:uploadInfoList){
				if(info.getVideoPath().equals(video.getPath())){
					setButtonState(info.getState(), holder.btn_share);
					holder.btn_share.setTag(1);
					break;
				}
				holder.btn_share.setBackgroundResource(R.drawable.share_button_selector);
				holder.btn_share.setText(getActivity().getResources().getString(R.string.my_video_share));
				holder.btn_share.setTextColor(getActivity().getResources().getColor(
						android.R.color.white));
				holder.btn_share.setTag(0);
			}}
				
			holder.tv_date.setText(video.getTitle());
			ImageLoader.getInstance().displayImage(video.getUri().toString(),
					holder.iv_thum);
			holder.tv_time.setText(millisecondToMinute(video.getDuration()));
			holder.iv_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit is inclusive: a 9,500 ms or 10,000 ms video plays directly, a
					// 10,001 ms one goes to the crop screen.
					if(video.getDuration() <= 10*1000L){
					   Log.d(TAG, " < 10000 !!!");
					DLIntent it = new DLIntent("com.galvito.video", VideoPlayerActivity.class);
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					it.putExtra("path", video.getPath());
					it.putExtra("game_id", gameId);
					DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), it);
					}else{
						 Log.d(TAG, " > 10000 !!!");
						 // Set before the crop screen starts, so onResume rescans when the user
						 // comes back.
						 isFromClip=true;
						 DLIntent it = new DLIntent("com.galvito.video", VideoCropActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						it.putExtra("path", video.getPath());
						it.putExtra("game_id", gameId);
						DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), it);
					}

				}
			});
			holder.btn_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					   DLIntent intent;
					   // The tag is read when the button is clicked, not when the row was drawn,
					   // so a recycled row uses the value of its current video.
					   int tag=(Integer) v.getTag();
					if(tag==0){
						intent = new DLIntent("com.galvito.video", VideoTagActivity.class);
					}else{
					 intent = new DLIntent("com.galvito.video", TlShareActivity.class);
					}
					Bundle bundle = new Bundle();
					bundle.putString("video_path", video.getPath());
					bundle.putString("gameName", gameName);
					bundle.putInt("gameId", gameId);
					bundle.putString("packagename", packagename);
					// The cast binds before the division: 65,400 ms becomes 65400 / 1000 = 65
					// seconds, with the fraction dropped.
					bundle.putInt("Duration", (int) video.getDuration() / 1000);
					intent.putExtras(bundle);
					
					   DLPluginManager.getInstance(getActivity()).startPluginActivity(getActivity(), intent);
				}
			});
			holder.btn_rename.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog gets the shared list and the row position; its result comes back
					// through onRename.
					CustomDialogFragment dialog = new CustomDialogFragment(
							MyVideoFragment.this, list);
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("name", video.getTitle());
					bundle.putString("path", video.getPath());
					dialog.setArguments(bundle);
					dialog.show(getFragmentManager().beginTransaction(),
							"rename");

				}
			});
			holder.btn_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog gets the path and the position; when it calls back, callBack
					// deletes the file and removes that list entry.
					CallBackDialog callBackDialog = new CallBackDialog(getActivity(), 
							MyVideoFragment.this, video.getPath(), position);
					callBackDialog.show();
				}
			});
			}
			return convertView;
		}
	}

	/**
	 * One row's views, kept in the row's tag by getView.
	 */
	public static class ViewHolder {
		TextView tv_date;
		TextView tv_time;
		Button btn_share;
		Button btn_rename;
		Button btn_delete;
		ImageView iv_thum;
		ImageView iv_play;
	}

	/**
	 * Builds the video list with VideoProvider and hands it to the UI thread.
	 */
	class ReadVideoAsyn extends AsyncTask<Void, Void, List<?>> {

		@Override
		protected List<?> doInBackground(Void... params) {
			// The scanned videos are handed to onPostExecute, which replaces the list field on the
			// UI thread, so the adapter never sees the list change under it; a fragment that has
			// left its screen (a turn) drops them.
			AbstructProvider provider = new VideoProvider(getActivity());
			return provider.getList(videoPath);
		}

		@Override
		protected void onPostExecute(List<?> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {
				return;
			}
			list = result;
			
			if (list != null) {
				// After a crop, the upload records are reloaded before the new adapter is built,
				// and the flag is cleared so the next plain resume only redraws.
				if(isFromClip){
					if(app!=null){
						uploadInfoDao = app.getDaoSession().getUploadVideoInfoDao();
						uploadInfoList = uploadInfoDao.loadAll();
					}
					Log.d(TAG, "list size " + list.size() + " " + isFromClip);
					adapter = new MyVideoAdapter();
					setListAdapter(adapter);
					isFromClip=false;
					Log.d(TAG, "== ReadVideoAsyn ==  " + isFromClip);
				}else{
				Log.d(TAG, "list size " + list.size() + " " + isFromClip);
				adapter = new MyVideoAdapter();
				setListAdapter(adapter);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a share result with RESULT_OK, a non-null intent and both extras at zero or above
		// reloads the upload records and redraws the rows.
		switch (requestCode) {
		case SHARE_REQUEST_CODE:
			switch (resultCode) {
			case Activity.RESULT_OK:
				if(data!=null){
				int position = data.getIntExtra("position", -1);
				int state = data.getIntExtra("state", -1);
				if(position>-1&&state>-1){
				if(app!=null){
					// The old list is emptied before the DAO supplies a new one.
					uploadInfoList.clear();
					uploadInfoDao = app.getDaoSession().getUploadVideoInfoDao();
					uploadInfoList = uploadInfoDao.loadAll();
				}
				adapter.notifyDataSetChanged();}}
				break;

			default:
				break;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * States 0, 1 and 2 all use the pause background and the font colour, differing only in text
	 * (pause, share, continue); any other value leaves the button's look unchanged.
	 */
	public void setButtonState(int state,Button btnUpload){
		switch (state) {
		case 0:
			btnUpload.setBackgroundResource(R.drawable.btn_pause_selector);
			btnUpload.setText(getActivity().getResources().getString(R.string.share_pause));
			btnUpload.setTextColor(getActivity().getResources().getColor(
					R.color.font_color));
			break;
		case 1:
			btnUpload.setBackgroundResource(R.drawable.btn_pause_selector);
			btnUpload.setText(getActivity().getString(R.string.share_button));
			btnUpload.setTextColor(getActivity().getResources().getColor(
					R.color.font_color));
			break;
		case 2:
			btnUpload.setBackgroundResource(R.drawable.btn_pause_selector);
			btnUpload.setText(getActivity().getResources().getString(R.string.share_continue));
			btnUpload.setTextColor(getActivity().getResources().getColor(
					R.color.font_color));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRename(int position, String newName, String oldPath,
			String newPath) {
		// The MediaStore row whose DATA equals oldPath gets the new title and path, and the first
		// upload record with oldPath is repointed and saved. Any exception shows the failure toast
		// and returns before the in-memory list changes.
		try {
			ContentResolver resolver = getActivity().getContentResolver();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.TITLE, newName);
			values.put(MediaStore.Video.Media.DATA, newPath);
			resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					values, MediaStore.Video.Media.DATA + "=?",
					new String[] { oldPath });
			if(uploadInfoList!=null){
			for(UploadVideoInfo info:uploadInfoList){
				if(info.getVideoPath().equals(oldPath)){
					info.setVideoPath(newPath);
					uploadInfoDao.update(info);
					break;
				}
			}}
		} catch (Exception e) {
			Toast.makeText(getActivity(),
					getActivity().getResources().getString(R.string.rename_failed),
					Toast.LENGTH_SHORT).show();
			return;
		}
		((Video)list.get(position)).setTitle(newName);
		((Video)list.get(position)).setPath(newPath);
		// The row's Video was updated in place above, so a redraw shows the new title, and later
		// clicks use the new path.
		adapter.notifyDataSetChanged();
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.rename_success),
				Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void callBack(int chooseType, final String path, int position) {
		// chooseType does not affect the outcome. The MediaStore row and the list entry are
		// removed whether or not the file delete succeeded; only the toast differs.
		File file = new File(path);
		if (file != null && file.delete()) {
			ShortToast.show(getActivity(), getActivity().getResources().getString(R.string.del_success), 200);
		}else
			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.del_failed),
					Toast.LENGTH_SHORT).show();
		ContentResolver resolver = getActivity().getContentResolver();
		resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.DATA + "=?",
				new String[] { path });
		// Removing by position shifts every later row up by one, so the redraw that follows
		// rebinds their click handlers to the new positions.
		list.remove(position);
		adapter.notifyDataSetChanged();
	}

}
