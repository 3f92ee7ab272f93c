/*
 * Reads and writes whole text files under the external storage root, first checking that the
 * storage is mounted. The write returns 0 or -1 and the read returns the content or null, so
 * callers test the result instead of catching exceptions.
 */
package com.quadania.mobileappsdk.common;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ZTGiantTools {
	
	public static boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * path and filename are joined onto the storage root with no separator added. For example,
	 * path /a/b/ with x.txt gives root/a/b/x.txt, but /a/b gives root/a/bx.txt. An existing file
	 * is overwritten, and content is encoded with the platform default charset.
	 */
	public static int writeTOSDCard(String path,String filename, String content) {
		if(!isSDCardAvailable()){
			return -1;
		}
		FileOutputStream output;
		File sdCard = Environment.getExternalStorageDirectory();
		File fpath = new File(sdCard.getPath() + path);
		File file = new File(sdCard.getPath() + path + filename);
		if (!fpath.exists()) {
			fpath.mkdirs();
		}
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e1) {
				Log.e("giant", "writeTOSDCard createNewFile fail");
			}
		}
		try {
			output = new FileOutputStream(file);
			byte[] data = content.getBytes();
			output.write(data);
			output.close();
		} catch (IOException e) {
			Log.e("giant", "writeTOSDCard:" + e.toString());
			return -1;
		}
		return 0;
	}
	
	/**
	 * path is taken relative to the storage root. The file is read in 1024-byte chunks into memory
	 * and decoded with the default charset, so an empty file returns an empty string.
	 */
	public static String readFromSDCard(String path) {
		if(!isSDCardAvailable()){
			return null;
		}
		File sdCard = Environment.getExternalStorageDirectory();
		String filepath = sdCard.getPath() + path;

		File fileDir = new File(filepath);

		FileInputStream fis;

		try {

			fis = new FileInputStream(fileDir);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			byte[] buf = new byte[1024];

			int numByte = -1;

			while ((numByte = fis.read(buf)) != -1) {

				bos.write(buf, 0, numByte);

			}

			bos.close();

			fis.close();

			return bos.toString();

		} catch (FileNotFoundException e) {
			Log.e("giant", "readFromSDCard:" + e.toString());
		} catch (IOException e) {
			Log.e("giant", "readFromSDCard:" + e.toString());
		}
		return null;

	}
}
