/*
 * Downloads one URL into a file by splitting it into equal blocks fetched by DownloadThread
 * workers. The constructor makes a GET request to learn the size and file name, and loads
 * per-thread progress from FileService. download preallocates the file and starts a worker for
 * each unfinished block. It then polls until all workers are done, restarting any that reports -1,
 * and clears the stored progress. Progress lives in threadProgress, keyed by thread ids 1 to
 * threadNum, and is updated through saveProgress and addDownloadedSize.
 */
package com.raldalix.ad.extend.che.data.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileDownloader {
	private Context context;//上下文
	private FileService fileService;//记录各线程下载进度
	private int downloadedSize = 0;//已经下载的文件大小
	private int fileSize = 0;//原始文件的大小
	private DownloadThread[] threads;//根据线程数设置下载线程池
	private File saveFile;//下载保存的文件
	/**
	 * Concurrent so several threads can write to it. It is also the map handed by reference to
	 * FileService.
	 */
	private Map<Integer, Integer> threadProgress = new ConcurrentHashMap<Integer, Integer>();//缓存各线程下载的长度

	private int blockSize;//每条线程下载的大小

	private String url;//下载路径


	/**
	 * A connection failure, a non-200 reply and an unknown length all end in the same
	 * RuntimeException, with the cause only logged.
	 */
	public FileDownloader(Context context, String url, File fileSaveDir, int threadNum) {
		try {
			this.context = context;
			this.url = url;
			fileService = new FileService(this.context);
			URL url2 = new URL(this.url);
			if (!fileSaveDir.exists()) fileSaveDir.mkdirs();
			this.threads = new DownloadThread[threadNum];
			HttpURLConnection conn = (HttpURLConnection) url2.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
			conn.setRequestProperty("Accept-Language", "zh-CN");
			conn.setRequestProperty("Referer", url);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 5.2; Trident/4.0; .NET CLR 1.1.4322; .NET CLR 2.0.50727; .NET CLR 3.0.04506.30; .NET CLR 3.0.4506.2152; .NET CLR 3.5.30729)");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.connect();
			logHeaders(conn);

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				this.fileSize = conn.getContentLength();//根据响应获取文件大小
				// getContentLength gives -1 when no length header is sent, so such replies are
				// rejected here.
				if (this.fileSize <= 0) throw new RuntimeException("Unkown file size ");


				String filename = getFileName(conn);//获取文件名称
				this.saveFile = new File(fileSaveDir, filename);//构建保存文件
				Map<Integer, Integer> logdata = fileService.loadProgress(url);


				if (logdata.size() > 0) {
					for (Map.Entry<Integer, Integer> entry : logdata.entrySet())
						threadProgress.put(entry.getKey(), entry.getValue());
				}

				// Earlier totals are summed only when every thread has a record. Keys must run
				// from 1 to n, since they are looked up as i + 1.
				if (threadProgress.size() == this.threads.length) {
					for (int i = 0; i < this.threads.length; i++) {
						this.downloadedSize += threadProgress.get(i + 1);
					}
					logInfo("已经下载的长度" + this.downloadedSize);
				}


				//计算每条线程下载的数据长度
				this.blockSize = (this.fileSize % this.threads.length) == 0 ? this.fileSize / this.threads.length : this.fileSize / this.threads.length + 1;
			} else {
				throw new RuntimeException("server no response ");
			}
		} catch (Exception e) {
			logInfo(e.toString());
			throw new RuntimeException("don't connection this url");
		}
	}

	/**
	 * 累加已下载的长度
	 */
	protected synchronized void addDownloadedSize(int size) {
		this.downloadedSize += size;
	}

	/**
	 * 保存记录文件
	 */
	protected synchronized void saveProgress(int threadId, int len) {
		// Stores this thread's length, then hands the whole map to FileService. The method is
		// synchronized, so concurrent calls do not interleave these two steps.
		this.threadProgress.put(threadId, len);
		fileService.updateProgress(url, this.threadProgress);
	}

	private String getFileName(HttpURLConnection conn) {
		// Takes the text after the last slash. A URL ending in a slash gives an empty name and
		// falls through to the headers.
		String filename = this.url.substring(this.url.lastIndexOf('/') + 1);
		if (filename == null || "".equals(filename.trim())) {
			for (int i = 0; ; i++) {
				String mine = conn.getHeaderField(i);
				if (mine == null) break;
				// the status line has no header key
				String key = conn.getHeaderFieldKey(i);
				if (key != null && "content-disposition".equals(key.toLowerCase())) {
					// The header value is lowercased before matching, so the saved name is
					// lowercase, and any quotes after filename= are kept.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) return new File(m.group(1)).getName();
				}
			}
			filename = UUID.randomUUID() + ".tmp";//默认取一个文件名
		}
		return filename;
	}


	public int download(DownLoadListener listener) {
		try {

			// Creates the file at its full size before any worker starts, so every block's offset
			// already exists.
			RandomAccessFile randOut = new RandomAccessFile(this.saveFile, "rw");
			if (this.fileSize > 0)
				randOut.setLength(this.fileSize);
			randOut.close();
			URL url = new URL(this.url);

			// A progress map that does not cover every thread is discarded, and all threads start
			// from 0.
			if (this.threadProgress.size() != this.threads.length) {
				this.threadProgress.clear();
				for (int i = 0; i < this.threads.length; i++) {
					this.threadProgress.put(i + 1, 0);
				}
			}
			for (int i = 0; i < this.threads.length; i++) {
				int downloadedLength = this.threadProgress.get(i + 1);


				// A thread starts only when its block is short and the overall total is below
				// fileSize. Otherwise its slot is null, and the poll loop ignores it.
				if (downloadedLength < this.blockSize && this.downloadedSize < this.fileSize) {

					this.threads[i] = new DownloadThread(this, url, this.saveFile, this.blockSize, this.threadProgress.get(i + 1), (i + 1));
					this.threads[i].setPriority(7);
					this.threads[i].start();
				} else {
					this.threads[i] = null;
				}
			}
			this.fileService.saveProgress(this.url, this.threadProgress);
			boolean notFinished = true;
			while (notFinished) {

				// The loop ends only when every non-null worker reports finished.
				Thread.sleep(900);
				notFinished = false;
				for (int i = 0; i < this.threads.length; i++) {

					if (this.threads[i] != null && !this.threads[i].isFinished()) {
						notFinished = true;//If have one uncomplete task, not stop the recycle.

						// A worker reporting -1 is replaced by a new one that starts from that
						// thread's last saved length.
						if (this.threads[i].getDownloadedLength() == -1) {
							this.threads[i] = new DownloadThread(this, url, this.saveFile, this.blockSize, this.threadProgress.get(i + 1), (i + 1));
							this.threads[i].setPriority(7);
							this.threads[i].start();
						}

					}
				}
			}
			// Progress is removed only after a full run. An exception leaves it recorded.
			fileService.deleteProgress(this.url);

			if (listener != null) {
				listener.onFinished(this.saveFile);
			}

		} catch (Exception e) {

			logInfo(e.toString());
			if (listener != null) listener.onFailed(saveFile);

		}
		// Counts only what was summed at construction plus what addDownloadedSize has added.
		return this.downloadedSize;
	}

	/**
	 * Collects headers in arrival order. The status line is stored under a null key, and a
	 * repeated name keeps only its last value.
	 */
	public static Map<String, String> getHeaders(HttpURLConnection conn) {
		Map<String, String> headers = new LinkedHashMap<String, String>();
		int i = 0;
		for (; ; ) {
			String mine = conn.getHeaderField(i);
			if (mine == null) break;
			headers.put(conn.getHeaderFieldKey(i), mine);
			i++;
		}
		return headers;
	}

	public static void logHeaders(HttpURLConnection conn) {
		Map<String, String> headers = getHeaders(conn);
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			// The null-keyed status line is logged as its value alone.
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
			logInfo(key + entry.getValue());
		}
	}

	private static void logInfo(String info) {
		Log.i("FileDownloader", info);
	}


	public interface DownLoadListener {
		void onFinished(File f);

		void onFailed(File f);
	}

}
