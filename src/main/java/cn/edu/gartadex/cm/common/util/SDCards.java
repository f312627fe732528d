package cn.edu.gartadex.cm.common.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * SDCARD I/O utils 
 * <p/>
 * 
 *  
 * android.permission.WRITE_EXTERNAL_STORAGE is needed
 * 
 */
public class SDCards {

	/**
	 * @return the primary shared/external storage directory, 
	 * null if the primary shared/external storage is not mounted.
	 */
	public static File getSdcard() {
		// Returns null when not mounted; getMountedSdcard throws instead.
		return isSdcardMouted() ? Environment.getExternalStorageDirectory() : null;
	}

	/**
	 * @return the primary shared/external storage directory
	 * @throws IOException if the sdcard is not mounted
	 */
	public static File getMountedSdcard() throws IOException {
		if (!isSdcardMouted()) {
			throw new IOException("sdcard not mounted");
		}

		return Environment.getExternalStorageDirectory();
	}

	/**
	 * get the directory on sdcard, creating it if it does not exist
	 * 
	 * @param dir directory relative to the sdcard
	 * @throws IOException 
	 */
	public static File getSdcardDir(String dir) throws IOException {
		File hustoaDir = new File(getMountedSdcard(), dir);
		// mkdirs also creates missing parents. An existing regular file at this path is reported
		// instead of being replaced.
		if (!hustoaDir.exists() || !hustoaDir.isDirectory()) {
			if (hustoaDir.exists() && hustoaDir.isFile()) {
				throw new IOException(dir + " is a file");
			}

			if (!hustoaDir.mkdirs()) {
				throw new IOException("can not make dir " + dir);
			}  
		}

		return hustoaDir;
	}

	/**
	 * @return true if sdcard is mounted
	 */
	public static boolean isSdcardMouted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
