/*
 * Fetches one page of location history on the network thread and posts its content, unwrapped from
 * PagedList, as an ArrayList on the default EventBus from that same thread. Subscribers match on
 * the ArrayList type itself.
 */
package com.solvomex.position.activity.request;

import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.QueryLocationHistoryDto;
import com.solvomex.position.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Loads one day of location history.
 */
public class HistoryLoader {

    /**
     * Posts the day's fixes (oldest first) as a plain ArrayList&lt;LocationHistory&gt;; an empty
     * list when the request failed, so the caller's progress still ends.
     */
    public static void load(final QueryLocationHistoryDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<LocationHistory>> response = HttpUtils.getInstance().getService(CommonApiService.class).history(dto);
            ArrayList<LocationHistory> history = new ArrayList<>();
            // Any missing link (response, success flag, page or content) leaves the list empty.
            // Only the page named in the dto is loaded; later pages are not followed.
            if (response != null && response.success() && response.getData() != null
                    && response.getData().getContent() != null) {
                history.addAll(response.getData().getContent());
            }
            EventBus.getDefault().post(history);
        });
    }
}
