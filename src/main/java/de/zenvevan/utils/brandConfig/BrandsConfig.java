/*
 * Picks the server base URL and API key for the build from string resources and keeps them, with
 * an application name/version string, in static fields. setConfigOptions must run before other
 * code reads those fields, which stay null until then.
 */
package de.zenvevan.utils.brandConfig;

import android.content.res.Resources;

import de.zenvevan.R;
import de.zenvevan.utils.ApplicationProvider;
import de.zenvevan.utils.Utils;

import java.net.MalformedURLException;
import java.net.URL;

public class BrandsConfig {

	private static final String EXPERIMENTAL_BUILD_TYPE = "experimental";

	public static URL BASE_URL;
	public static String API_KEY;
	public static String APPLICATION_INFO;

	public static void setConfigOptions(Boolean isTest, String buildType) {
		Resources resources = ApplicationProvider.context().getResources();

		// Test builds use the experimental URL only when buildType equals "experimental"; any
		// other value, null included, gets staging.
		if (isTest) {
			if (EXPERIMENTAL_BUILD_TYPE.equals(buildType)) {
				BASE_URL = createBaseUrl(resources.getString(R.string.experimental_url));
				API_KEY = "EXPERIMENTAL_API_KEY_PLACEHOLDER";
			} else {
				BASE_URL = createBaseUrl(resources.getString(R.string.staging_url));
				API_KEY = "STAGING_API_KEY_PLACEHOLDER";
			}
		} else {
			BASE_URL = createBaseUrl(resources.getString(R.string.production_url));
			API_KEY = "PRODUCTION_API_KEY_PLACEHOLDER";
		}

		APPLICATION_INFO = Utils.getApplicationName() + "/" + Utils.getApplicationVersion() + " ";
	}

	/**
	 * Returns null instead of throwing on a malformed resource string, so BASE_URL may be null.
	 */
	private  static URL createBaseUrl(String baseUrl) {
		try {
			return new URL(baseUrl);
		} catch (MalformedURLException e) {
			return null;
		}
	}
}
