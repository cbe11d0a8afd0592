package com.media.soltara.slideshow;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.media.SettingsStore;

/**
 * Main application class.
 */
public class MyApplication extends Application {
	/**
	 * Set in onCreate, so it stays null until the application is created.
	 */
	private static MyApplication instance;
    /**
     * Read by other code; defaults to true until onCreate reads the stored preference.
     */
    public static boolean adsEnabled = true;

	@Override
    protected void attachBaseContext( Context base ) {
        super.attachBaseContext( base );
        // Must run in attachBaseContext, before any code from secondary dex files is loaded.
        MultiDex.install( base );
    }
    

	/**
	 * Return the current instance of the Application class.
	 * 
	 * @return MyApplication current instance in app.
	 */
	public static MyApplication getInstance() {
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

        // A stored pref_remove_ads of true turns ads off for this process.
        boolean isPremium = SettingsStore.getBoolean(this, "pref_remove_ads", false);
        adsEnabled = !isPremium;
	}
	
}
