/*
 * Runs the app under Robolectric the way the system starts it, with the Application first and then
 * MainActivity, and checks the toolbars, the title menu's delete action and the backend options.
 * The delete test seeds both downloaded-files folders before launch and expects the menu to empty
 * them. The configurator test checks that calls made before setup are dropped and that calls made
 * after setup apply.
 */
package de.zenvevan;

import static org.junit.Assert.*;

import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import de.zenvevan.services.storrage.FileManager;
import de.zenvevan.utils.ActionBarConfigurator;
import de.zenvevan.utils.brandConfig.BrandsConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Starts the app as its host does: the Application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MainActivity launch() {
        // setup() moves the activity through create, start and resume, so onCreate's toolbar setup
        // has already run.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsTitlesAndMenuDeletesDownloads() throws Exception {
        // The same two folders the menu action empties: FILES_FOLDER under public Downloads and
        // under the app's external cache.
        File[] folders = {new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FileManager.FILES_FOLDER),
                new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), FileManager.FILES_FOLDER)};
        for (File folder : folders) {
            folder.mkdirs();
            // createNewFile returns false when the file already exists, so this also checks that
            // each folder starts without memo.pdf.
            assertTrue(new File(folder, "memo.pdf").createNewFile());
        }
        MainActivity activity = launch();
        // The logo label is the app name, a slash and the version, followed by a trailing space.
        assertEquals("Zenvevan/1.0.0 ", text(activity, R.id.customLogoTitleToolBar));
        assertEquals("Zenvevan", text(activity, R.id.customTitleToolBar));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar_actionbar_logo)).getNavigationIcon());
        // Masks both bits and expects only home-as-up to be set, which means the up arrow shows
        // and the system title is hidden.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                activity.getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));

        Toolbar titleBar = activity.findViewById(R.id.toolbar_actionbar_title);
        // performIdentifierAction returns the listener's true, which proves the click reached
        // MainActivity's handler.
        assertTrue(titleBar.getMenu().performIdentifierAction(R.id.delete_downloads, 0));
        for (File folder : folders) {
            assertEquals(0, folder.list().length);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHasNoUpArrow() {
        // With the sw600dp qualifier the home-as-up bit is cleared, so tablets show no up arrow.
        assertEquals(0, launch().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    private static void assertBackend(String name, String apiKey) {
        assertEquals("http://localhost:8080/" + name + "/", BrandsConfig.BASE_URL.toString());
        assertEquals(apiKey, BrandsConfig.API_KEY);
    }

    @Test
    public void configOptionsPickBackendByTestModeAndBuildType() {
        // set at start by a test build of type "debug"
        assertBackend("staging", "STAGING_API_KEY_PLACEHOLDER");
        BrandsConfig.setConfigOptions(true, "experimental");
        assertBackend("experimental", "EXPERIMENTAL_API_KEY_PLACEHOLDER");
        // With test mode off, the production backend is chosen even though the build type still
        // says experimental.
        BrandsConfig.setConfigOptions(false, "experimental");
        assertBackend("production", "PRODUCTION_API_KEY_PLACEHOLDER");
    }

    @Test
    public void toolbarCallsWaitForSetupAndLogoMenuClickReachesListener() {
        MainActivity activity = launch();
        Toolbar logoBar = activity.findViewById(R.id.toolbar_actionbar_logo);
        List<MenuItem> clicked = new ArrayList<>();
        // A fresh configurator, so the next three calls come before any setup and must leave the
        // logo menu empty and the title unchanged.
        ActionBarConfigurator configurator = new ActionBarConfigurator();
        configurator.addMenuOnLogoBar(R.menu.title_menu, clicked::add);
        configurator.setActionBarTitle("Other");
        configurator.setTitleOnLogoAppBar("Other");
        assertEquals(0, logoBar.getMenu().size());
        assertEquals("Zenvevan", text(activity, R.id.customTitleToolBar));

        configurator.setupActionBarLogoToolbar(activity);
        // After setup has found the activity's logo bar, the same call inflates the menu there and
        // routes clicks to the listener.
        configurator.addMenuOnLogoBar(R.menu.title_menu, clicked::add);
        assertTrue(logoBar.getMenu().performIdentifierAction(R.id.delete_downloads, 0));
        assertEquals(R.id.delete_downloads, clicked.get(0).getItemId());
    }
}
