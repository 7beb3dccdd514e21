/*
 * Shows an upgrade dialog for an UpdateBean and downloads the APK in the background when the user
 * taps the button. When the download finishes, it hands the file to the system installer and then
 * exits the process. The single instance stores the dialog, button, progress bar, context and
 * force flag set by showUpgradeDialog, and DownloadTask and the handler use them later, so
 * showUpgradeDialog must run before any download. Progress travels from the worker thread to the
 * UI through handler messages. onPostExecute then either installs the file or restores the button
 * so the user can retry.
 */
package com.elnoro.zhuawawa.session;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.R;
import com.elnoro.zhuawawa.api.LogReporter;
import com.elnoro.zhuawawa.api.SoundManager;
import com.elnoro.zhuawawa.bean.UpdateBean;
import com.elnoro.zhuawawa.util.DensityUtil;
import com.elnoro.zhuawawa.util.PrefsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class UpgradeManager {

    private static UpgradeManager instance;
    private TextView downloadButton;
    private ProgressBar progressBar;
    private DownloadTask downloadTask;
    private Context context;
    private Dialog dialog;
    private boolean force;

    /**
     * Every download goes to one fixed path under external storage, and each new download deletes
     * the previous file first.
     */
    private static String downloadDir = Environment.getExternalStorageDirectory() + File.separator + "zhuawawa/update/";

    private UpgradeManager() {
    }

    public static UpgradeManager getInstance() {
        if (instance == null) {
            instance = new UpgradeManager();
        }
        return instance;
    }

    /**
     * With force set, the dialog can never be dismissed. Otherwise it can be cancelled until a
     * download starts.
     */
    public void showUpgradeDialog(final Context context, final UpdateBean bean, final boolean force) {
        this.context = context;
        this.force = force;
        final Dialog dialog = new Dialog(context, R.style.MyDialogStyleTheme);
        this.dialog = dialog;
        final View view = View.inflate(context, R.layout.dialog_upgrade, null);
        dialog.setContentView(view);
        if (force) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ElnoroApplication.isOpen = true;
            }
        });
        dialog.show();


        TextView version = (TextView) view.findViewById(R.id.text_version);
        TextView descrip = (TextView) view.findViewById(R.id.descrip);
        downloadButton = (TextView) view.findViewById(R.id.download);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        version.setText(context.getString(R.string.version_info) + " " + bean.version);
        descrip.setText(bean.description);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Disabling the button stops repeated taps from starting more downloads while this
                // one runs.
                downloadButton.setEnabled(false);
                downloadButton.setText("");
                progressBar.setBackgroundResource(R.mipmap.progress_bg_jy);

                //开始下载后对话框不可再取消
                if (!force) {
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                }
                downloadApk(bean.path);

            }
        });

        // Sizes the window after show(): 519 by 477 dp, converted to pixels for the device
        // density.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtil.dip2px(context, 519);
        params.height = DensityUtil.dip2px(context, 477);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Runs just before the installer opens. It reports the app quit on a separate thread and
     * releases sounds, because installApk exits the process right afterwards.
     */
    private void resetStates() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogReporter.getInstance().onQuitApp(context);
            }
        }).start();
        SoundManager.getInstance().release();
    }

    /**
     * Ignores an empty url. A second request for the url already being downloaded is dropped. A
     * different url cancels the running task before a new one starts on the thread-pool executor,
     * and the display is reset to 0%.
     */
    private void downloadApk(String url) {
        Log.i("UpgradeManager", "downloadApk--url==" + url);
        if (!TextUtils.isEmpty(url)) {
            if (downloadTask != null) {
                if (url.equals(downloadTask.getUrl())) {
                    return;
                }
                downloadTask.cancel(true);
            }
            downloadTask = new DownloadTask(url);
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            updateProgress(0, 100);
        }

    }

    private class DownloadTask extends AsyncTask<Void, Void, Void> {

        private String url;

        public DownloadTask(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        @Override
        protected Void doInBackground(Void... params) {
            downloadInBackground(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            installDownloadedApk(aVoid);
        }

        /**
         * Always returns null; success shows only as the file existing afterwards, which
         * installDownloadedApk checks.
         */
        protected Void downloadInBackground(Void... params) {
            try {
                URL urlObj;
                if (!TextUtils.isEmpty(url)) {
                    File dir = new File(downloadDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File file = new File(dir, "zhuawawa.apk");
                    // Deleting the old file first keeps an earlier APK from being installed if
                    // this download fails.
                    if (file.exists()) {
                        file.delete();
                    }
                    URLConnection urlConnection = null;

                    if (!isCancelled()) {
                        urlObj = new URL(url);
                        try {
                            urlConnection = (HttpURLConnection) urlObj.openConnection();
                            InputStream in = urlConnection.getInputStream();
                            FileOutputStream outputStream = new FileOutputStream(file);
                            byte buf[] = new byte[2048];
                            int readed = 0;
                            ((HttpURLConnection) urlConnection).connect();
                            long filesize = ((HttpURLConnection) urlConnection).getContentLength();
                            long length = 0;
                            long percent = 0;
                            double cc = 0;

                            Log.i("UpgradeManager", "filesize : " + filesize);
                            if (((HttpURLConnection) urlConnection).getResponseCode() == HttpURLConnection.HTTP_OK) {
                                // cc never changes, so the loop ends only on cancel, on a null
                                // stream, or when a read returns zero or fewer bytes at end of
                                // stream.
                                while (cc <= 100) {
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    if (in == null) break;

                                    readed = in.read(buf);
                                    Log.e("UpgradeManager", "numRead : " + readed);
                                    if (readed > 0) {
                                        outputStream.write(buf, 0, readed);
                                        length += readed;
                                        // A percent is sent only when the integer quotient equals
                                        // it exactly, and percent then advances by one. Example:
                                        // with filesize 1,000,000, the first 2048-byte read gives
                                        // 0, which matches percent 0, so 0% is sent and percent
                                        // becomes 1. The next message goes out on the read where
                                        // the quotient reaches 1.
                                        if (length * 100 / filesize == percent) {
                                            Message msg = Message.obtain();
                                            msg.what = 0;
                                            msg.arg1 = (int) percent;
                                            msg.arg2 = 100;
                                            handler.sendMessage(msg);
                                            percent++;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }

                            ((HttpURLConnection) urlConnection).disconnect();
                            outputStream.close();
                            in.close();
                            // A refused or short download leaves no file for the installer.
                            if (length == 0 || (filesize > 0 && length != filesize)) {
                                file.delete();
                            }
                        } catch (IOException e2) {
                            // Any I/O failure deletes the partial file, so onPostExecute treats
                            // the download as failed and re-enables the button.
                            e2.printStackTrace();
                            file.delete();
                        }

                    }
                }

            } catch (MalformedURLException e1) {
                e1.printStackTrace();
            }
            return null;
        }

        protected void installDownloadedApk(Void aVoid) {
            // Runs on the UI thread after the download, and must build the same path that
            // downloadInBackground wrote to.
            File file = new File(downloadDir + "zhuawawa.apk");
            if (file.exists()) {
                resetStates();
                installApk(file);
            } else {
                // The download failed: the button may start it again and an optional upgrade may be
                // cancelled again.
                downloadTask = null;
                downloadButton.setEnabled(true);
                downloadButton.setText(R.string.btn_upgrade);
                dialog.setCancelable(!force);
            }
        }
    }

    private void installApk(File file) {
        // FLAG_ACTIVITY_NEW_TASK is required because the intent is started from the application
        // context rather than an activity. The process exits right after, so nothing that follows
        // this call runs.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        ElnoroApplication.getContext().startActivity(intent);
        PrefsUtil.putValue(ElnoroApplication.getContext(), "isShow", false);
        System.exit(0);
    }

    /**
     * Uses the looper of the thread that creates the manager. Messages with what 0 carry the
     * percent in arg1 and 100 in arg2.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    updateProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Ignores a non-positive total. progress*100/filesize gives the percent shown, and with
     * filesize 100, which both callers pass, it equals progress; the bar receives the raw progress
     * value.
     */
    private void updateProgress(int progress, int filesize) {
        if (filesize > 0) {
            Log.e("UpgradeManager", "updateNotice progress : " + progress + "  filesize : " + filesize);
            progressBar.setProgress(progress);
            downloadButton.setText(context.getString(R.string.downloaded) + String.valueOf(progress * 100 / filesize) + "%");
        }
    }

}
