package com.obtanor.sdk.xutil;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.text.TextUtils;

import com.obtanor.sdk.base.AppConfig;

import java.io.File;

public class FileUtil {

	/**
	 * 获取外部存储卡根目录的路径
	 * 
	 * @param getAbsoultePath 是否获取绝对路径
	 * @return
	 */
	public static String getExternalStoragePath(boolean... getAbsoultePath) {
		// Returns "" rather than null when external storage is not mounted.
		String sdPath = "";
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			boolean getAbsoult = false;
			// Only the first vararg is read. With no argument, getPath() is used.
			if(getAbsoultePath != null && getAbsoultePath.length > 0){
				getAbsoult = getAbsoultePath[0];
			}
			if(getAbsoult){
				sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			}else{
				sdPath = Environment.getExternalStorageDirectory().getPath();
			}
		}
		return sdPath;
	}

	/**
	 * 通过图片路径获取图片存储对象
	 * @param imagePath
	 * @return
	 */
	public static File toFile(String imagePath) {
		// Returns null for a null or empty path. The file is not checked for existence.
		File file = null;
		if (!TextUtils.isEmpty(imagePath)) {
			file = new File(imagePath);
		}
		return file;
	}
	/**
	 * 通过图片路径获取图片名称
	 * @param imagePath 图片路径
	 * @return
	 */
	public static String getFileName(String imagePath) {
		String fileName = null;
		if (!TextUtils.isEmpty(imagePath)) {
			// Only '/' counts as a separator. "a/b.png" gives "b.png", but "b.png" alone gives
			// null.
			int index = imagePath.lastIndexOf('/');
			if (index > -1) {
				fileName = imagePath.substring(index + 1);
			}
		}
		return fileName;
	}
	/**
	 * The file id of a path made of AppConfig.baseUrl and the id, also after new File has
	 * collapsed the "//" of the URL into "/"; another path is returned as it is.
	 * @param path 文件路径
	 * @return
	 */
	public static String parseFileId(String path) {
		String base = AppConfig.baseUrl;
		if (path.startsWith(base)) {
			return path.substring(base.length());
		}
		base = base.replace("//", "/");
		return path.startsWith(base) ? path.substring(base.length()) : path;
	}
	/**
	 * 通过图片路径来判断文件是否存在
	 * @param filePath 文件路径
	 * @return
	 */
	public static boolean fileExists(String filePath) {
		return exists(toFile(filePath));
	}
	/**
	 * 通过指定文件对判断文件是否存在
	 * @param file 文件对象
	 * @return
	 */
	public static boolean exists(File file) {
		return file != null && file.exists();
	}
	/**
	 * 将long类型的文件大小转为格式化后的字符串
	 * @param size 文件的大小
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String formatFileSize(long size) {
		// Uses 1024-based steps, so 1536 gives "1.50KB". 1024*1024*1024 still fits in an int
		// (1073741824).
		if (size <= 0) {
			return "0B";
		} else if (size < 1024) {
			return String.format("%.2fB", (double) size);
		} else if (size < 1048576) {
			return String.format("%.2fKB", (double) size / 1024);
		} else if (size < (1024 * 1024 * 1024)) {
			return String.format("%.2fMB", (double) size / 1048576);
		} else {
			return String.format("%.2fGB", (double) size / (1024 * 1024 * 1024));
		}
	}
	/**
	 * 判断ExternalStorage是否可用
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}
	/**
	 * 获取文件扩展名
	 * 
	 * @param fileName
	 */
	public static String getFileExtension(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			int last = fileName.lastIndexOf('.');
			if (last > -1 && last < fileName.length() - 1) {
				// The extension keeps its dot and original case, so "a.PNG" gives ".PNG". A name
				// with no dot or a trailing dot is returned whole, lowercased; null stays null.
				return fileName.substring(last);
			}
		}
		return fileName == null ? null : fileName.toLowerCase();
	}

	/**
	 * 删除文件或目录
	 * @param file
	 */
    public static void deleteFile(File file){
        if (null==file){
            return;
        }
        if (file.isFile()){
            file.delete();
            return;

        }

        // For a directory only its contents are removed. The directory itself and its
        // subdirectories are left in place. A path that does not exist is ignored.
        if(file.exists()&&file.isDirectory()){
            File[] files = file.listFiles();
            for (File child : files){
                if(child.isFile()){
                    child.delete();
                }else if(child.isDirectory()){
                    //递归
                    deleteFile(child);
                }

            }
        }

    }
}
