/*
 * Plays a video courseware with the screen kept on, choosing the downloaded file when
 * FileDownloadHelper allows local play and play_address otherwise. A loading view covers the video
 * until the player is prepared. When playback completes, a courseware still at study_status 0 is
 * synced as studying. On destroy, it stops playback and relocks a locally played file.
 */
package com.valvavan.app.media.activity;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.valvavan.app.BaseActivity;
import com.valvavan.app.R;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.util.CommonMethodHelper;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.Md5FileNameGenerator;

/**
 * 视频课件播放：已下载的播放本地文件，否则播放 play_address，播放完成后同步学习状态
 */
public class VideoPlayerActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String WARE = "ware";

	private Ware mWare;
	private VideoView mVideoView;
	private View mLoading;
	private TextView mBack;
	private TextView mFileName;
	private boolean isPlayLocal;

	private OnPreparedListener mPreparedListener = new OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mLoading.setVisibility(View.GONE);
		}
	};

	private OnCompletionListener mCompletionListener = new OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// 与幻灯片课件相同：未学状态的课件播放完成后同步为在学
			if (mWare.study_status == 0) {
				CommonMethodHelper.getInstance().syncStudyedCourseToServer(
						mWare.course_id, mWare.id, "0", Const.SYNC_TYPE_STUDYING, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_main);
		// Read before the views are filled, since the title and the playback source both come from
		// it.
		mWare = (Ware) getIntent().getSerializableExtra(WARE);

		mBack = (TextView) findViewById(R.id.media_back);
		mBack.setOnClickListener(this);
		mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
		mFileName.setText(mWare.name);
		mLoading = findViewById(R.id.video_loading);

		mVideoView = (VideoView) findViewById(R.id.surface_view);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnPreparedListener(mPreparedListener);
		mVideoView.setOnCompletionListener(mCompletionListener);
		isPlayLocal = FileDownloadHelper.getInstance().isPlayInLocal(mWare);
		mVideoView.setVideoURI(Uri.parse(isPlayLocal ? "file:///sdcard/valvavan/"
				+ Md5FileNameGenerator.generate(mWare.download_url)
				+ Const.SUFFIX[mWare.type] : mWare.play_address));
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping first releases the player before a locally played file is relocked.
		mVideoView.stopPlayback();
		// 与幻灯片课件相同：本地播放的课件关闭时重新加密
		if (isPlayLocal) {
			FileDownloadHelper.relockWare(mWare);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.media_back:
			finish();
			break;
		default:
			break;
		}
	}
}
