/*
 * Keeps the running Application in a static field on start and builds its one AudioManager, which
 * other code reaches through getInstance().getAudioManager(); both are null before onCreate runs.
 */
package melteria.merchant.com;

import android.app.Application;

import melteria.merchant.com.utils.AudioManager;

public class App extends Application {

    private static App instance;

    private AudioManager audioManager;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        audioManager = new AudioManager(this);
    }

    public AudioManager getAudioManager() {
        return audioManager;
    }
}
