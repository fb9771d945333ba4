/*
 * Downloads courseware over HTTP into /sdcard/valvavan/, keeps an offline database record for each
 * ware, and unlocks or relocks stored files for local playback. newDownloadFile checks the
 * database and the in-flight URL map, then runs the transfer on mPool. Results go back as
 * MESSAGE_* codes to mHandler, which shows toasts and broadcasts completion. Each file is named by
 * Md5FileNameGenerator on its download URL plus Const.SUFFIX[type], and its unzipped folder uses
 * the same name without the suffix, so isPlayInLocal, deleteWareNoRecursion and
 * syncFileWithDataBase all rebuild paths the same way. Records left with is_download false are
 * removed, with their files, by syncFileWithDataBase.
 */
package com.valvavan.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvavan.app.DoctorApplication;
import com.valvavan.app.R;
import com.valvavan.app.beans.Ware;
import com.valvavan.app.sql.DatabaseController;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Singleton that downloads courseware into /sdcard/valvavan/, naming each file by the name
 * generated from its download URL plus Const.SUFFIX for the ware type. init must be called before
 * any method that uses mContext.
 */
public class FileDownloadHelper {
	
	private static final String TAG = "FileDownloadHelper";
	
	/*下载状态：开始,正在下载,下载停止,下载出错,已经下载*/
	public static final int MESSAGE_START = 0; // 开始下载
	public static final int MESSAGE_PROGRESS = 1; // 正在下载
	/**
	 * MESSAGE_STOP carries ware.name as its obj and is sent only after a file is fully written and
	 * encrypted. MESSAGE_START and MESSAGE_ERROR carry the URL, which the handler does not read.
	 */
	public static final int MESSAGE_STOP = 2; // 完成下载
	public static final int MESSAGE_ERROR = 3; // 下载出错
	public static final int MESSAGE_ALREADY = 4; // 已经下载

	private static FileDownloadHelper mDownloadHelper;
	
	private Context mContext;
	
	private ThreadPool mPool = new ThreadPool();
	/**
	 * Set by stopALl and cleared when the next download starts. While true, every copy loop exits
	 * before writing its next chunk, and the cut-short file is dropped.
	 */
	private volatile boolean mIsStop = false;

	/**
	 * URLs currently being fetched. An entry is removed on a non-200 status, an empty reply, a
	 * stop, an exception, or completion. Pool threads remove entries, so the map is concurrent.
	 */
	public volatile Map<String, Ware> mDownloadUrls = new ConcurrentHashMap<String, Ware>();

	/**
	 * Uses mkdir, which creates only the last level of /sdcard/valvavan/. Every path built below
	 * assumes this folder exists.
	 */
	private FileDownloadHelper() {
		File file = new File("/sdcard/valvavan/");
		if (!file.exists()) {
			file.mkdir();
		}
	}
	
	public void init(Context context){
		mContext = context;
	}
	/**
	 * The first call runs the constructor and the mHandler field initializer, so the handler is
	 * bound to the looper of the thread that first calls this.
	 */
	public static FileDownloadHelper getInstance() {
		if (mDownloadHelper == null) {
			mDownloadHelper = new FileDownloadHelper();

		}
		return mDownloadHelper;
	}
	
	/**
	 * 播放时判断本地和在线
	 * @param ware
	 * @return
	 */
	public boolean isPlayInLocal(Ware ware){
		//如果加密了需要解密
		Ware storedWare = DatabaseController.getInstance().getOfflineWareById(ware.id);
		// Returns true only when this call unlocked the file: the stored record must be both
		// downloaded and locked, and the unzip must succeed. A missing record or one that is
		// already unlocked returns false.
		boolean decode = false;
		if(storedWare != null){
			if(storedWare.is_download && storedWare.is_lock){					
				String fileName = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url) + Const.SUFFIX[ware.type];
				try {
					Const.encrypt(fileName);
					unzip(fileName, "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url));
					// The record is marked unlocked only after unzip succeeds, so a failed extract
					// leaves is_lock true in the database.
					ware.is_lock = false;
					DatabaseController.getInstance().updateOfflineWare(ware);
					decode = true;
				} catch (Exception e) {
					Log.e("haoyishen", "unzip exception: " + e.toString());
					e.printStackTrace();
					// 解压失败：文件重新加密，与仍为锁定的记录一致
					Const.encrypt(fileName);
				}
			}
		}
		return decode;
	}
	
