// Stand-in for AppMetrica's configuration.
package com.yandex.metrica;

/**
 * Builds empty configs: newConfigBuilder drops the API key, unlike AppMetrica, whose built config
 * keeps it.
 */
public class YandexMetricaConfig {

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
