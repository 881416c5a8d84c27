/*
 * Callbacks through which a zip download reports progress, download result and unzip result.
 */
package com.example.downloadzip;

import org.json.JSONObject;

public interface CallBackListener {
    void downLoadProgress(int progress);

    void downLoadCallBack(int code, Object result);

    void unZipCallBack(int code, JSONObject result);
}
