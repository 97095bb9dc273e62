/*
 * Builds the app's storage folders under a root path kept in preferences, reports disk space and
 * folder sizes, formats byte counts for display, and finds, measures, copies, moves and deletes
 * video segment files whose names begin with a wid. Every folder getter reads the stored root on
 * each call, so a root changed by checkRootPath is picked up by the next call with nothing cached.
 * The only state shared across methods is that preference; init creates the folders, and the wid
 * helpers look for segments named like "wid.0" in the offline or real-download folder.
 */
package com.belvilor.android.framework.utils;

import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class FileHelper {

	/**
	 * Preference key under which the root storage path is saved and read through PrefsUtil.
	 */
	public static final String ROOT_FILE_PATH = "root_file_path";

	/**
	 * Creates each subfolder only if it is missing, so calling it again is harmless; the paths
	 * come from whatever root is stored at call time.
	 */
	public static void init() {
		mkDirs(getImagesDir());
		mkDirs(getOfflineDir());
		mkDirs(getAppDir());
		mkDirs(getDownloadingDir());
		mkDirs(getPreviewDir());
		mkDirs(getRealDownloadsDir());
	}


	/**
	 * 图片目录
	 */
	public static String getImagesDir() {
		return getRootDirectory()+"/images/";
	}


	public static String getOfflineDir() {
		return getRootDirectory()+"/videos/";
	}

	public static String getRealDownloadsDir() {
		return getRootDirectory()+"/real_downloads/";
	}
	/**
	 * 应用目录
	 */
	public static String getAppDir() {
		return getRootDirectory()+"/app/";
	}

	/**
	 * 下载中临时目录
	 */
	public static String getDownloadingDir() {
		return getRootDirectory()+"/downloading/";
	}


	/**
	 * 试播缓存目录
	 */
	public static String getPreviewDir() {
		return getRootDirectory()+"/preview/";
	}

	/**
	 * 创建一个目录
	 */
	public static void mkDirs(String dirPath) {
		File f = new File(dirPath);
		if(!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 得到系统中根目录
	 * 
	 * @return
	 */
	public static String getRootDirectory() {
		// An empty string comes back when no root has been stored, and every folder getter then
		// starts its path directly with its own "/name/" part.
		return PrefsUtil.getStringPrefs(ROOT_FILE_PATH, "");
	}

	/**
	 * 判断磁盘的可用空间（机身存储）
	 * 
	 * @return
	 */
	public static long getAvailableDiskCount() {
		long blockSize = 0;
		long blockCount = 0;
		File mFile = new File(getRootDirectory());
		// Creates the root if it is missing; if that fails, both factors stay 0 and the method
		// returns 0 rather than throwing.
		if (mFile.exists() || mFile.mkdirs()) {
			StatFs sf = new StatFs(mFile.getPath());
			blockSize = sf.getBlockSize();
			blockCount = sf.getAvailableBlocks();
		}
		return blockSize * blockCount;
	}

	/**
	 * 判断目录对应磁盘总空间
	 * 
	 * @return
	 */
	public static long getAvailableDirCount(String path) {
		long blockSize = 0;
		long blockCount = 0;
		File mFile = new File(path);
		// A missing path or a plain file yields 0 instead of a StatFs error.
		if (!mFile.exists() || !mFile.isDirectory()) {
			return blockSize * blockCount;
		}
		StatFs sf = new StatFs(mFile.getPath());
		blockSize = sf.getBlockSize();
		// Uses the total block count, not the available one, so the result is the full capacity of
		// the volume holding the folder.
		blockCount = sf.getBlockCount();
		return blockSize * blockCount;
	}

	/**
	 * 获取目录文件大小
	 * 
	 * @param dir
	 * @return
	 */
	public static long getDirSize(File dir) {
		// A plain file returns its own length, which ends the recursion; folders add up the sizes
		// of their children depth first.
		if (!dir.isDirectory()) {
			return dir.length();
		}
		long dirSize = 0;
		if (dir.exists()) {
			File[] files = dir.listFiles();
			// An unreadable folder, where listFiles gives null, counts as 0 just like an empty
			// one.
			if (files == null || files.length == 0) {
				return 0;
			}
			for (File file : files) {
				dirSize += getDirSize(file);
			}
		}
		return dirSize;
	}

	/**
	 * 将文件大小格式化
	 * 
	 * @param fileSize
	 *            文件大小
	 * @param formatStr
	 *            格式 "#.0"
	 * @return
	 */
	public static String formatFileSize(long fileSize, String formatStr, boolean order) {
		String fileSizeString = "";
		// Zero is handled apart so it reads "0M" with units instead of going through the bytes
		// branch.
		if (0 == fileSize) {
			if (order) {
				fileSizeString = "0M";
			} else {
				fileSizeString = "0";
			}
		} else {
			DecimalFormat df = new DecimalFormat(formatStr);
			// Picks the largest 1024-based unit that keeps the value at 1 or more; for example
			// 1536 is at least 1024 and below 1048576, so it is divided by 1024 and formatted with
			// "#.0" as "1.5K".
			if (fileSize < 1024) {
				fileSizeString = df.format((double) fileSize) + (order ? "B" : "");
			} else if (fileSize < 1048576) {
				fileSizeString = df.format((double) fileSize / 1024) + (order ? "K" : "");
			} else if (fileSize < 1073741824) {
				fileSizeString = df.format((double) fileSize / 1048576) + (order ? "M" : "");
			} else {
				fileSizeString = df.format((double) fileSize / 1073741824) + (order ? "G" : "");
			}
		}
		return fileSizeString;
	}

	/**
	 * 将文件大小格式化
	 * 
	 * @param fileSize
	 *            文件大小
	 * @param formatStr
	 *            格式 "#.0"
	 * @return
	 */
	public static String formatFileSize(long fileSize, String formatStr) {
		return formatFileSize(fileSize, formatStr, true);
	}

	/**
	 * 将文件大小格式化,默认1kb=1024
	 * 
	 * @param fileSize
	 * @return 文件大小
	 */
	public static String formatFileSize(long fileSize) {
		return formatFileSize(fileSize, "#.0", true); // 每1024进位显示
	}

	/**
	 * 将文件大小格式化,默认1kb=1024
	 * 
	 * @param fileSize
	 * @return 文件大小
	 */
	public static String formatFileSize(long fileSize, boolean order) {
		return formatFileSize(fileSize, "#.0", order); // 每1024进位显示
	}

	/**
	 * 使用重命名的方式删除文件/文件夹,出现异常时返回false
	 * 
	 * @param path
	 * @return
	 */
	public static boolean delete(String path) {
		boolean result = false;
		File file = new File(path);
		try {
			// Renaming to a "_del" sibling first frees the original name at once, so a new file
			// can be created there while the renamed copy is deleted recursively.
			File fileDel = new File(file.getAbsolutePath() + "_del");
			if (file.renameTo(fileDel)) {
				FileUtils.forceDelete(fileDel);
				result = true;
			} else {
				// Without a rename, plain File.delete can only remove a file or an empty folder.
				result = file.delete();
			}
		} catch (Exception e) {
			// After an exception a plain delete is still tried, but the method reports false
			// whatever that attempt does.
			LogUtil.e(e);
			file.delete();
		}
		return result;
	}

	/**
	 * 删除指定文件夹下以wid开头的文件
	 * 
	 * @param wid
	 * @param dir
	 * @return
	 */
	public static boolean deleteVideoForDir(String wid, String dir) {
		boolean isDel = false;
		// Adds a trailing separator so the folder path ends the same way whether or not the caller
		// included one.
		if (!dir.endsWith(File.separator)) {
			dir = dir + File.separator;
		}
		File localFileDir = new File(dir);
		if (!localFileDir.exists() || !localFileDir.isDirectory()) {
		    return false;
		}

		File[] files = localFileDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().startsWith(wid)) {
					// Each matching file overwrites the flag, so the result shows only the last
					// delete; it is false when nothing matches.
					isDel = file.delete();
				}
			}
		}
		return isDel;
	}

	/**
	 * 获取指定文件目录下视频文件分段
	 * @param wid
	 * @param localDir
	 * @return
	 */
	public static List<File> getVideoSegments(String wid, String localDir) {

	    List<File> fileList;

	    File localFileDir = new File(localDir);

	    if (!localFileDir.exists() || !localFileDir.isDirectory()) {
	        // The returned empty list is immutable, so callers must not add to it.
	        return Collections.emptyList();
        }

        File[] files = localFileDir.listFiles();
        if (files == null) {
            fileList = Collections.emptyList();
        } else {
            fileList = new ArrayList<File>();
            for (File file : files) {
                if (file.isFile() && file.getName().startsWith(wid)) {
                    fileList.add(file);
                }
            }

            if (fileList.size() > 1) {
                // Shorter names come first, so segment "wid.2" sorts before "wid.10".
                Collections.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File lhs, File rhs) {
                        int diff = lhs.getName().length() - rhs.getName().length();
                        return diff != 0 ? diff : lhs.getName().compareTo(rhs.getName());
                    }
                });
            }
        }
        return fileList;
    }

	/**
	 * 判断视频所在文件目录
	 * @param wid
	 * @return
	 */
	public static String getVideoExistsDir(String wid) {
		String filePath = "";
		// The offline folder is checked first, so a wid present in both places reports the offline
		// folder; an empty string means neither holds segment 0.
		if (downloadOfflineVideo(wid)) {
			filePath = FileHelper.getOfflineDir();
		} else if(downloadRealDownVideo(wid)) {
			filePath = FileHelper.getRealDownloadsDir();
		}

		return filePath;
	}

	/**
	 * 获取视频文件（以wid开头的文件）长度
	 * @param wid
	 * @return
	 */
	public static long getVideoLength(String wid) {
		return getVideoLength(wid, getVideoExistsDir(wid));
	}

	/**
	 * 获取指定目录指定视频文件（以wid开头的文件）长度
	 * @param wid
	 * @param dir
	 * @return
	 */
	public static long getVideoLength(String wid, String dir) {
		long videoLength = 0L;
		// An empty folder string, as getVideoExistsDir returns for an unknown wid, gives a length
		// of 0.
		if (!TextUtils.isEmpty(dir)) {
			File localFileDir = new File(dir);
			File[] files = localFileDir.listFiles();
			if (files != null) {
                for (File file : files) {
                    if (file.isFile() && file.getName().startsWith(wid)) {
                        videoLength += file.length();
                    }
                }
            }
		}

		return videoLength;
	}

	/**
	 * 复制或移动视频文件（以wid开头的文件）
	 * @param localDir
	 * @param targetDir
	 * @param wid
	 */
	public static boolean copyVideoFile(String localDir, String targetDir, String wid, boolean move) {
		boolean isCompleted = false;
		File localFileDir = new File(localDir);

		if (localFileDir.exists() && localFileDir.isDirectory()) {
			File targetFileDir = new File(targetDir);
			if (!targetFileDir.exists() || !targetFileDir.isDirectory()) {
				// Creates the target folder so the commons-io copy and move calls have somewhere
				// to write.
				targetFileDir.mkdirs();
			}
			File[] files = localFileDir.listFiles();
			if (files != null) {
				try {
					for (File file : files) {
						if (file.isFile() && file.getName().startsWith(wid)) {
							if (move) {
								FileUtils.moveFileToDirectory(file, targetFileDir, true);
							} else {
								FileUtils.copyFileToDirectory(file, targetFileDir);
							}
						}
					}
					// Reached only when every matching file was handled without an exception,
					// including when no file matched; one failure stops the loop and leaves false,
					// with earlier files already copied or moved.
					isCompleted = true;
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}
		return isCompleted;
	}
	/**
	 * 移动文件夹
	 * @param localDir
	 * @param targetDir
	 */
	public static boolean moveDir(String localDir, String targetDir) {
		boolean isSuccess;
		File localDirFile = new File(localDir);
		File targetDirFile = new File(targetDir);
		try {
			// Clears the target first because FileUtils.moveDirectory throws when the destination
			// already exists.
			FileUtils.deleteDirectory(targetDirFile);
			FileUtils.moveDirectory(localDirFile, targetDirFile);
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
			LogUtil.e(e);
		}

		return isSuccess;
	}

	/**
	 * 判断该集是否有离线缓存或这实际下载
	 * @param wid
	 * @return
	 */
	public static boolean downloadVideo(String wid) {
		return downloadOfflineVideo(wid) || downloadRealDownVideo(wid);
	}

	/**
	 * 判断该集视频是否有实际下载视频，只判断第一段是否存在
	 * @param wid
	 * @return
	 */
	public static boolean downloadRealDownVideo(String wid) {
		// Only the first segment, "wid.0", is checked; later segments are not.
		return new File(getRealDownloadsDir()+wid+".0").exists();
	}

	/**
	 * 判断该集视频是否有离线缓存视频，只判断第一段是否存在
	 * @param wid
	 * @return
	 */
	public static boolean downloadOfflineVideo(String wid) {
		return new File(getOfflineDir()+wid+".0").exists();
	}

	/**
	 * 判断试播目录的Wid是否存在
	 */
	public static boolean downloadPreviewVideo(String wid){
		// Unlike the other checks, this one looks for a file named exactly wid, with no segment
		// suffix.
		return new File(getPreviewDir()+wid).exists();
	}

	/**
	 * 获取文件类型
	 *
	 * @param path
	 * @return
	 */
	public static String getMIMEType(String path) {
		return getMIMEType(new File(path));
	}

	/**
	 * 获取文件类型
	 * @param f
	 * @return
	 */
	public static String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		/* 按扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (!end.equals("apk")) {
			type += "/*";
		}

		return type;
	}

	/**
	 * 检查rootPath是否已经改变(移机)
	 */
	public static void checkRootPath(){
		if(!new File(PrefsUtil.getStringPrefs(FileHelper.ROOT_FILE_PATH, "")).exists()){//当本地路径不存在时，重新扫描sdcard目录，并指定rootPath
			List<SDCardManager.SDCardInfo> sdcardPaths = SDCardManager.getExternalStorageDirectory();
			// With exactly one volume its path is stored, but the loop below then replaces it with
			// the path of any external volume; if several are external, the last one in the list
			// wins.
			if(sdcardPaths.size() == 1){
				PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH,sdcardPaths.get(0).path);
			}
			for(SDCardManager.SDCardInfo info:sdcardPaths){
				if(info.isExternal){
					PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH,info.path);
				}
			}
		}
	}

}
