// Stands in for the ad SDK's missing part: the callback with the device info object.
package com.evtatia.advertising.inter;

import org.json.JSONObject;

public interface JsonCallBack {

    void json(JSONObject json);
}
