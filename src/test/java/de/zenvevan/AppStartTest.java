package de.zenvevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void launchShowsTitlesAndMenuDeletesDownloads() throws Exception {
        File downloads = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                FileManager.FILES_FOLDER);
        File cache = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), FileManager.FILES_FOLDER);
        for (File folder : new File[]{downloads, cache}) {
            folder.mkdirs();
            assertTrue(new File(folder, "memo.pdf").createNewFile());
        }

        MainActivity activity = launch();
        assertEquals("Zenvevan/1.0.0 ", ((TextView) activity.findViewById(R.id.customLogoTitleToolBar)).getText().toString());
        assertEquals("Zenvevan", ((TextView) activity.findViewById(R.id.customTitleToolBar)).getText().toString());
        Toolbar logoBar = activity.findViewById(R.id.toolbar_actionbar_logo);
        assertTrue(logoBar.getNavigationIcon() != null);
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                activity.getSupportActionBar().getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));

        Toolbar titleBar = activity.findViewById(R.id.toolbar_actionbar_title);
        assertTrue(titleBar.getMenu().performIdentifierAction(R.id.delete_downloads, 0));
        assertEquals(0, downloads.list().length);
        assertEquals(0, cache.list().length);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletHasNoUpArrow() {
        assertEquals(0, launch().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void configOptionsPickBackendByTestModeAndBuildType() {
        // The app's start: a test build of type "debug"
        assertEquals("http://localhost:8080/staging/", BrandsConfig.BASE_URL.toString());
        BrandsConfig.setConfigOptions(true, "experimental");
        assertEquals("http://localhost:8080/experimental/", BrandsConfig.BASE_URL.toString());
        assertEquals("EXPERIMENTAL_API_KEY_PLACEHOLDER", BrandsConfig.API_KEY);
        BrandsConfig.setConfigOptions(true, "release");
        assertEquals("http://localhost:8080/staging/", BrandsConfig.BASE_URL.toString());
        assertEquals("STAGING_API_KEY_PLACEHOLDER", BrandsConfig.API_KEY);
        BrandsConfig.setConfigOptions(false, "experimental");
        assertEquals("http://localhost:8080/production/", BrandsConfig.BASE_URL.toString());
        assertEquals("PRODUCTION_API_KEY_PLACEHOLDER", BrandsConfig.API_KEY);
    }

    @Test
    public void toolbarCallsWaitForSetupAndLogoMenuClickReachesListener() {
        MainActivity activity = launch();
        Toolbar logoBar = activity.findViewById(R.id.toolbar_actionbar_logo);
        List<MenuItem> clicked = new ArrayList<>();
        ActionBarConfigurator configurator = new ActionBarConfigurator();
        configurator.addMenuOnLogoBar(R.menu.title_menu, clicked::add);
        configurator.addMenuOnTitleBar(R.menu.title_menu, clicked::add);
        configurator.setActionBarTitle("Other");
        configurator.setTitleOnLogoAppBar("Other");
        assertEquals(0, logoBar.getMenu().size());
        assertEquals(1, ((Toolbar) activity.findViewById(R.id.toolbar_actionbar_title)).getMenu().size());
        assertEquals("Zenvevan", ((TextView) activity.findViewById(R.id.customTitleToolBar)).getText().toString());

        configurator.setupActionBarLogoToolbar(activity);
        assertSame(logoBar, configurator.getLogoToolbar());
        configurator.addMenuOnLogoBar(R.menu.title_menu, clicked::add);
        assertTrue(logoBar.getMenu().performIdentifierAction(R.id.delete_downloads, 0));
        assertEquals(R.id.delete_downloads, clicked.get(0).getItemId());
    }
}
