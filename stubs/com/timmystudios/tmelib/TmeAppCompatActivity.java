/*
 * Stand-in for the settings library's activity (see TmeLib): it fetches the custom settings.
 */
package com.timmystudios.tmelib;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class TmeAppCompatActivity extends AppCompatActivity {

    /**
     * Reads the JSON at TmeLib.SETTINGS_URL_PROPERTY off the main thread and hands the parsed
     * custom settings to the callback on the main thread. With no address, or when it can't be
     * read, an empty JSON object is parsed: a store with no data.
     */
    public void getCustomSettings(final TmeResultCallback<TmeCustomSettings> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = "{}";
                String url = System.getProperty(TmeLib.SETTINGS_URL_PROPERTY);
                if (url != null) {
                    try (InputStream in = new URL(url).openStream()) {
                        json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                final TmeCustomSettings settings = new Gson().fromJson(json, TmeLib.config.customSettingsClass);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(settings);
                    }
                });
            }
        }).start();
    }
}
