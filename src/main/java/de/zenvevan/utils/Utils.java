/*
 * Static helpers that read the app label and version through ApplicationProvider's context, check
 * for Wi-Fi, clear a directory's files and post work to the main thread.
 */
package de.zenvevan.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class Utils {

	/**
	 * @return the application's label
	 */
	public static String getApplicationName() {
		// Needs ApplicationProvider.onCreate to have run; before that the context is null, and
		// this line throws a NullPointerException.
		Context context = ApplicationProvider.context();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * @return the manifest's versionName
	 */
	public static String getApplicationVersion() {
		Context context = ApplicationProvider.context();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * @return true only when the active network is a connected Wi-Fi network
	 */
	public static boolean isConnectedWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// The null check covers the case where there is no active network; the && chain stops
		// there before any further calls.
		return networkInfo != null && networkInfo.isConnected()
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Delete the files in a directory; a directory that doesn't exist holds none.
	 */
	public static void deleteDirectoryFiles(File directory) {
		// listFiles gives null when the path is not a directory or can't be read, and the method
		// then does nothing.
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				// Deletes only the direct children; File.delete fails on a subdirectory that still
				// holds files, and its result is ignored here.
				file.delete();
			}
		}
	}

	public static void runOnUIThread(Runnable runnable) {
		// Always queues the runnable, so even a caller already on the main thread sees it run
		// later rather than inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
