/*
 * Asks the user to confirm an update, then downloads the APK on a background thread into one fixed
 * file and opens the system installer. The worker thread never touches views: it posts progress,
 * finish and error messages to mHandler, which updates the progress bar or dismisses the dialog on
 * the thread that created this object. updateSoft is the only public entry. showDownloadDialog
 * must build the dialog and progress bar before downloadApk starts, because every message the
 * handler acts on reads them.
 */
package com.valvavan.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.valvavan.app.util.Const;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：询问用户后下载最新的APK到 Const.DOWNLOAD_FOLDER，完成后打开安装界面
 */
public class ApkUpdate {

	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_ERROR = 3;

	private Context mContext;
	private String mVersionNum;
	private AlertDialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * The download writes this path and the installer reads it, so a new download overwrites the
	 * previous file.
	 */
	private File mApkFile = new File(Const.DOWNLOAD_FOLDER, Const.DEFAULT_APK);

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs ApkUpdate; that has
	 * to be the UI thread for the view calls inside to run there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				mProgress.setProgress(msg.arg1);
				break;
			case MSG_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case MSG_ERROR:
				mDownloadDialog.dismiss();
				Const.showToast(mContext, mContext.getString(R.string.update_error));
				break;
			default:
				break;
			}
		}
	};

	public ApkUpdate(Context context, String versionNum) {
		mContext = context;
		mVersionNum = versionNum;
	}

	/**
	 * 提示有新版本，确认后开始下载
	 */
	public void updateSoft() {
		new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_update)
				.setMessage(mContext.getString(R.string.update_confirm, mVersionNum))
				.setPositiveButton(R.string.update_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showDownloadDialog();
							}
						})
				.setNegativeButton(R.string.update_cancel, null).show();
	}

	private void showDownloadDialog() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.download_dialog_layout, null);
		mProgress = (ProgressBar) view.findViewById(R.id.download_msg);
		mDownloadDialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.update_update).setView(view)
				.setCancelable(false).show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File folder = new File(Const.DOWNLOAD_FOLDER);
					if (!folder.exists()) {
						folder.mkdirs();
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(
							Const.DEFAULT_DOWNLOAD_URL).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(20 * 1000);
					// Any status other than 200 ends with the error toast before any file is
					// opened for writing.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						mHandler.sendEmptyMessage(MSG_ERROR);
						return;
					}
					// This is -1 when the server sends no length; the length > 0 check below
					// covers that.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(mApkFile);
					byte[] buffer = new byte[4096];
					int count = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						count += read;
						// 不知道文件大小时进度条保持不动
						if (length > 0) {
							// 100L keeps the product in long, since count * 100 overflows int past
							// about 21 MB; e.g. 2,500,000 of 10,000,000 bytes gives 25.
							mHandler.sendMessage(mHandler.obtainMessage(
									MSG_PROGRESS, (int) (count * 100L / length), 0));
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					mHandler.sendEmptyMessage(MSG_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_ERROR);
				}
			}
		}).start();
	}

	/**
	 * 打开系统安装界面
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Lets startActivity work when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(mApkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
