package com.ey.sdk.base.listener;

/**
 * Receives the fetched cloud config (a JSON object).
 */
public interface ICloudConfigListener {
    void onResult(Object value);
}
