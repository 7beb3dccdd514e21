/*
 * Keeps one usage report per app session in memory. The report holds common device fields, the
 * app's start and end times in seconds, and a list of subject records. Every save turns the whole
 * report into JSON and overwrites a single file in the app's files directory. On quit the end time
 * is saved, the file is uploaded, the outcome is stored in preferences, and the process exits. On
 * the next entry, a file left by a session whose upload did not succeed is uploaded before a new
 * report overwrites it. init must be called first, because it sets the directory the file is
 * resolved against.
 */
package com.elnoro.zhuawawa.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoro.zhuawawa.ElnoroApplication;
import com.elnoro.zhuawawa.util.DeviceUtil;
import com.elnoro.zhuawawa.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogReporter {

    private static LogReporter instance;
    /**
     * The file, reader and writer are opened lazily by initLogFile, and closeLogFiles clears them
     * after each upload.
     */
    private File logFile;
    private File filesDir;

    private BufferedReader logReader;

    /**
     * The report for the current session, which saveReport replaces.
     */
    private LogReportBean report = new LogReportBean();
    private Writer logWriter;
    private LogHandler logHandler = new LogHandler() {

        @Override
        public void write(String log) {
            LogUtil.log("recordLog log: " + log);
            try {
                initLogFile();
                // toJson returns null on failure, and in that case the file keeps its previous
                // content.
                if (log != null) {
                    // Append is false, so each write replaces the file with the latest full JSON.
                    logWriter = new FileWriter(logFile, false);
                    logWriter.write(log);
                    logWriter.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("recordLog err: " + e.getMessage());
            } finally {
                try {
                    if (logWriter != null)
                        logWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean upload() {
            boolean success = false;
            try {
                initLogFile();
                StringBuffer sb = new StringBuffer();
                String s = null;
                // readLine drops line terminators, so multi-line content is joined without
                // separators.
                while ((s = logReader.readLine()) != null) {
                    sb.append(s);
                }
                String report = sb.toString();
                LogUtil.log("reportLog: " + report);
                // An empty file skips the network call but still counts as success, because
                // success is set below.
                if (report.length() > 0) {
                    ApiService.reportData(sb.toString());
                }
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.log("reportLog err: " + e.getMessage());
            } finally {
                // Clearing every handle makes the next initLogFile reopen the reader from the
                // file's start.
                closeLogFiles();
            }
            return success;
        }
    };

    public static class SubjectRecord {
        public String title;
        public String id;
        public long startTime;
        public long endTime;

        @Override
        public String toString() {
            return "SubjectRecord{" +
                    "title='" + title + '\'' +
                    ", id='" + id + '\'' +
                    ", sTime=" + startTime +
                    ", eTime=" + endTime +
                    '}';
        }
    }

    /**
     * Only LogReporter can create this, because its constructor is private. Subject records are
     * added through getReport().getSubjects().
     */
    public class LogReportBean {
        private LogReportBean() {
        }

        private Map<String, String> commons = new HashMap<>();
        private TimeRecord appTimeRecord = new TimeRecord();
        private List<SubjectRecord> subjects = new ArrayList<>();

        public Map<String, String> getCommons() {
            return commons;
        }

        public List<SubjectRecord> getSubjects() {
            return subjects;
        }

        @Override
        public String toString() {
            return "LogReportBean{" +
                    "commoms=" + commons +
                    ", appTimeRecord=" + appTimeRecord +
                    ", subjects=" + subjects +
                    '}';
        }
    }

    public class TimeRecord {
        public long startTime;
        public long endTime;

        @Override
        public String toString() {
            return "TimeRecord{" +
                    "sTime=" + startTime +
                    ", eTime=" + endTime +
                    '}';
        }
    }

    public interface LogHandler {
        void write(String log);

        boolean upload();
    }

    private LogReporter() {
    }

    /**
     * Lazy, double-checked singleton.
     */
    public static LogReporter getInstance() {
        if (instance == null) {
            synchronized (SoundManager.class) {
                if (instance == null) {
                    instance = new LogReporter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any write or upload so the log file resolves inside the app's files
     * directory.
     */
    public LogReporter init(Context context) {
        filesDir = context.getFilesDir();
        initLogFile();
        return this;
    }

    public void onEnterApp(Context context) {
        LogUtil.log("enterApp");

        // The flag defaults to true and is set only by onQuitApp, so this uploads a file from an
        // earlier session that did not record a successful upload.
        if (!isReported(context) && logHandler != null) {
            logHandler.upload();
        }
        // Marks this session as pending until onQuitApp records a successful upload.
        setReported(context, false);
        report.appTimeRecord.startTime = System.currentTimeMillis() / 1000;
        report.commons.put("uuid", ElnoroApplication.getUuid());
        report.commons.put("mac", DeviceUtil.getMacAddress(context));
        // Written at once, so a session that ends without onQuitApp still leaves a file for the
        // next launch.
        saveReport(this.report);
    }

    //commoms   appTimeRecord   List<SubjectRecord>
    public LogReportBean getReport() {
        return report;
    }

    public void saveReport(LogReportBean report) {
        if (logHandler == null || report == null) {
            return;
        }
        this.report = report;
        LogUtil.log("recordLog " + report.toString());

        logHandler.write(toJson(report));
    }

    public void onQuitApp(Context context) {
        LogUtil.log("quitApp");
        if (logHandler != null) {
            report.appTimeRecord.endTime = System.currentTimeMillis() / 1000;
            saveReport(report);
            boolean suc = logHandler.upload();
            // commit writes synchronously, so the flag is stored before the process exits.
            setReported(context, suc);
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void initLogFile() {
        // Any single missing handle triggers a full re-resolve of the file and a fresh reader.
        if (logFile == null || logWriter == null || logReader == null) {//判断是否初始化
            logFile = new File(filesDir, "wawaji_log_report.log");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The old reader is closed before it is replaced.
                if (logReader != null) logReader.close();
                logReader = new BufferedReader(new FileReader(logFile));
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.log("initLogFile error: " + e.getMessage());
            }
        }
    }

    private void closeLogFiles() {
        try {
            if (logFile != null) {
                logFile = null;
            }
            if (logWriter != null) {
                logWriter.close();
                logWriter = null;
            }
            if (logReader != null) {
                logReader.close();
                logReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setReported(Context context, boolean reported) {
        SharedPreferences preferences = context.getSharedPreferences("pre_logger", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_log_is_report", reported);
        editor.commit();
    }

    public boolean isReported(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("pre_logger", Context.MODE_PRIVATE);
        // Defaults to true, so a first run, with no stored flag, has nothing to upload.
        return preferences.getBoolean("key_log_is_report", true);
    }

    /**
     * Common fields become top-level keys. For example
     * {"uuid":"u","mac":"m","app":[{"stime":100,"etime":160}],"subject":[{"title":"t","id":"1","stime":110,"etime":120}]}.
     * It returns null if any put throws.
     */
    private String toJson(LogReportBean report) {
        String json = null;
        try {
            JSONObject mainJSONObject = new JSONObject();
            JSONObject appJson=null;
            if (report.commons != null) {
                Set<Map.Entry<String, String>> entries = report.commons.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    mainJSONObject.put(entry.getKey(), entry.getValue());
                }
            }

            JSONArray appArray = new JSONArray();

            if (report.appTimeRecord != null) {
                appJson=new JSONObject();
                appJson.put("stime", report.appTimeRecord.startTime);
                appJson.put("etime", report.appTimeRecord.endTime);
                appArray.put(appJson);
            }
            mainJSONObject.put("app", appArray);

            JSONArray subjectArray = new JSONArray();
            if (report.subjects != null) {
                for (SubjectRecord s : report.subjects) {
                    JSONObject subjectJson=new JSONObject();
                    subjectJson.put("title", s.title);
                    subjectJson.put("id", s.id);
                    subjectJson.put("stime", s.startTime);
                    subjectJson.put("etime", s.endTime);
                    subjectArray.put(subjectJson);
                }

            }
            mainJSONObject.put("subject", subjectArray);
            json = mainJSONObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
