/*
 * Stand-in for the settings library's result callback (see TmeLib).
 */
package com.timmystudios.tmelib;

public interface TmeResultCallback<T> {
    void onResult(T result);
}
