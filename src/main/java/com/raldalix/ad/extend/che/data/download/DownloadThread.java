/*
 * Downloads one fixed-size block of a file with an HTTP range request and writes it at its offset
 * in the local file, reporting progress to the FileDownloader as it goes. Threads are numbered
 * from 1. Block bounds come from the local file's current length, so that file must already have
 * its full size when run starts.
 */
package com.raldalix.ad.extend.che.data.download;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/** 下载文件中的一段 */
public class DownloadThread extends Thread {
	private FileDownloader downloader;
	private URL url;
	private File saveFile;
	private int blockSize;//每条线程下载的大小
	private volatile int downloadedLength;//该线程已经下载的长度，-1 表示下载失败
	private int threadId;
	/**
	 * Both progress fields are volatile because other threads poll them while run writes them.
	 */
	private volatile boolean finished = false;

	public DownloadThread(FileDownloader downloader, URL url, File saveFile, int blockSize, int downloadedLength, int threadId) {
		this.downloader = downloader;
		this.url = url;
		this.saveFile = saveFile;
		this.blockSize = blockSize;
		this.downloadedLength = downloadedLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// Resumes after the bytes already done. Example: blockSize 100, threadId 2,
		// downloadedLength 30 and a 250-byte file give start 130 and end 199; threadId 3 gives
		// start 200 and end 249.
		int start = blockSize * (threadId - 1) + downloadedLength;
		int end = (int) Math.min(blockSize * threadId, saveFile.length()) - 1;
		// A block that is already complete, or that starts past the end of the file, counts as
		// finished without any request.
		if (start > end) {
			finished = true;
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			// HTTP byte ranges include both ends, which is why end is one less than the block
			// boundary.
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
			out.seek(start);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				// saveProgress gets the running total for this block, while addDownloadedSize gets
				// only the bytes just written.
				downloadedLength += len;
				downloader.saveProgress(threadId, downloadedLength);
				downloader.addDownloadedSize(len);
			}
			out.close();
			in.close();
			finished = true;
		} catch (Exception e) {
			// Marks failure while finished stays false, so callers can tell a failed block from a
			// completed one.
			downloadedLength = -1;
		}
	}

	public boolean isFinished() {
		return finished;
	}

	public int getDownloadedLength() {
		return downloadedLength;
	}
}