	/**
	 * 本地播放的课件关闭时重新加密，并删除解压目录（视频、网页课件用）
	 * @param ware
	 */
	public static void relockWare(Ware ware){
		// Reverses isPlayInLocal: re-applies Const.encrypt to the ware, stores is_lock true, and
		// removes the extracted folder so only the locked file stays on disk.
		Const.encrypt(ware);
		ware.is_lock = true;
		DatabaseController.getInstance().updateOfflineWare(ware);
		deleteWareNoRecursion(ware);
	}

	/**
	 * 不用递归删除课件解压目录
	 * @param ware
	 */
	public static void deleteWareNoRecursion(Ware ware){
		// Same folder beside the zip that isPlayInLocal unzips into.
		String filePath = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url);
		File file = new File(filePath);
		if(file == null|| !file.exists()){
			return;
		}
		// Breadth-first queue of directories still to be emptied. Files are deleted as soon as
		// they are seen.
		LinkedList<File> list = new LinkedList<File>();
		// 非空的子文件夹，最后按相反顺序删除（子文件夹先于父文件夹）
		LinkedList<File> dirs = new LinkedList<File>();
        File[] files = file.listFiles();  
        //先删除文件夹里面的文件，再逐层删除子文件夹
        if (files == null || files.length<=0) {
        	// An empty or unreadable root is removed at once.
        	file.delete();
        	return;
        }
        for (int i = 0; i < files.length; i++) {  
            if (files[i].isDirectory()) {
            	list.add(files[i]);
            }else{
            	files[i].delete();
            }
        }
        // Example: root holds a/, and a/ holds b/c.txt. Processing a queues b and gives dirs=[a].
        // Processing b deletes c.txt and gives dirs=[b,a].
        while(!list.isEmpty()){
        	File tmpFile = list.removeFirst();
        	if (tmpFile.isDirectory()) {  
                files = tmpFile.listFiles();  
                if (files == null) {  
                    continue;  
                }  
                //空文件夹则直接删除
                if (files.length == 0) {//空文件夹  
                	tmpFile.delete();
                    continue;  
                }  
                else{  
                    //非空文件夹则遍历删除内部文件  
                    for (int i = 0; i < files.length; i++) {  
                        if (files[i].isDirectory()) {  
                        	list.add(files[i]);  
                        } else {  
                        	files[i].delete();  
                        }  
                    }  
                    //此文件夹在其子文件夹之后删除
                    dirs.addFirst(tmpFile);
                }  
                  
            } else if (tmpFile.isFile()) {  
            	tmpFile.delete();  
            }
        }
        // Each non-empty directory sits ahead of its parent in dirs, so this pass deletes children
        // first. In the example, b goes before a, and the root is deleted last.
        for (File dir : dirs) {
        	dir.delete();
        }
        file.delete();
	}
	
	public void syncFileWithDataBase(){
		// Runs on a plain thread because it walks the database and the disk. It reads mContext, so
		// init must have run.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Ware> wares =  DatabaseController.getInstance().getOfflineWares();
				if(wares != null){
					//未下载完成的课件删除文件和数据库记录
					for(Ware ware : wares){
						// A record with is_download false was saved when its transfer began but
						// never finished, so both the partial file and the record are dropped.
						if(!ware.is_download){
							String fileName = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url) + Const.SUFFIX[ware.type];	
							File file = new File(fileName);
							if(file.exists()){
								file.delete();
							}
							DatabaseController.getInstance().deleteWare(ware.id);
						}else{
							//文件不存在则删除数据库记录
							String fileName = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(ware.download_url) + Const.SUFFIX[ware.type];	
							File file = new File(fileName);
							if(!file.exists()){
								DatabaseController.getInstance().deleteWare(ware.id);
							}
						}
					}
					//没有网络则不同步学习状态
					if(((DoctorApplication)mContext.getApplicationContext()).isNetConnect){
						for(Ware ware : wares){
							//当前存储为完成学习
							if(ware.study_status == 2){
								CommonMethodHelper.getInstance().syncStudyedCourseToServer(ware.course_id, ware.id, "0", Const.SYNC_TYPE_EXAM, false);
							//当前存储为未完成学习
							}else if(ware.study_status == 0){
								int time = SharePreUtil.getInstance().getInt(ware.course_id + ware.id);
								// SharePreUtil's -1 means no stored time, so 0 is sent instead.
								time = (time==-1)?0:time;
								CommonMethodHelper.getInstance().syncStudyedCourseToServer(ware.course_id, ware.id, time+"", Const.SYNC_TYPE_STUDYING,false);
							}
						}
					}
				}
			}
		}).start();
	}
	/**
	 * Sets the flag before stopping the pool, so a running copy loop sees it at its next chunk and
	 * discards its partial file.
	 */
	public void stopALl(){
		mIsStop = true;
		mPool.stop();
	}
	
	/**
	 * 判断是否已经下载中
	 * @param ware
	 * @return
	 */
	public boolean checkDowloadState(Ware ware){
		// Any stored record blocks a new download. A finished one posts MESSAGE_ALREADY through
		// the handler; an unfinished one shows the in-progress toast directly on the caller's
		// thread.
		boolean canDownload = true;
		Ware storedWare = DatabaseController.getInstance().getOfflineWareById(ware.id);
		if(storedWare != null){
			canDownload = false;
			if(storedWare.is_download){
				mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ALREADY));
			}else{
				Const.showToast(mContext, mContext.getString(R.string.download_middle));
			}
		}
		return canDownload;
	}

	/**
	 * 下载离线视频
	 * 
	 * @param url
	 *            url为下载地址
	 * @param ware
	 *            要下载的课件
	 */
	@SuppressWarnings("finally")
	public void newDownloadFile(final String url, final Ware ware) {
		if(!checkDowloadState(ware)){
			return;
		}
		// 同一地址已在下载中（还没有收到回复，所以还没有记录）
		if (mDownloadUrls.putIfAbsent(url, ware) != null) {
			Const.showToast(mContext, mContext.getString(R.string.download_middle));
			return;
		}
		// Clears an earlier stopALl so this transfer's copy loop can run.
		mIsStop = false;

		mPool.start(new Runnable() {

			@Override
			public void run() {
				//从下载链接中获得文件名
				String fileName = "/sdcard/valvavan/" + Md5FileNameGenerator.generate(url)+Const.SUFFIX[ware.type];
				//打开HttpClient连接
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream in = null;
				BufferedOutputStream out = null;
				try {
					HttpResponse response = client.execute(get);
					// A length of -1 (chunked reply) still takes the copy path below. Only an
					// exact 0 counts as an empty reply.
					final HttpEntity entity = response.getEntity();
					//文件大小，未知（分块传输）时为 -1
					final long length = entity.getContentLength();
					in = entity.getContent();
				    //连接失败
					if(response.getStatusLine().getStatusCode()!= 200){
						// Freeing the URL lets the same ware be retried. No record has been saved
						// yet on this path.
						mDownloadUrls.remove(url);
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ERROR, url));
						return;
					}else if (length != 0 && in != null) {
						//通知开始下载
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_START, url));
						//立即写进数据库
						DatabaseController.getInstance().saveOfflineWare(ware);
						//新建文件输出流
						out = new BufferedOutputStream(new FileOutputStream(fileName));
						byte[] b = new byte[4096];
						//从服务器获得数据流
						int read = 0;
						// The stop flag is tested after each read, so the chunk read when a stop
						// is seen is not written.
						while ((read = in.read(b)) != -1 && !mIsStop) {
							out.write(b, 0, read);
						}
						out.flush();
						// 被 stopALl 中断：不完整的文件和记录删掉
						if (mIsStop) {
							new File(fileName).delete();
							DatabaseController.getInstance().deleteWare(ware.id);
							mDownloadUrls.remove(url);
							return;
						}
					}else{
						// 空的回复
						mDownloadUrls.remove(url);
						mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ERROR, url));
						return;
					}

					// Encryption and the locked/downloaded flags come only after the whole body is
					// written, so is_download true marks a file that was fully received.
					Log.i("dowload", "download complete");
					
					//视频加密
					Const.encrypt(fileName);
					
					Log.i("dowload", "encrypt complete");
					
					// 完成下载
					ware.is_lock = true;
					ware.is_download = true;
					
					DatabaseController.getInstance().updateOfflineWare(ware);
					
					Log.i("dowload", "update complete");
					
					mDownloadUrls.remove(url);
					
					// Sends ware.name so the handler can name the finished ware in its toast.
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_STOP, ware.name));
				} catch (Exception e) {
					// Any failure, including one from encrypt or the database, frees the URL and
					// reports MESSAGE_ERROR. A record saved before the failure keeps is_download
					// false until syncFileWithDataBase removes it.
					Log.e(TAG, e.getMessage(), e);
					mDownloadUrls.remove(url);
					mHandler.sendMessage(mHandler.obtainMessage(MESSAGE_ERROR, url + ":"
							+ e.getMessage()));
				} finally {
					// Closes both streams on every exit path, including the early returns above.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
				}
			}
		});
	}

	/**
	 * handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the looper the handler was bound to. Every case uses mContext, so init must
			// come before any download or state check.
			switch (msg.what) {
			case MESSAGE_START:
				Const.showToast(mContext, mContext.getString(R.string.download_start));
				break;
			case MESSAGE_ERROR:
				Const.showToast(mContext, mContext.getString(R.string.download_no_service));
				break;
			case MESSAGE_STOP:
				String name = (String) msg.obj;
				Const.showToast(mContext, name+mContext.getString(R.string.download_complete));
				// The "dowload_status" broadcast tells receivers that a download has finished.
				Intent intent = new Intent("dowload_status");
				mContext.sendBroadcast(intent);
				break;
			case MESSAGE_ALREADY:
				Const.showToast(mContext, mContext.getString(R.string.download_already));
				break;
			}
		}
	};
	/**
	 * 解压一个zip文件
	 * 
	 * @param zipFileName
	 *            要解压的zip文件名
	 * @param outputDirectory
	 *            要解压的目标文件夹
	 * @throws Exception
	 */

	public void unzip(String zipFileName, String outputDirectory)
			throws Exception {
		// mkdir creates only the last level, so the target's parent must exist. For nested
		// entries, the archive must list a folder before its contents.
		new File(outputDirectory).mkdir();
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFileName)); // 创建解压缩文件输入流
		try {
			ZipEntry z; // 创建每个Entry
			while ((z = in.getNextEntry()) != null) {

				if (z.isDirectory()) {
					String name = z.getName();
					// Directory entries end in '/'; for example, "img/" becomes "img" before it is
					// resolved.
					name = name.substring(0, name.length() - 1);
					File f = resolveEntry(outputDirectory, name);
					f.mkdir();
				} else {
					File f = resolveEntry(outputDirectory, z.getName()); // 创建每个Entry的输出文件
					f.createNewFile();

					BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(f));
					try {
						int read = 0;
						byte[] bufferarray = new byte[4096];
						//读入和写出 
						while ((read = in.read(bufferarray, 0, 4096)) >= 0) {
							out.write(bufferarray, 0, read);
						}
						out.flush();
					} finally {
						out.close();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Canonicalizes both paths so ".." parts are resolved, then rejects any entry that is not the
	 * target or below it. For example, with base /sdcard/valvavan/abc, the name "../x" resolves to
	 * /sdcard/valvavan/x and throws. The separator in the prefix test also stops
	 * /sdcard/valvavan/abcd from passing as inside abc.
	 */
	private static File resolveEntry(String outputDirectory, String name) throws IOException {
		String base = new File(outputDirectory).getCanonicalPath();
		File f = new File(outputDirectory + File.separator + name);
		String path = f.getCanonicalPath();
		if (!path.equals(base) && !path.startsWith(base + File.separator)) {
			throw new IOException("zip entry is outside of the target dir: " + name);
		}
		return f;
	}
	
}
