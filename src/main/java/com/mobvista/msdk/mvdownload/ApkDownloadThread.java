/*
 * Downloads one APK or delta patch over HTTP on its own thread, appending to a ".tmp" file so that
 * an interrupted transfer can resume with a Range request. The constructor restores saved byte
 * counts from DownloadService.downloadTasks and picks the file name. run() registers the task and
 * calls saveApk, which streams the body, reports progress to the service, the client messenger and
 * DownloadNotifier, then renames the file and checks its MD5. setCommand, called from another
 * thread, stops the read loop. Failures either retry through recursive saveApk calls or hand
 * progress back to the stored task, and handleError removes the task from the service.
 */
package com.mobvista.msdk.mvdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mobvista.msdk.base.utils.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ApkDownloadThread extends Thread {
	Context context;

	private static final String TAG = "k";
	
	private DownloadService service;
	private NotificationManager notificationManager;
	private TaskStore.TaskInfo taskInfo; 
	private int taskId;
	private long downloadedLength = -1;//已下载的文件长度
	private long totalLength = -1; //文件的总长度
	private File apkFile;
	/**
	 * A negative value keeps reading. After the loop, 1 writes progress back to the stored task
	 * and 2 cancels the notification. Any other non-negative value just ends the loop and falls
	 * into the completion branch.
	 */
	private int command = -1;	
	private Handler handler;
	/**
	 * Shared by all threads under the class lock, so the persistent-retry toast appears at most
	 * once per 1200 ms window.
	 */
	static Boolean toastShown = false;
	/**
	 * Counts IOException retries within one run; saveApk gives up on a non-persistent task once
	 * this exceeds 3.
	 */
	private int retryCount = 0;
	
	/**
	 * Set by DownloadManager.getApkDir. When it is false and no partial file exists, saveApk moves
	 * the download into the app's private files directory.
	 */
	private boolean fileReused;
	
	public ApkDownloadThread(DownloadService service, 
			TaskStore.TaskInfo taskInfo, int taskId, int retryCount) {
		this.service = service;
		context = this.service.getService().getApplicationContext();
		this.taskInfo = taskInfo;
		this.retryCount = retryCount;
		notificationManager = (NotificationManager) this.service.getService().getSystemService(
				Context.NOTIFICATION_SERVICE);
		handler = new Handler(this.service.getService().getMainLooper());
		try {
			// Resume state: progress[0] holds the bytes already written and progress[1] the total.
			// These are the same slots saveApk fills when it stops on command 1 or on a persistent
			// retry.
			if(DownloadService.downloadTasks.indexOfKey(taskId)>=0) {
				DownloadManager.DownloadTask dt = DownloadService.downloadTasks.get(taskId);
				if(dt.progress!=null && dt.progress.length>1) {
					downloadedLength = dt.progress[0];
					totalLength = dt.progress[1];
				}
			}
            this.taskId = taskId;
            boolean[] fileReusedRef = new boolean[1];
            apkFile = DownloadManager.getApkDir("/apk", context, fileReusedRef );
            fileReused = fileReusedRef[0];
            String filename = null;
            if(this.taskInfo.fileName != null) {
                filename = this.taskInfo.fileName + ".apk.tmp";
            } else {
                // Without an explicit name, the temp file name comes from DownloadManager.hashUrl
                // applied to the URL.
                filename = DownloadManager.hashUrl(this.taskInfo.url) + ".apk.tmp";
            }

            if (taskInfo.type.equalsIgnoreCase("delta_update")) {
                // For example "abc.apk.tmp" becomes "abc.patch.tmp"; the ".tmp" suffix is kept so
                // that the rename after the download still strips it.
                filename = filename.replace(".apk", ".patch");
            }
            apkFile = new File(apkFile, filename);
		} catch (Exception e) {
			// Any failure while preparing the file drops the task from the service.
			LogUtils.error(TAG, e.getMessage(), e);
			service.removeTask(this.taskId);
		}
	}

	@Override
	public void run() {
		// The count restarts for each run, so the retry budget applies per run rather than across
		// restarts of the task.
		retryCount = 0;
		try {
			if(this.service != null) {
				this.service.startTask(taskId);
			}
			// A positive restored byte count means resuming, which keeps the saved totalLength
			// instead of recomputing it from the response.
			saveApk(downloadedLength>0);
			// With no registered clients left, the hosting service stops itself after this
			// download ends.
			if(DownloadService.clientMessengers.size()<=0){
				service.getService().stopSelf();
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	/**
	 * The download loop checks this before every read, so a non-negative value ends the transfer
	 * before the next chunk.
	 */
	public final void setCommand(int command) {
		this.command = command;
	}
	
	
	
	/**
     * 从服务器获取指定APK，保存到本地
     */
    private void saveApk(boolean resuming) {
		String filename = apkFile.getName();
		FileOutputStream fout = null;
		InputStream inStream = null;
		try {
    		// Append mode keeps the bytes from an earlier attempt, so the Range request below can
    		// continue after them.
    		fout = new FileOutputStream(apkFile, true);

            // otherwise write the download into the app's files directory
            if( !fileReused && !DownloadManager.hasPartialFile(apkFile.getAbsolutePath())) {
            	fout.close();
            	fout = context.openFileOutput(filename, Context.MODE_APPEND);
            	// apkFile now points at the private copy, so the length check, the rename and the
            	// MD5 check below all use that path.
            	apkFile = context.getFileStreamPath(filename);
            }
    		LogUtils.info(TAG, String.format("saveAPK: url = %1$15s\t|\tfilename = %2$15s", taskInfo.url,apkFile.getAbsolutePath()));
    		URL url = new URL(taskInfo.url);
    		HttpURLConnection httpConn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			httpConn.setRequestMethod("GET");
			// Identity encoding keeps Content-Length equal to the bytes read, and the progress
			// total depends on that.
			httpConn.setRequestProperty("Accept-Encoding", "identity");
            httpConn.addRequestProperty("Connection", "keep-alive");
			httpConn.setConnectTimeout(5000);
			httpConn.setReadTimeout(10000);
			
			long fileLength = 0;
			if(apkFile.exists() && apkFile.length()>0) {
				fileLength = apkFile.length();
				LogUtils.info(TAG, String.format(taskInfo.name + " getFileLength: %1$15s", fileLength));
				// For example, 300000 bytes on disk sends "bytes=300000-", which asks only for the
				// remainder.
				httpConn.setRequestProperty("Range", "bytes=" + fileLength + "-");
			}
			httpConn.setRequestMethod("GET");
    		try {
    			httpConn.connect();
    		} catch (FileNotFoundException ex) {
    			// A missing resource deletes the partial file before the stream is requested.
    			apkFile.delete();
    		}
			inStream = httpConn.getInputStream(); 
			if(!resuming) {
    			fileLength = 0;
    			if(apkFile.exists() && apkFile.length()>0) {
    				fileLength = apkFile.length();
    			}
    			this.downloadedLength = fileLength; 
    			// Content-Length here covers only the requested range, so the total adds the bytes
    			// already on disk: 300000 + 700000 gives 1000000.
    			this.totalLength = fileLength + httpConn.getContentLength();
    			LogUtils.info(TAG, String.format("getFileLength: %1$15s", downloadedLength));
    			LogUtils.info(TAG, String.format("getConnectionLength: %1$15s", httpConn.getContentLength()));
    			LogUtils.info(TAG, String.format("getContentLength: %1$15s", totalLength));
			}
    		byte[] buffer = new byte[4096];
    		int len = 0;

    		int cnt = 0;
    		boolean load_flag= false;
    		LogUtils.info(TAG, taskInfo.name + "saveAPK getContentLength " + String.valueOf(totalLength));
    		DownloadNotifier.get(context).onStart(taskInfo.type, taskInfo.url);
    		while (command < 0 
    				&& (len = inStream.read(buffer)) > 0) {
    			fout.write(buffer, 0, len);
    			downloadedLength += len;
        		// The checks run on chunks 0, 50, 100 and so on, about every 200 KB, which limits
        		// connectivity queries and messages.
        		if (cnt++ % 50 == 0) {
        			if (!DownloadManager.isNetworkAvailable(context)){
        				// A lost network ends the loop without an exception; load_flag then routes
        				// it to the failure branch after the streams close.
        				load_flag = true;
        				break;
        			}
        			if(!DownloadManager.isWifi(context) 
        					&& taskInfo.wifiOnly) {
        				LogUtils.warn(TAG, "no wifi");
        				// Thrown so that the IOException handler applies the usual retry or
        				// persistent handling.
        				throw new IOException("no wifi");
        			}
        			// For example, 450000 of 1000000 bytes gives 45.
        			int progress = (int) ((float) downloadedLength * 100.0f / totalLength);
        			if(progress>100)
        				progress = 99;// never report more than 99% while downloading
        			if (service != null) {
        				service.updateProgress(taskId, progress);
        			}
        			try {
						if(DownloadService.clientMessengers.get(this.taskInfo)!=null) {
							// Message what 3 carries the percentage in arg1.
							DownloadService.clientMessengers.get(this.taskInfo).send(Message.obtain(null, 3, progress, 0));
						}
					} catch (DeadObjectException e1) {
						LogUtils.warn(TAG, String.format(
								"Service Client for downloading %1$15s is dead. Removing messenger from the service", 
								this.taskInfo.name));
						// A dead client gets a null entry, so later sends skip it.
						DownloadService.clientMessengers.put(this.taskInfo, null);
					}
        			DownloadNotifier.get(context).onProgress(
        					taskInfo.type, taskInfo.url, progress);
        		}
    		}
    		inStream.close();
    		fout.close();
    		DownloadManager manager = service.getDownloadManager();
    		if (command == 1) {
    			DownloadManager.DownloadTask task = DownloadService.downloadTasks.get(taskId);
    			if (task != null) {
    				// Stored in the task so that a later thread's constructor can resume from
    				// these counts; progress[2] keeps the retry count.
    				task.progress[0] = downloadedLength;
    				task.progress[1] = totalLength;
    				task.progress[2] = retryCount;
    			}
    		} else if (command == 2){
    			notificationManager.cancel(taskId);
    		} else if (!load_flag) {
    			
        		//下载完成，更名
        		File realName = new File(apkFile.getParent(),
    					apkFile.getName().replace(".tmp", ""));
        		// Dropping ".tmp" marks the file as complete, turning "abc.apk.tmp" into
        		// "abc.apk"; the result of the rename is not checked.
        		apkFile.renameTo(realName);
        		String absolutePath = realName.getAbsolutePath();
        		LogUtils.info(TAG, "itemMd5 " + taskInfo.md5);
        		LogUtils.info(TAG, "fileMd5 " + DownloadManager.fileMd5(realName));
        		//校验MD5，比较服务器返回的MD5和本地文件的MD5是否一致
				if(taskInfo.md5 != null && !taskInfo.md5.equalsIgnoreCase(DownloadManager.fileMd5(realName))){
					// A mismatched patch is reported with what 5, arg1 3, arg2 taskId and its path
					// in the "filename" extra. The task is then removed whether or not the send
					// succeeds.
					if (taskInfo.type.equalsIgnoreCase("delta_update")) {
                        notificationManager.cancel(taskId);
                        
                        Bundle bundle = new Bundle();
                        bundle.putString("filename", absolutePath);
                        
                        Message msg = Message.obtain();
                        msg.what = 5;
                        msg.arg1 = 3;
                        msg.arg2 = taskId;
                        msg.setData(bundle);
                        
                        try {
							if(DownloadService.clientMessengers.get(this.taskInfo)!=null) {
								DownloadService.clientMessengers.get(this.taskInfo).send(msg);
							}
                        	service.getDownloadManager().remove(context, taskId);
						} catch (RemoteException e) {
							service.getDownloadManager().remove(context, taskId);
						}
                    } else {
						if(DownloadService.clientMessengers.get(this.taskInfo)!=null) {
							DownloadService.clientMessengers.get(this.taskInfo).send(Message.obtain(null, 5, 0, 0));
						}
						// Only tasks without their own notification get this generic done
						// notification, which has an empty intent and auto-cancel.
						if (!taskInfo.showNotification) {
							service.getDownloadManager().remove(context, taskId);

							Intent intent = new Intent();
							PendingIntent contentIntent = PendingIntent.getActivity(context,
									0, intent,
									0);
							int smallIcon = android.R.drawable.stat_sys_download_done;
							Notification notification = null;
							// Below Jelly Bean the support-library builder is used.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								notification = new NotificationCompat.Builder(context)
										.setSmallIcon(smallIcon)
										.setTicker(DownloadStrings.downloadTicker)
										.setWhen(System.currentTimeMillis())
										.setContentIntent(contentIntent)
										.build();
							} else {
								notification = new Notification.Builder(context)
										.setSmallIcon(smallIcon)
										.setTicker(DownloadStrings.downloadTicker)
										.setWhen(System.currentTimeMillis())
										.setContentIntent(contentIntent)
										.build();
							}
							notification.flags |= Notification.FLAG_AUTO_CANCEL;
							notificationManager.notify(taskId, notification);
						}
					}
        		} else if(service!=null)
                	service.onDownloadComplete(taskId, absolutePath);
    		} else {
    			// Reached when the network dropped mid-transfer: the client gets what 5, and the
    			// task is removed from both the manager and the service.
    			LogUtils.warn(TAG, "Download Fail repeat count=" + retryCount);
    			if(DownloadService.clientMessengers.get(this.taskInfo)!=null) {
    				DownloadService.clientMessengers.get(this.taskInfo).send(Message.obtain(null, 5, 0, 0));
    			}
    			manager.remove(context, taskId);
    			handleError(new Exception("Download Fail repeat count=" + retryCount));
    		} 
		} catch (IOException e) {
			LogUtils.warn(TAG, "下载发生错误。");
			retryCount++;
			// The fourth IOException in a run (retryCount 4) gives up; persistent tasks never take
			// this branch.
			if (retryCount > 3 && !taskInfo.persistent) {
				try {
					LogUtils.info(TAG, "Download Fail out of max repeat count");
					if(DownloadService.clientMessengers.get(this.taskInfo)!=null) {
						DownloadService.clientMessengers.get(this.taskInfo).send(Message.obtain(null, 5, 0, 0));
					}
				} catch (RemoteException re) {
					re.printStackTrace();
				} finally {
					service.getDownloadManager().remove(context, taskId);
					handleError(e);
					// The toast is posted to the main looper because this code runs on the
					// download thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, DownloadStrings.downloadTicker, Toast.LENGTH_SHORT).show();
						}
					});
				}
			} else {
				LogUtils.info(TAG, "wait for repeating Test network repeat count=" + retryCount);
				try {
					if (!taskInfo.persistent) {
						// Non-persistent tasks wait 8 s and retry by calling saveApk recursively.
						// The retry resumes only when a total is already known.
						Thread.sleep(8000L);
    					if(totalLength < 1) {
    						saveApk(false);
    					} else {	
    						saveApk(true);
    					}
					} else {
						//需要对外部进度做修正
						DownloadManager.DownloadTask task = DownloadService.downloadTasks.get(taskId);
                        // Persistent tasks do not retry here. They hand the counts back to the
                        // stored task and broadcast a "continue" message built for this taskId.
                        task.progress[0] = downloadedLength;
                        task.progress[1] = totalLength;
                        task.progress[2] = retryCount;
                        //广播通知前台
                        String msg = DownloadMessages.build(taskId, "continue");
                        Intent it = new Intent(context, DownloadService.class);
                        it.putExtra("com.mobvista.msdk.broadcast.download.msg", msg);
                        service.getDownloadManager().broadcast(service, it);
                        String text = DownloadStrings.toastText;
                        // The class lock and static flag make the toast show once across all
                        // download threads, and the delayed reset after 1200 ms allows it again.
                        synchronized (ApkDownloadThread.class) {
                        	if(!toastShown) {
                                LogUtils.info(TAG, "show single toast.["+text+"]");
                        		toastShown = true;
                        		handler.post(new Runnable(){
                                    @Override
                                    public void run() {
                                        Toast.makeText(context, text,Toast.LENGTH_SHORT).show();
                                    }
                                });
                        		handler.postDelayed(new Runnable(){
                                    @Override
                                    public void run() {
                                        toastShown = false;
                                    }
                                }, 1200);
                        	}
                		}
                        LogUtils.info(TAG, "changed play state button on op-notification.");
					}
				} catch (InterruptedException e1) {
					// An interrupted wait counts as a failure and removes the task.
					handleError(e1);
					service.getDownloadManager().remove(context, taskId);
				}
			}
		} catch (Exception e) {
			// Any other exception removes the task with no retry.
			service.getDownloadManager().remove(context, taskId);
			LogUtils.warn(TAG, "Download failed.");
			handleError(e);
		} finally {
			// Both streams are closed again here; the nested finally makes sure fout closes even
			// if closing inStream fails.
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException ie) {
					ie.printStackTrace();
				} finally {
					if (fout != null) {
						try {
							fout.close();
						} catch (IOException ie) {
							ie.printStackTrace();
						}
					}
				}
			} else {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
		}
    }

	
	/**
	 * Logs the cause and removes the task from the service; callers separately decide whether to
	 * drop it from the DownloadManager.
	 */
	private void handleError(Exception e) {
		LogUtils.warn(TAG,
				"can not install. " + e.getMessage());
		if(this.service != null) {
			this.service.removeTask(this.taskId);
		}
	}
}
