package com.app.wallpaperpack.data;

import com.timmystudios.tmelib.TmeCustomSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's custom settings, parsed by Gson. Lists missing from the JSON stay empty, not null.
 */
public class CustomSettings extends TmeCustomSettings {

    public StoreData storeData = new StoreData();

    public static class StoreData {
        public List<Wallpaper> wallpapers = new ArrayList<>();
        public List<LiveWallpaper> livewallpapers = new ArrayList<>();
    }
}
