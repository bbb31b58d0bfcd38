/*
 * Lets the user pick a sub-range of a video with a two-thumb slider, preview it, and trim it into
 * a new file. onCreate loads the video's metadata, wires the VideoView and buttons, and starts a
 * 500 ms timer whose task posts message 1 to processHandler while playback runs; the handler then
 * moves the slider and stops playback at the right thumb. SeekBarValueChanged stores the thumb
 * positions, which bound playback and are read by ClipAsynTask. That task trims in the background,
 * asks the media scanner to index the output, and opens VideoPlayerActivity on the new file.
 * onDestroy stops the timer so its thread stops posting.
 */
package com.galvito.video;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.galrotro.model.Video;

import com.ymtx.dynamicload.internal.DLIntent;
import com.ymtx.dynamicload.internal.DLPluginManager;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCropActivity extends BaseActivity implements VideoSliceSeekBar.SeekBarChangeListener, View.OnClickListener {
    private ImageButton btnBack;
    private Button btnCancel;
    private Button btnCut;
    private Button btnConfirm;
    private VideoView videoView;
    private ImageButton ibPlayer;
    private TextView videoTime;
    private VideoSliceSeekBar sbProgress;
    private TextView tvPropressTime;
    private Video video;
    /**
     * Video length in milliseconds, the same unit as VideoView positions; it is also the slider
     * maximum and the default right thumb.
     */
    private long duration;

    /**
     * Both are null while stopped; startTimer builds new ones only when mTimer is null.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Selected range in milliseconds; 0 and duration together mean the whole video, which confirm
     * rejects as "nothing chosen".
     */
    private long leftThumbValue = 0L;
    private long rightThumbValue = 0L;

    /**
     * Formats millisecond offsets as minutes:seconds; mm wraps at an hour, so 3,725,000 ms (1 h 2
     * min 5 s) shows as "02:05".
     */
    private static SimpleDateFormat df = new SimpleDateFormat("mm:ss", Locale.getDefault());
    static {
        // positions and lengths, not clock times: no zone offset
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private int width;
    private int height;

    /**
     * Built on the main thread during field initialisation, so messages run there: 0 hides the
     * play button, 1 is a progress tick, 2 leaves cut mode, 3 enters cut mode, 4 locks
     * orientation; returning false also lets the Handler's own handleMessage run.
     */
    private Handler processHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    ibPlayer.setVisibility(View.GONE);
                    break;
                case 1:
                    int currentPosition = videoView.getCurrentPosition();
                    sbProgress.videoPlayingProgress(currentPosition);
                    tvPropressTime.setText(df.format(new Date(currentPosition)));
                    // stop playback at the end of the selected range and rewind to its start
                    if (rightThumbValue != duration && currentPosition >= rightThumbValue) {
                        videoView.pause();
                        videoView.seekTo((int) leftThumbValue);
                        ibPlayer.setBackgroundResource(R.drawable.ic_crop_play);
                        ibPlayer.setVisibility(View.VISIBLE);
                        sbProgress.videoPlayingProgress((int) leftThumbValue);
                        tvPropressTime.setText(df.format(new Date(leftThumbValue)));
                        stopTimer();
                    }
                    break;
                case 2:
                    sbProgress.setEditState(false);
                    btnCancel.setVisibility(View.GONE);
                    btnBack.setVisibility(View.VISIBLE);
                    btnCut.setVisibility(View.VISIBLE);
                    btnConfirm.setVisibility(View.GONE);
                    break;
                case 3:
                    btnCancel.setVisibility(View.VISIBLE);
                    btnBack.setVisibility(View.GONE);
                    btnCut.setVisibility(View.GONE);
                    btnConfirm.setVisibility(View.VISIBLE);
                    sbProgress.updateCutState(true);
                    break;
                case 4:
                    // Picks orientation from the video's aspect; a square video (width equal to
                    // height) gets portrait.
                    if (width > height) {
                        that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Position saved on pause; 0 means there is no saved pause, which makes the next play rewind
     * to the left thumb.
     */
    private int stopPosition = 0;
    private int gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_crop);
        String path = getIntent().getStringExtra("path");
        gameId = getIntent().getIntExtra("game_id", 0);
        VideoProvider provider = new VideoProvider(that);
        video = provider.getVideoInfo(path);
        // A null result means the path could not be read; returning right after finish() skips all
        // view setup.
        if (null == video) {
            Toast.makeText(that, getResources().getString(R.string.video_path_error), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        width = video.getWidth();
        height = video.getHeight();
        duration = video.getDuration();
        Log.d("video", "width: " + width + " height: " + height);

        // Orientation is only logged here; message 4 is what actually sets it.
        if (that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.i("info", "landscape");
        } else if (that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.i("info", "portrait");

        }

        String time = df.format(new Date(duration));
        videoView = (VideoView) findViewById(R.id.vv_crop_video);
        btnBack = (ImageButton) findViewById(R.id.btn_back_game);
        btnCancel = (Button) findViewById(R.id.btn_cancel_cut);
        btnCut = (Button) findViewById(R.id.btn_cut_video);
        btnConfirm = (Button) findViewById(R.id.btn_confirm_cut);
        ibPlayer = (ImageButton) findViewById(R.id.ib_player);
        sbProgress = (VideoSliceSeekBar) findViewById(R.id.cut_progress);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tvPropressTime = (TextView) findViewById(R.id.tv_propress_time);

        videoTime.setText(time);
        // The int cast limits the slider to Integer.MAX_VALUE ms; the initial range is the whole
        // video.
        sbProgress.setMaxValue((int) duration);
        sbProgress.setProgressMinDiff(6000);
        rightThumbValue = duration;

        // Playback starts by itself once the file is prepared, so the button shows the pause icon
        // but stays hidden.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_pause);
                ibPlayer.setVisibility(View.GONE);
            }
        });
        if (path != null) {
            videoView.setVideoPath(path);
        }
        // Toggles the play button on each touch; returning false leaves the event unconsumed.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (ibPlayer.isShown()) {
                    ibPlayer.setVisibility(View.GONE);
                } else {
                    ibPlayer.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
        // Resets the display to the left thumb and stops the timer; the next play through onClick
        // restarts it.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_play);
                ibPlayer.setVisibility(View.VISIBLE);
                sbProgress.videoPlayingProgress((int) leftThumbValue);
                tvPropressTime.setText(df.format(new Date(leftThumbValue)));
                stopTimer();
            }
        });
        sbProgress.setSeekBarChangeListener(this);
        ibPlayer.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        btnCut.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // The timer may start before preparation completes; its task posts nothing until isPlaying
        // is true.
        startTimer();
        // After 300 ms, message 4 locks the orientation to the video's aspect.
        processHandler.sendEmptyMessageDelayed(4, 300);
    }

    /**
     * Idempotent while running: the mTimer null check makes repeat calls no-ops. The task runs on
     * the Timer's own thread and only posts message 1, so views are touched on the main thread;
     * first tick after 10 ms, then every 500 ms.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    public void run() {
                        if (processHandler != null && videoView.isPlaying())
                            processHandler.sendEmptyMessage(1);
                    }
                };
            }

            if (mTimer != null && mTimerTask != null)
                mTimer.schedule(mTimerTask, 10, 500);
        }
    }

    /**
     * Cancels and clears both objects, because a cancelled Timer or TimerTask cannot be scheduled
     * again; startTimer then builds fresh ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back_game) {
            finish();
        } else if (view.getId() == R.id.ib_player) {
            if (videoView.isPlaying()) {
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_play);
                stopPosition = videoView.getCurrentPosition();
                videoView.pause();
            } else {
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_pause);
                // With no saved pause (first play, after onCompletion or after the range-end
                // rewind), playback restarts from the left thumb; otherwise start() continues
                // where it paused, e.g. at 12000 ms.
                if (stopPosition == 0 || stopPosition >= duration) {
                    videoView.resume();
                    videoView.seekTo((int) leftThumbValue);
                } else {
                    videoView.start();
                }
                stopPosition = 0;
                // Hides the play button one second after playback resumes.
                processHandler.sendEmptyMessageDelayed(0, 1000);
                startTimer();
            }
        } else if (view.getId() == R.id.btn_cancel_cut) {
            // Message 2 leaves cut mode, and both thumbs go back to the full 0..duration range.
            processHandler.sendEmptyMessage(2);
            sbProgress.setLeftProgress(0);
            sbProgress.setRightProgress((int) duration);
        } else if (view.getId() == R.id.btn_cut_video) {
            processHandler.sendEmptyMessage(3);
        } else if (view.getId() == R.id.btn_confirm_cut) {
            // Checks run in order: untouched full range first, then ranges shorter than 5000 ms,
            // e.g. 10000–14000 spans 4000 and is refused.
            if (leftThumbValue == 0 && rightThumbValue == duration) {
                Toast.makeText(that, getResources().getString(R.string.video_crop_choose), Toast.LENGTH_SHORT).show();
            } else if (rightThumbValue - leftThumbValue < 5000) {
                Toast.makeText(that, getResources().getString(R.string.video_crop_limit), Toast.LENGTH_SHORT).show();
            } else {
                new ClipAsynTask().execute();
            }
        }
    }

    /**
     * Registers the trimmed file with the media store as video/mp4; the completion callback only
     * logs.
     */
    private void scanMediaFile(File file) {
        MediaScannerConnection.scanFile(
                that,
                new String[]{file.getAbsolutePath()},
                new String[]{"video/mp4"},
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("yxtl", "onScanCompleted : " + path + " , " + uri);
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called by the slider when the thumbs move: seeks the video to the left thumb as a preview,
     * shows the right thumb as the end time, and switches the buttons to cut mode like message 3,
     * without calling updateCutState.
     */
    @Override
    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
        sbProgress.videoPlayingProgress(leftThumb);
        videoView.seekTo(leftThumb);
        leftThumbValue = leftThumb;
        tvPropressTime.setText(df.format(new Date(leftThumb)));
        videoTime.setText(df.format(new Date(rightThumb)));
        rightThumbValue = rightThumb;
        btnCancel.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.GONE);
        btnCut.setVisibility(View.GONE);
        btnConfirm.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the trim off the main thread: onPreExecute shows an indeterminate dialog,
     * doInBackground trims, and onPostExecute closes the dialog on the main thread.
     */
    class ClipAsynTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog pd;

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            pd.dismiss();
            if (null != path) {
                DLIntent intent = new DLIntent("com.galvito.video", VideoPlayerActivity.class);
                intent.putExtra("path", path);
                intent.putExtra("game_id", gameId);
                DLPluginManager.getInstance(that)
                        .startPluginActivity(that, intent);
                finish();
            } else {
                Toast.makeText(that, getResources().getString(R.string.video_crop_failed), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = ProgressDialog.show(that, "GalroTro", getResources().getString(R.string.video_crop_loading), true);
        }

        @Override
        protected String doInBackground(Void... params) {
            // Reads the thumb values set on the main thread; path stays null if the source path is
            // missing or trimming throws IOException.
            String path = null;
            try {
                if(null == video.getPath()) {
                    return null;
                }
                File file = new File(video.getPath());
                path = ClipUtil.startTrim(file, leftThumbValue, rightThumbValue);
                if (null != path) {
                    scanMediaFile(new File(path));
                    // Waits 200 ms after starting the scan before returning; the scan callback
                    // itself is not awaited, and on interruption the path is still returned.
                    Thread.sleep(200);
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("sdk", "clip faild!!!");
            } catch (InterruptedException e) {
            }
            return path;
        }
    }
}
