package com.norvonix.common.player.lib;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.DrawableRes;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norvonix.partner.browser.ActivityHolder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Registers itself as its own touch listener. setVideoPlayer must be called before any touch
 * arrives.
 */
public abstract class AbsVideoPlayerController extends FrameLayout implements View.OnTouchListener {

    /**
     * A drag must travel this many pixels before a gesture is chosen. Once chosen, it stays until
     * the next ACTION_DOWN.
     */
    private static final int THRESHOLD = 80;
    protected InterVideoPlayer mVideoPlayer;
    private Context mContext;
    private ScheduledExecutorService pool;
    private Timer mUpdateProgressTimer;
    private TimerTask mUpdateProgressTimerTask;
    private float mDownX;
    private float mDownY;
    private boolean mNeedChangePosition;
    private boolean mNeedChangeVolume;
    private boolean mNeedChangeBrightness;
    private long mNewPosition;
    private long mGestureDownPosition;
    private float mGestureDownBrightness;
    private int mGestureDownVolume;

    public AbsVideoPlayerController(Context context) {
        super(context);
        mContext = context;
        setOnTouchListener(this);
    }

    public void setVideoPlayer(InterVideoPlayer videoPlayer) {
        mVideoPlayer = videoPlayer;
    }

    /**
     * 设置播放状态
     *
     * @param playState
     */
    protected abstract void onPlayStateChanged(int playState);

    /**
     * 设置播放模式
     *
     * @param playMode
     */
    protected abstract void onPlayModeChanged(int playMode);

    /**
     * 重置控制器，将控制器恢复到初始状态。
     */
    protected abstract void reset();

    public abstract void setHideTime(long time);

    public abstract void setLoadingType(int type);

    public abstract void setTitle(String title);

    public abstract void setImage(@DrawableRes int resId);

    public abstract void setLength(long length);

    public abstract void setLength(String length);

    public abstract void setTopVisibility(boolean visibility);

    public abstract void setTrySeeTime(long trySeeTime);

    public abstract void setMemberContent(ArrayList<String> strList);

    public abstract void setMemberType(boolean isNeedAuth, boolean canOnBack, int memberType);

    public abstract ImageView imageView();


