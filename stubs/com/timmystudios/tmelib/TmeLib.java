/*
 * Stand-in for the settings library (com.timmystudios.tmelib), whose code and server can't be had
 * here: written for this project from the app's calls. It keeps the config given at start; the
 * custom settings are served from the address in the system property SETTINGS_URL_PROPERTY.
 */
package com.timmystudios.tmelib;

import android.content.Context;

public final class TmeLib {

    /**
     * System property with the custom settings JSON's address, a file: or http://localhost URL.
     */
    public static final String SETTINGS_URL_PROPERTY = "tmelib.settings.url";

    static Config config;

    private TmeLib() {
    }

    public static void initialize(Context context, Config config) {
        TmeLib.config = config;
    }

    public static class Config {
        int buildVersion;
        int exportId;
        int themeId;
        String store;
        String platform;
        String projectIdentifier;
        Class<? extends TmeCustomSettings> customSettingsClass;
    }

    public static class ConfigBuilder {
        private final Config config = new Config();

        public ConfigBuilder setBuildVersion(int buildVersion) {
            config.buildVersion = buildVersion;
            return this;
        }

        public ConfigBuilder setCustomSettingsClass(Class<? extends TmeCustomSettings> customSettingsClass) {
            config.customSettingsClass = customSettingsClass;
            return this;
        }

        public ConfigBuilder setExportId(int exportId) {
            config.exportId = exportId;
            return this;
        }

        public ConfigBuilder setThemeId(int themeId) {
            config.themeId = themeId;
            return this;
        }

        public ConfigBuilder setStore(String store) {
            config.store = store;
            return this;
        }

        public ConfigBuilder setPlatform(String platform) {
            config.platform = platform;
            return this;
        }

        public ConfigBuilder setProjectIdentifier(String projectIdentifier) {
            config.projectIdentifier = projectIdentifier;
            return this;
        }

        public Config build() {
            return config;
        }
    }
}
