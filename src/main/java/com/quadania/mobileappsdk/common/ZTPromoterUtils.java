/*
 * Works out a promoter id for the running app, keeps it in the static promoterid and saves it.
 * init first reads the text stored at the end of the APK with readApk; if that text contains
 * "proid", the part after the first underscore becomes the id and is written to shared preferences
 * and a file. Otherwise getPromoteridOtherMode tries four sources in order and saves what it
 * finds: a META-INF entry name in the APK, the user-info key "config.promoterid", shared
 * preferences, then the saved file. getPromoterId returns the result, with "" when nothing was
 * found.
 */
package com.quadania.mobileappsdk.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZTPromoterUtils {

    private static ZTPromoterUtils mInstance = null;
    private static String promoterid = "";
    private static final String PROMOTEID_SHAREDPREF = "promoterid";
    private static String PROMOTEID_STORAGE_PATH = "/giant/config/";
    private static final String PROMOTEID_FILE_NAME = "promoterid.txt";
    
    private static final String PROMOTEID_START_FLAG = "META-INF/proid_";
    
    // 统一初始化渠道ID的函数
    public static ZTPromoterUtils init(){
        try {
        	// A null context gives a null path, and new File(null) throws NullPointerException;
        	// the catch below then falls back with the storage path still at its default.
        	String apk = readApk(new File(getPackagePath(IZTLibBase.getInstance().getContext())));
        	// The per-package path must be set before any write below or any read in
        	// getPromoteridOtherMode.
        	PROMOTEID_STORAGE_PATH = "/giant/"+IZTLibBase.getInstance().getContext().getPackageName()+"/config/";
        	if (!TextUtils.isEmpty(apk) && apk.contains("proid")) { // 找到Promoter Id
        		// For the text "proid_123", split gives ["proid", "123"], so the id is "123"; if
        		// there is no underscore, index 1 throws and the catch falls back.
        		promoterid = apk.split("_")[1];
        		if(!TextUtils.isEmpty(promoterid)){
        			//渠道号写入首选项和SD卡
        			ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), PROMOTEID_SHAREDPREF, promoterid);
        			ZTGiantTools.writeTOSDCard(PROMOTEID_STORAGE_PATH, PROMOTEID_FILE_NAME, promoterid);
        			// Returns null unless getInstance has already been called.
        			return mInstance;
        		}
        	}
        	// Reached when the APK text is missing, has no "proid", or yields an empty id.
        	getPromoteridOtherMode(); // 运行时获取Promoter id  
        } catch (Exception e) {
        	System.out.println("--------------异常==============");
        	getPromoteridOtherMode(); // 运行时获取Promoter id
        }
        return mInstance;
	}
    
    @SuppressWarnings("resource")
	public static void getPromoteridOtherMode(){
    	// 依次从META-INF、用户配置、首选项、SD卡中获取渠道号
    	promoterid = getPromoteridFromMetaINF();
    	if (TextUtils.isEmpty(promoterid)) {
            IZTLibBase.getInstance();
            promoterid = IZTLibBase.getUserInfo().get("config.promoterid");
            if (TextUtils.isEmpty(promoterid)) {
                promoterid = ZTSharedPrefs.getString(IZTLibBase.getInstance().getContext(), PROMOTEID_SHAREDPREF);
                if (TextUtils.isEmpty(promoterid)) {
                    // The value read from the file is copied into preferences even if it is empty.
                    promoterid = ZTGiantTools.readFromSDCard(PROMOTEID_STORAGE_PATH + PROMOTEID_FILE_NAME);
                    ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), PROMOTEID_SHAREDPREF, promoterid);
                }
            } else {
                ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), PROMOTEID_SHAREDPREF, promoterid);
                ZTGiantTools.writeTOSDCard(PROMOTEID_STORAGE_PATH, PROMOTEID_FILE_NAME, promoterid);
            }
        } else {
        	ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(), PROMOTEID_SHAREDPREF, promoterid);
            ZTGiantTools.writeTOSDCard(PROMOTEID_STORAGE_PATH, PROMOTEID_FILE_NAME, promoterid);
        }
    	// Turns a null from any source into "" so getPromoterId never returns null here.
    	if(TextUtils.isEmpty(promoterid)){
    		promoterid = "";
    	}
    }
    
    public static String getPackagePath(Context mContext) {
		if (mContext != null) {
			return mContext.getPackageCodePath();
		} else {
			return null;
		}
	}

	// 读取APK末尾的注释内容（最后两个字节为注释长度）
	@SuppressWarnings("resource")
	public static String readApk(File apk){  
		         String comment = null;  
		         try {  
		             RandomAccessFile raf = new RandomAccessFile(apk, "r");  
		             long index = raf.length();  
		             byte[] buffer = new byte[2];  
		             // The two length bytes sit at the very end of the file and the text is read
		             // from the bytes just before them.
		             index = index - buffer.length;  
		             raf.seek(index);  
		             raf.readFully(buffer);  
		             // Example: for a 1000-byte file ending in bytes 0x05 0x00, the length is 5
		             // and bytes 993 to 997 are decoded as UTF-8.
		             int contentLength = stream2Short(buffer, 0);  
		             // A length of 0x8000 or more reads as negative, and the array allocation then
		             // throws an unchecked exception that these catches do not handle.
		             buffer = new byte[contentLength];  
		             index = index - buffer.length;  
		             raf.seek(index);  
		             raf.readFully(buffer);  
		             comment = new String(buffer, "utf-8");  
		             raf.close();
		         } catch (FileNotFoundException e) {  
		             e.printStackTrace();  
		         }catch (IOException e1) {  
		             e1.printStackTrace();  
		         }  
		         return comment;  
		    }    
		      
		    /**
		     * Joins two bytes little-endian, so {0x05, 0x00} gives 5 and {0x00, 0x01} gives 256.
		     */
		    private static short stream2Short(byte[] buf, int off){  
		        // 表示一个二进制数  
		        ByteBuffer b = ByteBuffer.allocate(2);  
		        // 设置字节的顺序  
		        b.order(ByteOrder.LITTLE_ENDIAN);  
		        b.put(buf[off]);  
		        b.put(buf[off + 1]);  
		        return b.getShort(0);  
		    }  

    /**
     * Creates the instance on first call; this is the only place mInstance is set.
     */
    public static ZTPromoterUtils getInstance() {
        if (null == mInstance) {
            mInstance = new ZTPromoterUtils();
        }
        return mInstance;
    }

    public static String getPromoterId() {
        return promoterid;
    }
    
    /**
     * Scans the APK entries for the first name containing "META-INF/proid_" and removes that text,
     * so "META-INF/proid_123" gives "123".
     */
    public static String getPromoteridFromMetaINF(){
    	if(!TextUtils.isEmpty(promoterid)){
    		return promoterid;
    	}
    	ApplicationInfo appInfo = IZTLibBase.getInstance().getContext().getApplicationInfo();
    	String sourceDir = appInfo.sourceDir;
    	ZipFile zipfile = null;
    	try {
    		zipfile = new ZipFile(sourceDir);
    		Enumeration<?> entries = zipfile.entries();
    		while (entries.hasMoreElements()) {
    			ZipEntry entry = (ZipEntry) entries.nextElement();
    			String entryName = entry.getName();
    			if (entryName.contains(PROMOTEID_START_FLAG)) {
    				promoterid = entryName.replace(PROMOTEID_START_FLAG, "");
    				System.out.println("promoterid = "+promoterid);
    				break;
    			  }
    			}
    	} catch (IOException ignored) {
    		// An unreadable APK, or a failed close below, clears any id found.
    		promoterid = "";
    	} finally {
    		if (zipfile != null){
    			try {
    				zipfile.close();
    			} catch (IOException ignored){
    				promoterid = "";
    			}
    		}
    	}
    	if(TextUtils.isEmpty(promoterid)){
    		promoterid = "";
    	}
    	return promoterid;
    }

}
