/*
 * Check success before getData: saveCityInfo guarantees non-null data only on a successful
 * response.
 */
package com.solvomex.position.bean.eventbus;

import com.solvomex.position.net.net.DataResponse;

/**
 * Server answer to "is my city free"; cityFree is never null (a failed response when the server
 * could not be reached).
 */
public class IsCityFreeEvent {

    private final DataResponse<Boolean> cityFree;

    public IsCityFreeEvent(DataResponse<Boolean> cityFree) {
        this.cityFree = cityFree;
    }

    public DataResponse<Boolean> getCityFree() {
        return cityFree;
    }
}
