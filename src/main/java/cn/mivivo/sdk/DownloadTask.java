/*
 * Runs a resumable HTTP download on its own thread. A first connection only reads the content
 * length, and a second one requests the remaining byte range and writes each chunk into the file
 * at its offset. Progress and failures reach the caller only as handler messages; when the file is
 * already complete, the thread ends without sending any.
 */
package cn.mivivo.sdk;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads the URL into fileName, resuming from startPos. It posts to the handler
 * MSG_TYPE_DOWNLOAD_PROGRESS for progress and MSG_TYPE_DOWNLOAD_ERROR for failure, with arg1 as
 * bytes so far and arg2 as the total size.
 */
public class DownloadTask extends Thread {
    private static final String TAG = "sgf_sdk";
    /**
     * Each read of up to 20480 bytes sends one progress message.
     */
    private static final int BUFFER_SIZE = 20480;
    private String mUrlStr;
    private int mFileSize = 0;
    private int mStartPos = 0;
    private int mCurPosition = 0;
    private String mFileName;
    private Handler mHandler;

    /**
     * startPos is the count of bytes already in the file; the position starts there, so an early
     * error reports it unchanged.
     */
    public DownloadTask(String url, int startPos, String fileName, Handler handler) {
        this.mUrlStr = url;
        this.mStartPos = startPos;
        this.mCurPosition = startPos;
        this.mFileName = fileName;
        this.mHandler = handler;
    }

    @Override
    public void run() {
        RandomAccessFile fos = null;
        BufferedInputStream bis = null;
        try {
            URL url = new URL(this.mUrlStr);
            URLConnection con = url.openConnection();
            con.setAllowUserInteraction(true);
            // getContentLength gives -1 when the length is unknown or does not fit in an int, and
            // the check below reports that as an error.
            this.mFileSize = con.getContentLength();
            Log.d(TAG, "start download task, mStartPos=" + this.mStartPos + ", mFileSize=" + this.mFileSize);
            if (this.mFileSize == -1) {
                Message message = new Message();
                message.arg1 = this.mCurPosition;
                message.arg2 = this.mFileSize;
                message.what = SdkInterface.MSG_TYPE_DOWNLOAD_ERROR;
                this.mHandler.sendMessage(message);
                return;
            }
            // Nothing is left to fetch, so the method returns without any message and a caller
            // waiting on the handler hears nothing.
            if (this.mStartPos >= this.mFileSize) {
                return;
            }
            URLConnection rangeCon = url.openConnection();
            rangeCon.setAllowUserInteraction(true);
            byte[] buf = new byte[BUFFER_SIZE];
            // The end index equals the length, one past the last byte; HTTP range requests treat
            // an end beyond the body as its last byte.
            rangeCon.setRequestProperty("Range", "bytes=" + this.mStartPos + "-" + this.mFileSize);
            File tempFile = new File(this.mFileName);
            fos = new RandomAccessFile(tempFile, "rw");
            // Mode rw keeps existing bytes, so writing resumes after the kept prefix. For example,
            // startPos 1000 and size 5000 write from offset 1000 until the position reaches 5000.
            fos.seek(this.mStartPos);
            bis = new BufferedInputStream(rangeCon.getInputStream());
            // A server that ignores the range sends the whole body, so it is written from the start.
            if (rangeCon instanceof HttpURLConnection
                    && ((HttpURLConnection) rangeCon).getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                this.mCurPosition = 0;
                fos.seek(0);
            }
            // The loop stops on reaching the expected length, not on end of stream.
            while (this.mCurPosition < this.mFileSize) {
                int len = bis.read(buf, 0, BUFFER_SIZE);
                if (len == -1) {
                    // A stream that ends early becomes an error message carrying the bytes so far,
                    // from which a new task can resume.
                    throw new EOFException("stream ended at " + this.mCurPosition);
                }
                fos.write(buf, 0, len);
                // The position is clamped to the length even though all len bytes are written: at
                // 4990 of 5000, a 20-byte read ends at 5000.
                if (this.mCurPosition + len > this.mFileSize) {
                    this.mCurPosition = this.mFileSize;
                } else {
                    this.mCurPosition += len;
                }
                Message message = new Message();
                message.arg1 = this.mCurPosition;
                message.arg2 = this.mFileSize;
                message.what = SdkInterface.MSG_TYPE_DOWNLOAD_PROGRESS;
                this.mHandler.sendMessage(message);
            }
            bis.close();
            fos.close();
        } catch (Exception e) {
            Log.d(TAG, "Exception:" + e.getMessage());
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ignored) {
            }
            Message message = new Message();
            message.arg1 = this.mCurPosition;
            message.arg2 = this.mFileSize;
            message.what = SdkInterface.MSG_TYPE_DOWNLOAD_ERROR;
            this.mHandler.sendMessage(message);
        }
    }

    public int getFileSize() {
        return this.mFileSize;
    }

    public int getCurDownloadPosition() {
        return this.mCurPosition;
    }
}
