/*
 * Plays a short preview clip inside the selected item's container view and drives that item's
 * control view while it plays. playCurrentVideo checks previewable, stops the running preview,
 * stores the position in mCurrentVideoTag, and playVideo builds a PreVideoView that downloads and
 * opens the item's preview. The gallery is the player's prepared, completion and error listener.
 * Preparing starts playback and a six-second countdown. Completion or error releases the player
 * and shows the item's duration. Every lookup goes through mCurrentVideoTag, so it must be set
 * before playVideo runs, and callbacks act on whatever position is current when they fire.
 */
package com.belvilor.android.tv_vertical_babydance.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.PrefsUtil;

import io.vov.vitamio.utils.StringUtils;

public class AutoPlayGallery extends Gallery implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {


    private ViewGroup mVideoContainer;
    /**
     * Position of the item whose preview is active; used both as the adapter index and as the
     * suffix of the view tags.
     */
    private int mCurrentVideoTag;

    /**
     * Runs 6000 ms, ticking about once a second; onTick shows whole seconds left by integer
     * division, so 4999 ms shows "4". Started in onPrepared and cancelled in stopAllPayingVideo.
     */
    private CountDownTimer mTimerCount = new CountDownTimer(6000, 1000) {

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
            if (ctrlAttribute != null) {
                ctrlAttribute.setPreviewTimeCount(String.valueOf(millisUntilFinished / 1000));
            }
        }

    };

    public AutoPlayGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoPlayGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoPlayGallery(Context context) {
        super(context);
    }


    /**
     * 释放当前视频预览
     */
    private void releaseCurrentVideoView() {
        // playVideo empties the container before adding one PreVideoView, so child 0 is that view;
        // download and playback are stopped before the views are removed.
        ViewGroup vgp = getVideoContainer(mCurrentVideoTag);
        if (vgp != null) {
            PreVideoView vdv = (PreVideoView) vgp.getChildAt(0);
            if (vdv != null) {
                vdv.stopDownload();
                vdv.stopPlayback();
            }
            vgp.removeAllViews();
        }
    }
    /**
     * 创建预览播放器
     * @param video
     * @return
     */
    private View createVideoView(Video video) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        PreVideoView view = new PreVideoView(getContext());
        view.setLayoutParams(layoutParams);
        view.setOnErrorListener(this);
        view.setOnPreparedListener(this);
        view.setOnCompletionListener(this);
        // The control view is looked up once and captured by the progress listener, so loading
        // progress always goes to the control of the item this view was created for.
        final VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewBegin();
        }
        view.setOnReceiveProgress(new PreviewDownloader.OnRreviewDownloadProgress() {

            @Override
            public void onProgress(int cpos) {
                if (ctrlAttribute != null) {
                    ctrlAttribute.updateLoadingProgress(cpos);
                }

            }
        });
        // All listeners are attached before openVideo, so they are in place once opening starts.
        view.openVideo(video);
        return view;
    }

    private synchronized ViewGroup getVideoContainer(int tag) {
        // Tags are the prefix plus the position, e.g. position 3 gives "vd_container_tag3";
        // returns null when no child carries that tag.
        return (ViewGroup) findViewWithTag("vd_container_tag" + tag);
    }

    private VideoCtrlAttribute getVideoCtrlAttr(int tag) {
        return (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + tag);
    }

    /**
     * 是否自动播放
     *
     * @return
     */
    private boolean previewable() {
        // Previews need mounted external storage, API level 14 or higher, and the auto-play
        // preference, which defaults to true.
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
                && PrefsUtil.getBooleanPrefs("flag_auto_play_next", true);
    }

    /**
     * 播放视频
     */
    private void playVideo(boolean isplayexe) {
        mVideoContainer = getVideoContainer(mCurrentVideoTag);
        if (mVideoContainer != null) {
            mVideoContainer.removeAllViews();

            // A null item or an empty preview field leaves the container empty and starts nothing.
            Video video = (Video) getAdapter().getItem(mCurrentVideoTag);

            if (video != null && !TextUtils.isEmpty(video.preview)) {
                // isplayexe true forces a player regardless of the preference; playCurrentVideo
                // passes false, so the preference decides.
                if (isplayexe || PrefsUtil.getBooleanPrefs("flag_auto_play_next", true)) {
                    // 创建播放器
                    View view = createVideoView(video);
                    mVideoContainer.addView(view);
                } else {
                    getVideoCtrlAttr(mCurrentVideoTag);
                }
            }
        }
    }

    /**
     * 播放当前视频
     */
    public void playCurrentVideo(int pos) {
        if (previewable()) {
            // Stopping comes before mCurrentVideoTag changes, so the previous item's container and
            // control are the ones reset.
            stopAllPayingVideo();
            mCurrentVideoTag = pos;
            playVideo( false);
        }
    }

    public void stopPlayVideo() {
        stopAllPayingVideo();
    }

    /**
     * 停止正在预播放的视频
     */
    private void stopAllPayingVideo() {
        // The player is released first, then the control is reset, then the timer is cancelled so
        // no further tick writes to the control.
        releaseCurrentVideoView();
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewStop();
        }
        try {
            if (mTimerCount != null)
                mTimerCount.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onCompletion(MediaPlayer mp) {
        // 播放完毕
        releaseCurrentVideoView();
        // duration is in seconds and is scaled to milliseconds for generateTime, e.g. 75 becomes
        // 75000.
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewCompletion();
            Video video = (Video) getAdapter().getItem(mCurrentVideoTag);
            if (video != null) {
                ctrlAttribute.setPlayBtnText(StringUtils.generateTime(video.duration * 1000L));
                ctrlAttribute.setPreviewCompletion();
            }
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true reports the error as handled to the player, which then tells no
        // completion, so the preview ends here as it would on completion.
        onCompletion(mp);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The control shows "6" right away so the full count is visible before the timer's first
        // tick.
        mp.start();
        Video current = (Video) getAdapter().getItem(mCurrentVideoTag);
        VideoCtrlAttribute ctrlAttribute = getVideoCtrlAttr(mCurrentVideoTag);
        if (ctrlAttribute != null) {
            ctrlAttribute.previewPrepared();
            ctrlAttribute.setPreviewTimeCount("6");
        }

        mTimerCount.start();
    }
}
