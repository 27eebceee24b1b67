package de.zenvevan.utils;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import de.zenvevan.R;

/**
 * Holds the two toolbars once found. Each lookup happens only while its field is null, so later
 * calls reuse the first toolbar.
 */
public class ActionBarConfigurator {

	private Toolbar mLogoToolbar;
	private Toolbar mTitleToolbar;
	
	public ActionBarConfigurator() {
		super();
	}
	
	public Toolbar getLogoToolbar() {
		return mLogoToolbar;
	}
	
	public Toolbar getTitleToolbar() {
		return mTitleToolbar;
	}
	
	/**
	 * Setup Logo actionbar toolbar logo
	 * @param activity {@link AppCompatActivity} target activity who includes correct layout
	 */
	public void setupActionBarLogoToolbar(AppCompatActivity activity) {
		// A second call with another activity keeps the first activity's toolbar.
		if(this.mLogoToolbar == null) {
			this.mLogoToolbar = activity.findViewById(R.id.toolbar_actionbar_logo);
			if(this.mLogoToolbar!= null) {
				activity.setSupportActionBar(this.mLogoToolbar);
				// The support action bar is non-null right after setSupportActionBar.
				activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
				// The up arrow is shown only on phones.
				if(!activity.getResources().getBoolean(R.bool.is_tablet)) {
					activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Setup action bar by default title 
	 * @param fragmentView {@link View} the fragment view which is the target of configuration
	 */
	public void setupTitleToolbar(View fragmentView) {
		if(this.mTitleToolbar == null) {
			// A recreated fragment view is not looked up again while the old toolbar is cached.
			this.mTitleToolbar = fragmentView.findViewById(de.promptus.announce_curiousconsors.R.id.toolbar_actionbar_title);
		}
	}
	
	/**
	 * Add menu to a title bar
	 * @param menueId the menu resource's id to add on titlebar
	 * @param onMenuClickListener  the {@link Toolbar.OnMenuItemClickListener} click handler on menu items
	 */
	public void addMenuOnTitleBar(final int menueId, final Toolbar.OnMenuItemClickListener onMenuClickListener) {
		// Does nothing until setupTitleToolbar has found a toolbar.
		if(mTitleToolbar == null) {
			return;
		}
		// inflateMenu adds to the existing menu, so each repeated call appends the items again.
		mTitleToolbar.inflateMenu(menueId);
		mTitleToolbar.setOnMenuItemClickListener(onMenuClickListener);
	}

	/**
	 * Add menu to a logo bar
	 * @param menueId the menu resource's id to add on logo bar
	 * @param onMenuClickListener  the {@link Toolbar.OnMenuItemClickListener} click handler on menu items
	 */
	public void addMenuOnLogoBar(final int menueId, final Toolbar.OnMenuItemClickListener onMenuClickListener) {
		if(mLogoToolbar == null) {
			return;
		}
		mLogoToolbar.inflateMenu(menueId);
		mLogoToolbar.setOnMenuItemClickListener(onMenuClickListener);
	}
	
	/**
	 * Set ActionBar title
	 * @param titleId the title string resource id
	 */
	public void setActionBarTitle(final int titleId){
		if(mTitleToolbar != null) {
			// The title toolbar layout must contain customTitleToolBar, or setText throws.
			TextView customTitleTextView = mTitleToolbar.findViewById(de.promptus.announce_curiousconsors.R.id.customTitleToolBar);
			customTitleTextView.setText(titleId);
		}
	}

	/**
	 * Set ActionBar Logo Bar
	 * @param text {@link String} the Title {@link String}
	 */
	public void setTitleOnLogoAppBar(String text){
		if (mLogoToolbar != null){
			TextView customTitleTextView = mLogoToolbar.findViewById(R.id.customLogoTitleToolBar);
			customTitleTextView.setText(text);
		}
	}

	/**
	 * Set ActionBar title
	 * @param actionbarTitle {@link String} the ActionBar Title {@link String}
	 */
	public void setActionBarTitle(final String actionbarTitle){
		if(mTitleToolbar != null) {
			TextView customTitleTextView = mTitleToolbar.findViewById(de.promptus.announce_curiousconsors.R.id.customTitleToolBar);
			customTitleTextView.setText(actionbarTitle);
		}
	}
}
