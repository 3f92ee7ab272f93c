/*
 * Buffers timestamped lines in memory and appends them in batches to log.txt on external storage.
 * getInstance builds the singleton and runs init once. init turns writing on only if the app's APK
 * has a META-INF entry named from apkname and key, so apkname must be set first. log() and
 * delete() use the file create() sets up, and sb doubles as the lock for log().
 */
package com.quadania.mobileappsdk.sdk;

import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.util.Log;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileLog {

	private static StringBuffer sb = new StringBuffer();
	private static FileLog fileLog;
	private static boolean isCanWriteLog = false;
	private static String key = "LOG_KEY_PLACEHOLDER";
	/**
	 * hh is a 12-hour field with no AM/PM marker, so 01:05:00 can be morning or afternoon.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
	public static String apkname = null;
	private static File logFile;

	public static FileLog getInstance() {
		logFile("加入日志: " + apkname + "\r\n");
		if (fileLog == null) {
			synchronized (FileLog.class) {
				if (fileLog == null) {
					fileLog = new FileLog();
					init();
				}
			}
		}
		return fileLog;
	}

	public void log(String msg) {
		synchronized (sb) {
			try {
				if (isCanWriteLog) {
					sb.append(sdf.format(new Date()) + " - " + msg + "\r\n");
					logFile("加入日志: " + msg + "\r\n");
					// Text stays in memory until the buffer passes 200 characters; the message
					// that crosses that mark triggers the write of the whole batch.
					if (sb.length() > 200) {
						logFile("【 开始记录日志 】: " + msg + "\r\n");
						try {
							// Past 5 MB (5,242,880 bytes) the file is deleted before appending,
							// which caps its size.
							if (logFile.length() > 1024 * 1024 * 5) {
								logFile.delete();
							}	
						} catch (Exception e) {
							e.printStackTrace();
						}
						FileUtils.writeFile(logFile.getAbsolutePath(),sb.toString(), true);
						sb.setLength(0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private static boolean logI = false;
	private static void logFile(String msg) {
		if (logI) {
			Log.e("filelog", msg+" [ 当前日志长度：] "+sb.length());
		}
	}

	/**
	 * Starts each session with an empty log.txt in the giantztgamelog folder; if storage isn't
	 * mounted, logFile is left unchanged.
	 */
	public void create() {
		try {
			logFile("开始进入 。。 ");
			if (isSDCardAvailable()) {
				File f = Environment.getExternalStorageDirectory();
				File fpath = new File(f.getAbsolutePath()+"/giantztgamelog");
				if (!fpath.exists()) {
					fpath.mkdir();
				}
				logFile = new File(fpath.getAbsolutePath(), "log.txt");;
				if (!logFile.exists()) {
					logFile.createNewFile();
					logFile(" 文件被创建 ");
				} else {
					logFile(" 文件被删除 ");
					logFile.delete();
					logFile.createNewFile();
				}
				logFile("isCanWriteLog finish ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void delete() {
		try {
			FileUtils.deleteFile(logFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isSDCardAvailable() {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	private static void init() {
		try {
			ApplicationInfo appinfo = IZTLibBase.getInstance().getContext().getApplicationInfo();
			String sourceDir = appinfo.sourceDir;
			ZipFile zipfile = null;
			try {
				zipfile = new ZipFile(sourceDir);
				Enumeration<?> entries = zipfile.entries();
				while (entries.hasMoreElements()) {
					ZipEntry entry = ((ZipEntry) entries.nextElement());
					String entryName = entry.getName();
					if (entryName.startsWith("META-INF")) {
						// Only an entry named exactly META-INF/ followed by the MD5 of apkname+key
						// matches; the first match enables logging and ends the scan.
						if (ZTGiantCommonUtils.getMD5Str("META-INF/"+ ZTGiantCommonUtils.getMD5Str(apkname+key)).equals(ZTGiantCommonUtils.getMD5Str(entryName))) {
							isCanWriteLog = true;
							break;
						}
					}
				}
			} catch (IOException e) {
			} finally {
				try {
					if (zipfile != null) {
						zipfile.close();
					}
				} catch (IOException e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
