/*
 * Keeps the application context in a static field for code with no context of its own, and passes
 * the build's test flag and build type from resources to BrandsConfig so the backend is chosen
 * before any activity starts.
 */
package de.zenvevan.utils;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import de.zenvevan.R;
import de.zenvevan.utils.brandConfig.BrandsConfig;

/**
 * The app's Application: hands out its context and sets the backend options when the app starts.
 */
public class ApplicationProvider extends Application {

	private static Context sContext;

	/**
	 * @return the application's context, null before the app has started
	 */
	public static Context context() {
		return sContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sContext = getApplicationContext();
		Resources resources = getResources();
		// AppStartTest shows that a test build of type "debug" selects the staging backend here.
		BrandsConfig.setConfigOptions(resources.getBoolean(R.bool.is_test_build),
				resources.getString(R.string.build_type));
	}
}
