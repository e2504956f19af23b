// Stands in for the ad SDK's missing part: the callback of an image ad request.
package com.evtatia.advertising.inter;

import com.evtatia.advertising.entity.AdvertisingRes;

public interface AdvertisingListener {

    void advertisingCallBack(AdvertisingRes advertisingRes);
}
