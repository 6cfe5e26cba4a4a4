/*
 * Wraps the location endpoints of CommonApiService as calls queued on the network executor.
 * Uploads, pings, view requests and replies ignore the server's answer. Only the city check and
 * the last-location fetch post a result, from the network thread, and that result is never null.
 * The location-view handshake spans requestLocation, a push to the friend, and the requestCode the
 * friend's side sends back.
 */
package com.solvomex.position.activity.request;

import com.solvomex.position.bean.eventbus.IsCityFreeEvent;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.AddLocationDto;
import com.solvomex.position.net.net.common.dto.CityInfoDto;
import com.solvomex.position.net.net.common.dto.LastLocationDto;
import com.solvomex.position.net.net.common.dto.LocationReplyDto;
import com.solvomex.position.net.net.common.dto.LocationRequestDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

/**
 * Location requests. Each runs on a network thread; only fetchLastLocation and saveCityInfo post
 * a result.
 */
public class LocationRequest {


    /**
     * Looked up anew on every call.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Uploads my current fix. Nothing is posted.
     */
    public static void saveLocation(final AddLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            // The return value is discarded, so a failed upload is neither retried nor reported.
            service().addLocation(dto);
        });
    }

    /**
     * Asks whether my city (province + city) is free; posts an IsCityFreeEvent whose response is
     * never null.
     */
    public static void saveCityInfo(final String provinceAndCity) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Boolean> response = service().cityInfo(new CityInfoDto(provinceAndCity));
            // A success with null data is also replaced, so subscribers can rely on getData being
            // non-null whenever success is true. A non-success response is posted as it came.
            if (response == null || (response.success() && response.getData() == null)) {
                response = ApiResponse.unreachable(new DataResponse<>());
            }
            EventBus.getDefault().post(new IsCityFreeEvent(response));
        });
    }

    /**
     * Fetches a friend's last location; posts the LocationHistory, or an empty one (0, 0) when
     * there is none or the request failed.
     */
    public static void fetchLastLocation(final LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationHistory> response = service().lastLocation(dto);
            // A failed call and a successful one without data both end in a new LocationHistory,
            // whose coordinates are 0, 0.
            LocationHistory history = response != null && response.success() ? response.getData() : null;
            // Posted as a plain LocationHistory, which is why sendLastLocation must not post one.
            EventBus.getDefault().post(history != null ? history : new LocationHistory());
        });
    }

    /**
     * Periodic report that I am still here. Nothing is posted (a LocationHistory post would land
     * in an open friend-location screen).
     */
    public static void sendLastLocation(final LastLocationDto dto) {
        AppExecutors.runNetworkIO(() -> {
            service().sendLastLocation(dto);
        });
    }

    /**
     * Asks a friend to let me see their location; the answer comes as a push.
     */
    public static void requestLocation(final String phone, final int requestCode) {
        AppExecutors.runNetworkIO(() -> {
            // requestCode is chosen by the caller and comes back with the friend's answer, so
            // answers can be matched to requests.
            service().requestLocation(new LocationRequestDto(phone, requestCode));
        });
    }

    /**
     * Answers a friend's location-view request.
     */
    public static void replyLocationRequest(final String friendUserName, final int requestCode, final boolean allow) {
        AppExecutors.runNetworkIO(() -> {
            // allow false sends a refusal. The server's answer is not checked.
            service().replyLocation(new LocationReplyDto(friendUserName, requestCode, allow));
        });
    }
}
