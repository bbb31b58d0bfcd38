/*
 * Full-screen player for a video whose path comes in through the Intent, with a play/pause button,
 * seek bar, elapsed and total time labels, and a rotate button. onCreate reads the path, frame
 * size, start position and duration text, picks an orientation and starts loading; onPrepared then
 * starts playback and sizes the seek bar to the real duration in milliseconds. A Timer thread
 * posts message 1 every 500 ms while the video plays, and processHandler applies it to the seek
 * bar and elapsed label. The timer starts in onCreate and on play, and stops on completion and in
 * onDestroy.
 */
package com.galvito.video;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class NetVideoPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {
    private VideoView videoView;
    private TextView videoTime;
    private SeekBar sbProgress;
    private ImageButton ibPlayer;
    private Button rotateBtn;
    private ImageButton btnBack;
    private TextView tvPropressTime;
    /**
     * Frame size from the v_width/v_height extras, defaulting to 0. It is used only to choose the
     * orientation.
     */
    private int width, height;
    private static SimpleDateFormat df = new SimpleDateFormat("", Locale.getDefault());
    static {
        // positions and lengths, not clock times: no zone offset
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Stays 0 until onPrepared reports the real length in ms. The play branch of onClick compares
     * against it.
     */
    private long duration;
    private long currentTime;
    ProgressBar progressBar = null;
    /**
     * Message codes: 0 hides the play button, 1 copies the playback position into the seek bar and
     * label, 2 re-picks the orientation from the frame size, 3 calls the inherited dismissDialog.
     * Returning false lets the Handler's own handleMessage run afterwards.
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
                    sbProgress.setProgress(currentPosition);
                    tvPropressTime.setText(df.format(new Date(currentPosition)));
                    break;
                case 2:
                    // Uses a strict ">", while onCreate uses ">=". With a square frame such as 0×0
                    // from missing extras, onCreate picks landscape but this case picks portrait.
                    if (width > height) {
                        that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                case 3:
                    dismissDialog();
                    break;
            }
            return false;
        }
    });

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏
        that.requestWindowFeature(Window.FEATURE_NO_TITLE);
        that.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.net_video_play);
        String path = getIntent().getStringExtra("path");
        width = getIntent().getIntExtra("v_width", 0);
        height = getIntent().getIntExtra("v_height", 0);
        currentTime = getIntent().getLongExtra("currentTime", 0);
        // On an empty or missing path nothing is bound and the timer is never started, so no later
        // callback runs for this instance.
        if (TextUtils.isEmpty(path)) {
            Toast.makeText(that, getResources().getString(R.string.video_path_error),
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (width >= height) {
                that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            String durationText = getIntent().getStringExtra("duration");
            videoView = (VideoView) findViewById(R.id.vv_crop_video);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            btnBack = (ImageButton) findViewById(R.id.btn_back_game);
            ibPlayer = (ImageButton) findViewById(R.id.ib_player);
            rotateBtn = (Button) findViewById(R.id.btn_rotate_video);
            sbProgress = (SeekBar) findViewById(R.id.sb_progress);
            videoTime = (TextView) findViewById(R.id.tv_video_time);
            tvPropressTime = (TextView) findViewById(R.id.tv_propress_time);
            videoTime.setText(durationText);
            sbProgress.setMax((int) duration);
            ibPlayer.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Fires once the media is ready. Here the real duration becomes known, so the seek bar
            // max and the total-time label are set now. Seek bar progress is in ms from this point
            // on.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    ibPlayer.setBackgroundResource(R.drawable.ic_crop_pause);
                    ibPlayer.setVisibility(View.GONE);
                    duration = videoView.getDuration();
                    sbProgress.setMax(videoView.getDuration());
                    videoTime.setText(df.format(new Date(videoView.getDuration())));
                    progressBar.setVisibility(View.GONE);
                }
            });

            if (path != null) {
                videoView.setVideoURI(Uri.parse(path));
                // Resumes from the caller's position in ms, narrowed to int. The seek is requested
                // before start so playback begins there.
                videoView.seekTo((int) currentTime);
                videoView.start();
            }
            // Each touch toggles the play button. Returning false leaves the event unconsumed, so
            // VideoView still handles it.
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (ibPlayer.isShown()) {
                        ibPlayer.setVisibility(View.GONE);
                    } else {
                        ibPlayer.setVisibility(View.VISIBLE);
                    }
                    return false;
                }
            });

            // Resets the progress display and stops polling. Pressing play starts the timer again.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    ibPlayer.setBackgroundResource(R.drawable.ic_crop_play);
                    ibPlayer.setVisibility(View.VISIBLE);
                    sbProgress.setProgress(0);
                    tvPropressTime.setText("00:00");
                    stopTimer();
                }
            });
            sbProgress.setOnSeekBarChangeListener(this);
            ibPlayer.setOnClickListener(this);
            btnBack.setOnClickListener(this);
            rotateBtn.setOnClickListener(this);
            startTimer();
        }
    }

    /**
     * The null check on mTimer keeps repeated calls from scheduling a second polling task.
     */
    private void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (processHandler == null) {
                            return;
                        } else {
                            if (videoView.isPlaying()) {
                                processHandler.sendEmptyMessage(1);
                            }
                        }
                    }
                };
            }
            if (mTimer != null && mTimerTask != null) {
                // The first run comes after 10 ms, then every 500 ms. The task runs on the Timer
                // thread, so it only posts message 1 and leaves the views to the handler.
                mTimer.schedule(mTimerTask, 10, 500);
            }
        }
    }

    /**
     * Both fields are nulled because a cancelled Timer or TimerTask cannot be scheduled again. The
     * next startTimer then builds fresh ones.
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
    protected void onDestroy() {
        // Cancels polling first so the task stops posting updates for views of a destroyed
        // activity.
        stopTimer();
        super.onDestroy();
    }

    /**
     * Playback position in ms saved on pause, and reset to 0 after each play press.
     */
    private int stopPosition = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_game) {
            finish();
        } else if (v.getId() == R.id.ib_player) {
            if (videoView.isPlaying()) {
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_play);
                stopPosition = videoView.getCurrentPosition(); // 停止键记录当前位置
                videoView.pause();
            } else {
                ibPlayer.setBackgroundResource(R.drawable.ic_crop_pause);
                // Before onPrepared, duration is 0, so stopPosition 0 >= 0 chooses resume(). After
                // a pause at 12000 of 60000, start() continues from the paused spot.
                if (stopPosition >= duration) {
                    videoView.resume(); // 开始播放
                } else {
                    videoView.start();
                }
                stopPosition = 0;
                // Hides the play button one second after playback restarts.
                processHandler.sendEmptyMessageDelayed(0, 1000);
                startTimer();
            }
        } else if (v.getId() == R.id.btn_rotate_video) {
            // Only flips between landscape and portrait. Any other reported orientation leaves the
            // request unchanged.
            if (that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i("info", "landscape");
                that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (that.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("info", "portrait");
                that.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Progress is in ms, because onPrepared set the seek bar max to the duration, so it can be
        // passed straight to seekTo.
        int progress = seekBar.getProgress();
        videoView.seekTo(progress);
    }
}
