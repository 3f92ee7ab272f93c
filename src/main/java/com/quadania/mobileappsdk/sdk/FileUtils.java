/*
 * Writes a string as UTF-8 to a path, either truncating or appending, and deletes files; both
 * methods return false instead of throwing.
 */
package com.quadania.mobileappsdk.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件读写工具
 */
public class FileUtils {

	public static boolean writeFile(String path, String content, boolean append) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path, append);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// Errors on close are ignored, so a write that succeeded still returns true.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean deleteFile(String path) {
		File file = new File(path);
		return file.exists() && file.delete();
	}
}
