/*
 * Downloads an APK through ApkDownloader while showing a DownloadProgressDialog, then hands the
 * finished file to the system installer. startDownload creates the downloader, the dialog and the
 * target File, then starts the transfer. The download callbacks update the dialog, with the
 * percentage routed through the Handler, and on success or an HTTP 416 failure they launch an
 * ACTION_VIEW intent for the APK. The dialog and the file are static, so the callbacks always act
 * on whatever the most recent startDownload stored.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zenlevio.app.haima.activity.MainActivity;

import java.io.File;

/**
 * app 下载
 */
public class AppDownloader {

    /**
     * Created lazily by getInstance under the class lock, so every caller shares one downloader,
     * one isDownloading flag and one Handler.
     */
    private static AppDownloader instance = null;
    /**
     * True from startDownload until onSuccess or onFailure; nothing in this class checks it, so
     * callers must read it themselves before starting another download.
     */
    public boolean isDownloading = false;
    private static DownloadProgressDialog progressDialog;
    private static File apkFile;
    private ApkDownloader downloader;

    private AppDownloader() {
    }

    public static AppDownloader getInstance() {
        synchronized (AppDownloader.class) {
            if (instance == null) {
                instance = new AppDownloader();
            }
        }
        return instance;
    }

    public void startDownload(final Context context, String appUrl, String filePath) {
        isDownloading = true;
        downloader = new ApkDownloader();
        progressDialog = new DownloadProgressDialog(context);
        // The maximum is 100 because onProgress reports a percentage, not a byte count.
        progressDialog.setMax(100L);
        apkFile = new File(filePath);
        downloadApk(context, appUrl, filePath, downloader);
        // The listener is set after the download has started; confirming opens MainActivity and
        // cancelling does nothing.
        progressDialog.setOnDialogButtonListener(new DownloadProgressDialog.OnProgressActionListener() {

            @Override
            public void onConfirm() {
                Intent intent = new Intent(context, MainActivity.class);
                context.startActivity(intent);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * first creates the singleton; msg.what carries the 0 to 100 percentage into the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressDialog.setProgressValue(msg.what);
        }
    };

    private DownloadTask<File> downloadApk(final Context context, String apkUrl, String filePath, ApkDownloader downloader) {
        return downloader.download(apkUrl, filePath, false, true, new DownloadCallback<File>() {

            @Override
            public void onStart() {
                progressDialog.setProgressVisibility(View.VISIBLE);
                progressDialog.show();
            }

            @Override
            public void onProgress(long totalSize, long currentSize, boolean supportRanges) {
                Message message = new Message();
                // The longs are multiplied before the int cast: 5,242,880 of 10,485,760 bytes
                // gives 524,288,000 / 10,485,760 = 50.
                message.what = (int) (currentSize * 100 / totalSize);
                handler.sendMessage(message);
                progressDialog.setSizeText(currentSize, totalSize);
            }

            @Override
            public void onSuccess(DownloadResult<File> result) {
                isDownloading = false;

                Log.i("DownLoadAppUtil", "onSuccess ");
                progressDialog.dismiss();
                // 调用系统的方法进行安装
                Uri uri = Uri.fromFile(apkFile);
                Intent intent = new Intent();
                // NEW_TASK lets a context that is not an Activity start the installer.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

            @Override
            public void onFailure(DownloadError error, String message) {
                isDownloading = false;
                progressDialog.dismiss();
                Log.i("DownLoadAppUtil", "onFailure " + message);
                // 416 is HTTP Range Not Satisfiable; it takes the same install path as onSuccess
                // and offers the file already at apkFile.
                if (error.getCode() == 416) {
                    Uri uri = Uri.fromFile(apkFile);
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }
            }
        });
    }

}
