/*
 * Presents a courseware as a sequence of slide images with narration audio, parsed from an XML
 * document that is read from a local unzipped copy or downloaded from the ware's play address. A
 * background thread in loadXml parses the XML into mSlide, then posts messages to mHandler. Their
 * main-thread steps drive play(), which moves the shared "flv_slide" position in mPostion, shows
 * that slide's image and starts a Flv's audio on its first slide. When a track finishes, the
 * completion listener either shows a quiz dialog through handleHasTest or advances to the next
 * Flv, and after the last Flv a ware whose study_status is 0 is reported as studying. Lifecycle
 * callbacks pause, resume and release the shared MediaPlayerUtil player.
 */
package com.valvavan.app;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.valvavan.app.beans.Slide;
import com.valvavan.app.beans.Slide.Flv;
import com.valvavan.app.beans.Slide.FlvSlide;
import com.valvavan.app.beans.Slide.KaoTiItem;
import com.valvavan.app.beans.Slide.KaoTiSubject;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.sql.DatabaseController;
import com.valvavan.app.util.CommonMethodHelper;
import com.valvavan.app.util.Const;
import com.valvavan.app.util.FileDownloadHelper;
import com.valvavan.app.util.Md5FileNameGenerator;
import com.valvavan.app.util.MediaPlayerUtil;
import com.valvavan.app.util.MediaPlayerUtil.StatusListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SlideActivity extends BaseActivity implements OnClickListener {

    /**
     * Intent extra key; the caller must put a Serializable Ware under it, since setUpView reads it
     * and uses mWare.name right away without a null check.
     */
    public static final String WARE = "ware";

    /**
     * Buffer size for the stream wrapper in getStreamFromNetwork, 32 KB.
     */
    private static final int BUFFER_SIZE = 32 * 1024;
    /**
     * getStreamFromNetwork follows at most this many 3xx redirects; after that it reads from
     * whatever the last connection returns.
     */
    private static final int MAX_REDIRECT_COUNT = 3;

    private Ware mWare;

    /**
     * Base of every audio URL, to which play() appends a Flv's url. Set in setUpView and left null
     * when the ware is remote and has no download_url.
     */
    private String mBaseMp3Url = null;
    private String mBaseImgUrl = null;
    private static final String MP3 = "/flv/";
    private static final String IMAG = "/images/";

    /**
     * Delay in milliseconds before a prev or next tap takes effect; a new tap inside this window
     * replaces the pending step, so several quick taps move only one slide.
     */
    private static final int DELAY_TIME = 150;

    /**
     * Message codes handled by mHandler; the loader thread posts them so that UI work runs on the
     * main thread.
     */
    private static final int MSG_DISMISS = 100;
    private static final int MSG_SHOW = 101;
    private static final int MSG_NEXT = 102;
    private static final int MSG_PREV = 103;
    
    private static final int MSG_ERROR = 104;
    private static final int MSG_ENABLE = 105;

    private ImageView slide_content;
    private TextView slide_prev;
    private TextView slide_next;
    private CheckBox mPlay;
    private SeekBar slide_volume;
    private AudioManager mAudioManager;
    private TextView slide_progress;
    private RelativeLayout mBottomContainer;
    private LinearLayout mTopContainer;
    private TextView mSlideName;

    private CheckBox mLaba;
    private TextView mBack;

    private Slide mSlide;
    private Dialog mProgressDialog;
    private Dialog mDialog;
    /**
     * Current position as "flvIndex_slideIndex", split and parsed wherever it is read. "-1_0"
     * means no slide shown yet, so the first forward step lands on "0_0".
     */
    private String mPostion = "-1_0";
    
    /**
     * Set once in setUpView; selects local files over network URLs and makes onDestroy lock and
     * clean up the ware.
     */
    private boolean isPlayLocal;

    /**
     * Denominator of the "n/total" progress label, set by loadXml.
     */
    private int mTotalCount = 0;

    /**
     * Keeps the play checkbox in line with the player whenever MediaPlayerUtil reports a state
     * change.
     */
    private StatusListener mStatusUpdateListener = new StatusListener() {

        @Override
        public void onStateUpdate() {
            syncPauseState();
        }
    };

    /**
     * The seek bar's range equals the music stream's maximum volume, so its progress is used
     * directly as the volume index; flags 0 means no system volume UI appears.
     */
    private OnSeekBarChangeListener mChangeListener = new OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
                    0);
        }
    };

    private LayoutInflater mInflater;

    /**
     * Each quiz radio button carries its KaoTiItem as tag. Every choice shows the item's info as a
     * toast, but only an item whose data equals "1" closes the quiz and moves on.
     */
    private OnClickListener mQuestionListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            KaoTiItem item = (KaoTiItem) v.getTag();
            Const.showToast(SlideActivity.this, item.info);

            if (item.data.equals("1")) {
                // success
                mDialog.dismiss();

                String[] postions = mPostion.split("_");
                int flv_postion = Integer.parseInt(postions[0]);
                // Positions in the last Flv, and the start value -1, fall to the else branch
                // instead of advancing.
                if (flv_postion >= 0 && flv_postion < mSlide.flvs.size() - 1) {
                    // As after a finished track: on to slide 0 of the next Flv.
                    mPostion = flv_postion + "_" + (mSlide.flvs.get(flv_postion).flvSlides.size() - 1);
                    mHandler.sendEmptyMessage(MSG_NEXT);
                } else {
                    // The ware is reported only while its study_status is 0.
                    if (mWare.study_status == 0) {
                        CommonMethodHelper.getInstance()
                                .syncStudyedCourseToServer(mWare.course_id,
                                        mWare.id, "0",
                                        Const.SYNC_TYPE_STUDYING, true);

                    }
                }
            }
        }
    };

    /**
     * Main-thread target for posts from the loader thread and for the delayed prev and next taps.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // A step or the loader's result that arrives after the screen was closed is dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
            // Play and navigation controls are turned on only after the XML loaded with at least
            // one Flv.
            case MSG_ENABLE:
                mPlay.setEnabled(true);
                slide_next.setEnabled(true);
                slide_prev.setEnabled(true);
                break;
            case MSG_ERROR:
                dismisProgressDialog();
                String error = (String) msg.obj;
                Toast.makeText(SlideActivity.this, error, Toast.LENGTH_SHORT)
                        .show();
                break;
            case MSG_DISMISS:
                dismisProgressDialog();
                break;
            case MSG_SHOW:
                showProgressDialog();
                break;
            // The loader's first MSG_NEXT shows slide "0_0", and the progress dialog opened by
            // MSG_SHOW is closed right after that step.
            case MSG_NEXT:
                play(true);
                dismisProgressDialog();
                break;
            case MSG_PREV:
                play(false);
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued steps are dropped first so no pending play() runs against the released player.
        mHandler.removeCallbacksAndMessages(null);
        // Stops and releases the shared player so audio does not keep running after the screen is
        // closed.
        MediaPlayerUtil.getInstance(this).stop();
        MediaPlayerUtil.getInstance(this).release();
        // For local playback, closing the screen runs Const.encrypt on the ware, marks it locked,
        // stores that in the database and removes files via deleteWareNoRecursion.
        if (isPlayLocal) {
            Const.encrypt(mWare);
            mWare.is_lock = true;
            DatabaseController.getInstance().updateOfflineWare(mWare);
            FileDownloadHelper.deleteWareNoRecursion(mWare);
        }
    }

    /** True while audio that was playing is paused because the screen is hidden. */
    private boolean isPausedOnStop;

    @Override
    protected void onStop() {
        super.onStop();
        // The audio pauses while the screen is hidden and plays on when it comes back.
        isPausedOnStop = MediaPlayerUtil.getInstance(this).pause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only audio that this screen paused in onStop resumes; audio the user had paused stays
        // paused.
        if (isPausedOnStop) {
            isPausedOnStop = false;
            MediaPlayerUtil.getInstance(this).play();
        }
        // The checkbox is refreshed either way because the player's state may have changed while
        // the screen was hidden.
        syncPauseState();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = getLayoutInflater();
        // Keeps the display on for the whole slideshow.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.slide_main);
        setUpView();
    }

    private void setUpView() {
        mBack = (TextView) findViewById(R.id.slide_back);
        mBack.setOnClickListener(this);
        
        mSlideName = (TextView) findViewById(R.id.slide_name);
        mWare = (Ware) getIntent().getSerializableExtra(WARE);
        mSlideName.setText(mWare.name);

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The seek bar spans from 0 to the music stream's maximum and starts at its current level.
        int maxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);

        slide_progress = (TextView) findViewById(R.id.slide_progress);
        mTopContainer = (LinearLayout) findViewById(R.id.top_container);
        mBottomContainer = (RelativeLayout) findViewById(R.id.bottom_container);
        slide_content = (ImageView) findViewById(R.id.slide_content);

        slide_prev = (TextView) findViewById(R.id.slide_prev);
        slide_next = (TextView) findViewById(R.id.slide_next);

        mPlay = (CheckBox) findViewById(R.id.slide_play);
        mLaba = (CheckBox) findViewById(R.id.laba);

        slide_volume = (SeekBar) findViewById(R.id.slide_volume);

        slide_volume.setMax(maxVolume);
        slide_volume.setProgress(currentVolume);
        isPlayLocal = FileDownloadHelper.getInstance().isPlayInLocal(mWare);
        if (isPlayLocal) {
            // The local copy lives under a directory named by Md5FileNameGenerator.generate of
            // download_url, with audio under flv and images under images.
            mBaseMp3Url = "file:///sdcard/valvavan/"
                    + Md5FileNameGenerator.generate(mWare.download_url)
                    + "/"
                    + MP3;
            mBaseImgUrl = "file:///sdcard/valvavan/"
                    + Md5FileNameGenerator.generate(mWare.download_url)
                    + "/"
                    + IMAG;

        } else {
            // Remote bases drop the file name from download_url: "a/b/ware.zip" gives "a/b/flv/"
            // and "a/b/images/". With an empty download_url both bases stay null.
            if (!TextUtils.isEmpty(mWare.download_url)) {
                mBaseMp3Url = mWare.download_url.substring(0,
                        mWare.download_url.lastIndexOf("/"))
                        + MP3;
                mBaseImgUrl = mWare.download_url.substring(0,
                        mWare.download_url.lastIndexOf("/"))
                        + IMAG;
            }
        }

        slide_content.setOnClickListener(this);
        slide_prev.setOnClickListener(this);
        slide_next.setOnClickListener(this);
        mPlay.setOnClickListener(this);
        mLaba.setOnClickListener(this);

        slide_volume.setOnSeekBarChangeListener(mChangeListener);

        // Listeners are set on the shared player before loadXml starts, so the first track's
        // completion and errors come back to this screen.
        MediaPlayerUtil.getInstance(this).setMediaListener(this,
                mErrorListener, mCompletionListener);

        MediaPlayerUtil.getInstance(this).setStatusListener(
                mStatusUpdateListener);

        loadXml();
    }

    /**
     * Returns true when a quiz was shown. The position's Flv index minus one picks the Flv and the
     * slide index picks a slide in it; with Flvs of 3 and 2 slides, "1_0" checks slide 0 of Flv 0,
     * while any "0_x" returns false. Only the first KaoTiSubject of that slide is shown, with one
     * radio button per item.
     */
    private boolean handleHasTest(String postion) {

        String[] postions = postion.split("_");
        // A slide index past the end of the previous Flv has no quiz there.
        if (Integer.parseInt(postions[0]) > 0 && Integer.parseInt(postions[1]) < mSlide.flvs
                .get(Integer.parseInt(postions[0]) - 1).flvSlides.size()) {
            Flv flv = mSlide.flvs.get(Integer.parseInt(postions[0]) - 1);
            FlvSlide slide = flv.flvSlides.get(Integer.parseInt(postions[1]));

            if (!slide.kaoTiSubjects.isEmpty()) {
                // exam test
                View view = mInflater.inflate(
                        R.layout.slide_test_container, null, false);
                view.setBackgroundResource(R.drawable.normal_item_shape);

                TextView title = (TextView) view
                        .findViewById(R.id.question_title);
                RadioGroup group = (RadioGroup) view
                        .findViewById(R.id.question_group);

                KaoTiSubject subject = slide.kaoTiSubjects.get(0);
                title.setText(subject.title);

                int size = subject.items.size();
                for (int i = 0; i < size; i++) {
                    KaoTiItem item = subject.items.get(i);
                    RadioButton button = (RadioButton) mInflater.inflate(
                            R.layout.exam_test_question_item_radio, group,
                            false);
                    button.setText(item.label);
                    button.setTag(item);
                    button.setOnClickListener(mQuestionListener);
                    group.addView(button);
                }

                showTest(view);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Moves mPostion one step forward or back, shows that slide's image and progress, and starts
     * the Flv's audio only when landing on slide 0, so later slides of a Flv share the track
     * already playing. When no step is possible it only re-syncs the checkbox, which it first set
     * checked.
     */
    private void play(boolean next) {
        mPlay.setChecked(true);
        String[] postions = mPostion.split("_");
        int flv_postion = Integer.parseInt(postions[0]);
        int slide_postion = Integer.parseInt(postions[1]);
        Log.i("haoyishen", "play: " + mPostion);
        if (next) {
        	// -1 means nothing has been played yet; in the last Flv only its own slides remain
            if (flv_postion >= -1 && (flv_postion < mSlide.flvs.size() - 1
                    || slide_postion < mSlide.flvs.get(flv_postion).flvSlides.size() - 1)) {
                
            	// From -1 the slide index kept from "-1_0" is 0, so the first forward step lands
            	// on "0_0".
            	if (flv_postion < 0) {
                    flv_postion = 0;
                } else {
	            	Flv flv = mSlide.flvs.get(flv_postion);
	                // With Flvs of 3 and 2 slides: "0_1" goes to "0_2"; "0_2" goes to "1_0" and
	                // starts Flv 1's audio; "1_1" fails the check above and nothing moves.
	                if (slide_postion < flv.flvSlides.size() - 1) {
	                    // get next img
	                    slide_postion++;
	                } else {
	                    flv_postion++;
	                    slide_postion = 0;
	                }
                }
                Flv flv = mSlide.flvs.get(flv_postion);
                FlvSlide slide = flv.flvSlides.get(slide_postion);

                // handle img
                ImageLoader.getInstance().displayImage(
                        mBaseImgUrl + slide.imageUrl, slide_content);
                mPostion = flv_postion + "_" + slide_postion;
                Log.i("haoyishen", "play real: " + mPostion);

                // The label uses the slide's own data value plus one, not its list position; data
                // "4" with a total of 42 shows "5/42".
                slide_progress.setText((Integer.parseInt(slide.data) + 1) + "/"
                        + mTotalCount);
                if (slide_postion == 0) {
                    MediaPlayerUtil.getInstance(this).play(mBaseMp3Url + flv.url);
                }

            } else {
                syncPauseState();
            }

        } else if (flv_postion > 0 && flv_postion < mSlide.flvs.size()) {

            // Within a Flv the slide index drops by one with no change of audio; from slide 0 it
            // goes to slide 0 of the previous Flv, for example "1_0" to "0_0", and restarts that
            // Flv's audio. A Flv index of at least 1 is needed, so from any slide of Flv 0 back
            // only re-syncs the checkbox.
            if (slide_postion > 0) {
                slide_postion--;

            } else {
                if (flv_postion > 0) {
                    flv_postion--;
                }
                slide_postion = 0;
            }

            Flv prevflv = mSlide.flvs.get(flv_postion);
            FlvSlide prevslide = prevflv.flvSlides.get(slide_postion);

            slide_progress.setText((Integer.parseInt(prevslide.data) + 1)
                    + "/" + mTotalCount);
            ImageLoader.getInstance().displayImage(
                    mBaseImgUrl + prevslide.imageUrl, slide_content);

            mPostion = flv_postion + "_" + slide_postion;
            if (slide_postion == 0) {
                MediaPlayerUtil.getInstance(this).play(
                        mBaseMp3Url + prevflv.url);
            }
        } else {
            syncPauseState();
        }
    }

    /**
     * Opens the url, follows up to MAX_REDIRECT_COUNT 3xx responses through their Location header,
     * then returns the body in a 32 KB buffer wrapped by Universal Image Loader's
     * FlushedInputStream. Connection and read failures surface as IOException.
     */
    protected InputStream getStreamFromNetwork(String url) throws IOException {
        HttpURLConnection conn = createConnection(url);

        int redirectCount = 0;
        while (conn.getResponseCode() / 100 == 3
                && redirectCount < MAX_REDIRECT_COUNT) {
            conn = createConnection(conn.getHeaderField("Location"));
            redirectCount++;
        }

        InputStream imageStream = conn.getInputStream();

        return new FlushedInputStream(new BufferedInputStream(imageStream,
                BUFFER_SIZE));
    }

    /**
     * Each connection waits up to 10 s to connect and 20 s for each read.
     */
    protected HttpURLConnection createConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url)
                .openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(20 * 1000);
        return conn;
    }

    /**
     * Parses the courseware off the main thread and reports back only through mHandler, whose
     * messages arrive in send order: MSG_SHOW, then MSG_ENABLE and MSG_NEXT on success, or
     * MSG_ERROR. mSlide and mTotalCount are written here before the messages that lead the main
     * thread to read them.
     */
    public void loadXml() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_SHOW);
                try {
                    // Local playback reads the unzipped ware's courseware.xml. Both sources are
                    // decoded as GBK.
                    if (isPlayLocal) {
                        mSlide = Const.parseXML(new FileInputStream("/sdcard/valvavan/" + Md5FileNameGenerator.generate(mWare.download_url) + "/courseware.xml"), "gbk");
                    } else {
                        mSlide = Const.parseXML(getStreamFromNetwork(mWare.play_address),
                                "gbk");
                    }
                    if (!mSlide.flvs.isEmpty()) {
                        mHandler.sendEmptyMessage(MSG_ENABLE);
                        // Resets to the start so that the MSG_NEXT below shows "0_0".
                        mPostion = "-1_0";
                        Flv flv = mSlide.flvs.get(mSlide.flvs.size() - 1);
                        // The total comes from the last Flv's last slide: data "41" gives 42.
                        mTotalCount = Integer
                                .parseInt(flv.flvSlides
                                        .get(flv.flvSlides.size() - 1).data) + 1;
                        mHandler.sendEmptyMessage(MSG_NEXT);
                    } else {
                          // An XML with no Flv entries is reported like an unreachable address.
                          Message msg = mHandler.obtainMessage(MSG_ERROR);
                          msg.obj = getString(R.string.slide_play_error_address);
                          mHandler.sendMessage(msg);
                    }

                } catch (MalformedURLException e) {
                    // Each failure ends in the same message, and MSG_ERROR also closes the
                    // progress dialog.
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(MSG_ERROR);
                    msg.obj = getString(R.string.slide_play_error_address);
                    mHandler.sendMessage(msg);
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(MSG_ERROR);
                    msg.obj = getString(R.string.slide_play_error_address);
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage(MSG_ERROR);
                    msg.obj = getString(R.string.slide_play_error_address);
                    mHandler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Shows the quiz view in a centred dialog whose width is the application's mWidth times
     * Const.DIALOG_WIDTH_FACTOR. Back and outside touches cannot cancel it; here it closes only
     * when an answer with data "1" is chosen.
     */
    protected void showTest(View view) {

        mDialog = new Dialog(this, R.style.AppTheme_dailog);
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        mDialog.setContentView(view);
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = (int) (((DoctorApplication) getApplicationContext()).mWidth * Const.DIALOG_WIDTH_FACTOR);
        dialogWindow.setAttributes(lp);
        mDialog.show();
    }

    private void showProgressDialog() {
        // The progress dialog is built once and reused, so repeated MSG_SHOW messages do not stack
        // dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new Dialog(this,
                    R.style.prompt_progress_dailog);
            mProgressDialog
                    .setContentView(R.layout.global_progress_layout);
            mProgressDialog.setCanceledOnTouchOutside(false);

        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    private void dismisProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private OnErrorListener mErrorListener = new OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            syncPauseState();
            Log.i("haoyishen", "onError play error");
            // Returning true marks the error as handled, so under MediaPlayer's contract the
            // completion listener is not called as well and playback does not advance.
            return true;
        }
    };

    private OnCompletionListener mCompletionListener = new OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Log.i("haoyishen", "onCompletion mPostion: " + mPostion);

            // At the end of a track this either shows the quiz for the current position or moves
            // to slide 0 of the next Flv, taking the same steps as a correct quiz answer.
            if (!handleHasTest(mPostion)) {
                String[] postions = mPostion.split("_");
                int flv_postion = Integer.parseInt(postions[0]);
                if (flv_postion >= 0 && flv_postion < mSlide.flvs.size() - 1) {
                    // From the Flv's last slide, the next step is slide 0 of the next Flv.
                    mPostion = flv_postion + "_" + (mSlide.flvs.get(flv_postion).flvSlides.size() - 1);
                    mHandler.sendEmptyMessage(MSG_NEXT);
                } else {
                    // After the final Flv, a ware with study_status 0 is reported as studying.
                    if (mWare.study_status == 0) {
                        CommonMethodHelper.getInstance()
                                .syncStudyedCourseToServer(mWare.course_id,
                                        mWare.id, "0",
                                        Const.SYNC_TYPE_STUDYING, true);
                    }
                }
            }
        }
    };

    /**
     * Last known play state, read from the player in syncPauseState and also set by the play
     * button.
     */
    private boolean isPlaying = false;

    private void syncPauseState() {
        isPlaying = MediaPlayerUtil.getInstance(this).isPlaying();
        mPlay.setChecked(isPlaying);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.slide_back:
            finish();
            break;
        case R.id.slide_content:
            // Each bar is flipped on its own, so as long as both start in the same state they show
            // and hide together.
            if (mTopContainer.getVisibility() == View.VISIBLE) {
                mTopContainer.setVisibility(View.GONE);
            } else {
                mTopContainer.setVisibility(View.VISIBLE);
            }
            if (mBottomContainer.getVisibility() == View.VISIBLE) {
                mBottomContainer.setVisibility(View.GONE);
            } else {
                mBottomContainer.setVisibility(View.VISIBLE);
            }
            break;
        case R.id.slide_next:
            mHandler.removeMessages(MSG_NEXT);
            mHandler.sendEmptyMessageDelayed(MSG_NEXT, DELAY_TIME);
            break;
        case R.id.slide_prev:
            mHandler.removeMessages(MSG_PREV);
            mHandler.sendEmptyMessageDelayed(MSG_PREV, DELAY_TIME);
            break;
        case R.id.laba:
            // The speaker checkbox state becomes the mute state of the music stream.
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC,
                    mLaba.isChecked());
            break;
        case R.id.slide_play:
            // pause() and play() report success: a successful pause means not playing, and play()
            // returning false leaves the button unchecked.
            if (MediaPlayerUtil.getInstance(this).isPlaying()) {
                isPlaying = MediaPlayerUtil.getInstance(this).pause() ? false : true;
            } else {
                isPlaying = MediaPlayerUtil.getInstance(this).play();
            }
            mPlay.setChecked(isPlaying);
            break;
        default:
            break;
        }
    }
}
