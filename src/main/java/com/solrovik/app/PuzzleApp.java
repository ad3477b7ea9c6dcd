/*
 * Starts the analytics library once per process when the application is created, using a key read
 * from string resources.
 */
package com.solrovik.app;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

/**
 * Application launcher
 * */
public class PuzzleApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initAppmetrica();
    }

    private void initAppmetrica() {
        // An empty key skips both activation and activity auto-tracking, so the app runs without
        // analytics.
        if (getString(R.string.appmetrica_key).isEmpty())
            return;

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.appmetrica_key)).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

    }
}