    /**
     * Cancelling first keeps at most one timer running. A cancelled Timer cannot be reused, so a
     * new one is built.
     */
    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        if (mUpdateProgressTimer == null) {
            mUpdateProgressTimer = new Timer();
        }
        if (mUpdateProgressTimerTask == null) {
            mUpdateProgressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the timer thread, so updateProgress is posted to the
                    // view's UI thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateProgress();
                        }
                    });
                }
            };
        }
        // The first update runs at once, then every 1000 ms.
        mUpdateProgressTimer.schedule(mUpdateProgressTimerTask, 0, 1000);
    }

    protected void cancelUpdateProgressTimer() {
        if (mUpdateProgressTimer != null) {
            mUpdateProgressTimer.cancel();
            mUpdateProgressTimer = null;
        }
        if (mUpdateProgressTimerTask != null) {
            mUpdateProgressTimerTask.cancel();
            mUpdateProgressTimerTask = null;
        }
    }

    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();

    //手势交互相关
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Outside full screen, touches return false and go to other handlers.
        if (!mVideoPlayer.isFullScreen())//全屏状态
            return false;
        // In these states a gesture overlay left from an earlier drag is hidden and no gesture
        // starts.
        if (mVideoPlayer.isIdle() || mVideoPlayer.isError() || mVideoPlayer.isPreparing()
                || mVideoPlayer.isPrepared() || mVideoPlayer.isCompleted()) {
            hideChangePosition();
            hideChangeBrightness();
            hideChangeVolume();
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mNeedChangePosition = false;
                mNeedChangeVolume = false;
                mNeedChangeBrightness = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - mDownX;
                float deltaY = y - mDownY;
                float absDeltaX = Math.abs(deltaX);
                float absDeltaY = Math.abs(deltaY);
                // Horizontal is checked first, so a diagonal drag that crosses both thresholds
                // seeks.
                if (!mNeedChangePosition && !mNeedChangeVolume && !mNeedChangeBrightness) {
                    if (absDeltaX >= THRESHOLD) {
                        // Progress updates stop so they do not overwrite the seek preview.
                        cancelUpdateProgressTimer();
                        mNeedChangePosition = true;
                        mGestureDownPosition = mVideoPlayer.getCurrentPosition();
                    } else if (absDeltaY >= THRESHOLD) {
                        // The side is fixed by where the finger went down: left half changes
                        // brightness, right half changes volume.
                        if (mDownX < getWidth() * 0.5f) {
                            //左侧改变亮度
                            mNeedChangeBrightness = true;
                            mGestureDownBrightness = ActivityHolder.getActivity(mContext).getWindow().getAttributes().screenBrightness;
                            // -1 (no override) means the window follows the system brightness, 0..255.
                            if (mGestureDownBrightness < 0) {
                                mGestureDownBrightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
                            }
                        } else {
                            //右侧改变声音
                            mNeedChangeVolume = true;
                            mGestureDownVolume = mVideoPlayer.getVolume();
                        }
                    }
                }
                if (mNeedChangePosition) {
                    long duration = mVideoPlayer.getDuration();
                    // A full-width drag moves by the whole duration. For example, duration 100000,
                    // width 1000 and drag 200 give +20000 before clamping to 0..duration.
                    long toPosition = (long) (mGestureDownPosition + duration * deltaX / getWidth());
                    mNewPosition = Math.max(0, Math.min(duration, toPosition));
                    // With duration 0 the division yields NaN, and the int cast turns it into 0.
                    int newPositionProgress = (int) (100f * mNewPosition / duration);
                    showChangePosition(duration, newPositionProgress);
                }
                if (mNeedChangeBrightness) {
                    // Screen y grows downward, so the sign is flipped and an upward drag raises
                    // the value.
                    deltaY = -deltaY;
                    // A drag over one third of the height spans the full 0..1 range. For example,
                    // height 900 and 300 up give +1.0.
                    float deltaBrightness = deltaY * 3 / getHeight();
                    float newBrightness = mGestureDownBrightness + deltaBrightness;
                    newBrightness = Math.max(0, Math.min(newBrightness, 1));
                    float newBrightnessPercentage = newBrightness;
                    WindowManager.LayoutParams params = ActivityHolder.getActivity(mContext).getWindow().getAttributes();
                    params.screenBrightness = newBrightnessPercentage;
                    ActivityHolder.getActivity(mContext).getWindow().setAttributes(params);
                    int newBrightnessProgress = (int) (100f * newBrightnessPercentage);
                    showChangeBrightness(newBrightnessProgress);
                }
                if (mNeedChangeVolume) {
                    deltaY = -deltaY;
                    int maxVolume = mVideoPlayer.getMaxVolume();
                    // For example, maxVolume 15, height 900 and 300 up give +15. The cast
                    // truncates, so small drags change nothing.
                    int deltaVolume = (int) (maxVolume * deltaY * 3 / getHeight());
                    int newVolume = mGestureDownVolume + deltaVolume;
                    newVolume = Math.max(0, Math.min(maxVolume, newVolume));
                    mVideoPlayer.setVolume(newVolume);
                    int newVolumeProgress = (int) (100f * newVolume / maxVolume);
                    showChangeVolume(newVolumeProgress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Seeking happens only on release; during the move only a preview is shown.
                // Returning true consumes the event.
                if (mNeedChangePosition) {
                    mVideoPlayer.seekTo(mNewPosition);
                    hideChangePosition();
                    startUpdateProgressTimer();
                    return true;
                }
                if (mNeedChangeBrightness) {
                    hideChangeBrightness();
                    return true;
                }
                if (mNeedChangeVolume) {
                    hideChangeVolume();
                    return true;
                }
                break;
        }
        return false;
    }

}
