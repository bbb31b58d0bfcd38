/*
 * Plays a video with a standard SeekBar for position and a play/pause button. onCreate loads the
 * video's metadata, sets the bar's maximum to the duration in milliseconds, and starts a 500 ms
 * timer whose task posts message 1 to processHandler while playback runs, so the bar and time
 * label are updated on the main thread. Message 2, sent 300 ms after creation, locks orientation
 * to the video's aspect. Dragging the bar seeks only when the drag ends, and onDestroy stops the
 * timer.
 */
package com.galvito.video;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.galrotro.model.Video;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ImageButton btnBack;
    private VideoView videoView;
    private ImageButton ibPlayer;
    private TextView videoTime;
    private SeekBar sbProgress;
    private TextView tvPropressTime;
    private Video video;
    /**
     * Length in milliseconds; used as the SeekBar maximum so bar progress and VideoView positions
     * share one unit.
     */
    private long duration;

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    private static SimpleDateFormat df = new SimpleDateFormat("mm:ss", Locale.getDefault());
    static {
        // positions and lengths, not clock times: no zone offset
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private int width;
    private int height;

    /**
     * Runs on the main thread: 0 hides the play button, 1 is a progress tick from the timer, 2
     * locks orientation (a square video gets portrait).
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
     * Position saved when the user pauses; reset to 0 on each play.
     */
    private int stopPosition = 0;
    private int gameId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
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

        String time = df.format(new Date(duration));
        videoView = (VideoView) findViewById(R.id.vv_crop_video);
        btnBack = (ImageButton) findViewById(R.id.btn_back_game);
        ibPlayer = (ImageButton) findViewById(R.id.ib_player);
        sbProgress = (SeekBar) findViewById(R.id.sb_progress);
        videoTime = (TextView) findViewById(R.id.tv_video_time);
        tvPropressTime = (TextView) findViewById(R.id.tv_propress_time);

        videoTime.setText(time);
        sbProgress.setMax((int) duration);

        // Playback starts by itself once prepared, so the button shows the pause icon but stays
        // hidden.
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
        // Resets the bar and label to zero and stops the timer; the next play through onClick
        // starts a new one.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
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

        startTimer();
        processHandler.sendEmptyMessageDelayed(2, 300);
    }

    /**
     * No-op while a timer exists; the task runs on the Timer's thread and only posts message 1,
     * first after 10 ms, then every 500 ms.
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
     * Clears both objects, since cancelled ones cannot be rescheduled; startTimer then creates
     * fresh ones.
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
        stopTimer();
        super.onDestroy();
    }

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
                // stopPosition is reset to 0 on each play and set only by a pause, so resume()
                // runs only when the paused position reached duration; otherwise start() continues
                // from the pause.
                if (stopPosition >= duration) {
                    videoView.resume();
                } else {
                    videoView.start();
                }
                stopPosition = 0;
                // Hides the play button one second after playback resumes.
                processHandler.sendEmptyMessageDelayed(0, 1000);
                startTimer();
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

    /**
     * Seeks to the released position; bar progress is already in milliseconds.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        videoView.seekTo(progress);
    }
}
