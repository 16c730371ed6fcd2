/*
 * Stand-in for the settings library's base of the app's custom settings (see TmeLib).
 */
package com.timmystudios.tmelib;

public class TmeCustomSettings {
}
