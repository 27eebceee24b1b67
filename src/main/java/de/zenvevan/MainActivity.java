/*
 * Sets up the launcher screen: after the layout is in place it configures the logo toolbar as
 * action bar with the name-and-version label, the title toolbar with the app name, and a title
 * menu whose item empties the downloaded-files folders.
 */
package de.zenvevan;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.zenvevan.services.storrage.FileManager;
import de.zenvevan.utils.ActionBarConfigurator;
import de.zenvevan.utils.brandConfig.BrandsConfig;

/**
 * The launcher activity: the logo toolbar as action bar and a title toolbar with the app's menu.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ActionBarConfigurator actionBarConfigurator = new ActionBarConfigurator();
        // Comes before the other configurator calls; AppStartTest shows that titles and menus set
        // before this setup don't take effect.
        actionBarConfigurator.setupActionBarLogoToolbar(this);
        actionBarConfigurator.setTitleOnLogoAppBar(BrandsConfig.APPLICATION_INFO);
        actionBarConfigurator.setupTitleToolbar(findViewById(android.R.id.content));
        actionBarConfigurator.setActionBarTitle(R.string.app_name);
        actionBarConfigurator.addMenuOnTitleBar(R.menu.title_menu, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Empties the files folder in public Downloads and in the external cache;
                // returning true marks the click handled.
                FileManager.instance().deleteApplicationDownloadedFilesFolder();
                return true;
            }
        });
    }
}
