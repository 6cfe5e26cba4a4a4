/*
 * Wraps the friend endpoints of CommonApiService. Every method queues a blocking call on the
 * network executor and posts the outcome on the default EventBus, where subscribers are picked by
 * the posted object's type. Missing responses become unreachable responses, empty pages or empty
 * lists. Only fetchFriends and deleteFriend hop to the main looper before posting; the others post
 * from the network thread.
 */
package com.solvomex.position.activity.request;

import android.os.Handler;
import android.os.Looper;

import com.solvomex.position.bean.JPushBean;
import com.solvomex.position.bean.eventbus.GetRequestAddFriendListEvent;
import com.solvomex.position.bean.eventbus.ProcessRequestFriendEvent;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.ApiQueryIsFriendResponse;
import com.solvomex.position.net.net.ApiResponse;
import com.solvomex.position.net.net.ApiResponseCallAdapter;
import com.solvomex.position.net.net.AppExecutors;
import com.solvomex.position.net.net.DataResponse;
import com.solvomex.position.net.net.HttpUtils;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.CommonApiService;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.dto.ProcessRequestFriendTwoWayDto;
import com.solvomex.position.net.net.common.dto.RequestFriendDto;
import com.solvomex.position.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;


/**
 * Friend requests. Each call runs on a network thread and posts its result on the default
 * EventBus; when the server cannot be reached a failed result is posted, so no screen waits
 * forever.
 */
public class FriendApi {

    /**
     * Looked up anew on every call; nothing is cached here.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /**
     * Answers a follow request; posts ProcessRequestFriendEvent when the server accepted it.
     */
    public static void processFriendRequest(final ProcessRequestFriendTwoWayDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().processFriendRequest(dto);
            // A null or rejected response posts nothing.
            if (response != null && response.success()) {
                EventBus.getDefault().post(new ProcessRequestFriendEvent());
            }
        });
    }

    /**
     * Posts one page of my friends as a PagedList&lt;UserVO&gt;; an empty page with 0 pages on
     * failure. Posted from the main thread: MainFragment asks for page 0 in onCreateView before it
     * registers, so the page must not arrive before that call returns.
     */
    public static void fetchFriends(final FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = service().friendList(dto);
            // A failed call and a success with null data both fall through to the empty-page path
            // below.
            PagedList<UserVO> page = response != null && response.success() ? response.getData() : null;
            // A page with null content is also replaced, so subscribers can iterate getContent
            // without a null check.
            if (page == null || page.getContent() == null) {
                page = new PagedList<>();
                page.setContent(new ArrayList<UserVO>());
                page.setTotalPages(0);
            }
            final PagedList<UserVO> result = page;
            // Posted as the raw PagedList type, so subscribers match on PagedList itself.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(result));
        });
    }

    /**
     * Posts one page of the follow requests waiting for my answer as a
     * GetRequestAddFriendListEvent whose total is the number of requests on the page; an empty
     * list with 0 on failure.
     */
    public static void fetchFriendRequests(final FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<JPushBean>> response = service().friendRequests(dto);
            // Starts empty so every failure path still posts. For example, a null response yields
            // an empty list and a count of 0.
            List<JPushBean> requests = new ArrayList<>();
            if (response != null && response.success() && response.getData() != null
                    && response.getData().getContent() != null) {
                requests.addAll(response.getData().getContent());
            }
            // requests.size() goes where the event names a total. A full page of 200 gives 200.
            EventBus.getDefault().post(new GetRequestAddFriendListEvent(requests, requests.size()));
        });
    }

    /**
     * Sends a follow request (otherUserName, friendRemark); posts the server's ApiResponse.
     */
    public static void requestFriend(final RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = service().requestFriend(dto);
            if (response == null) {
                // unreachable is given a fresh instance of the exact type being posted, so
                // subscribers keyed on ApiResponse still receive it.
                response = ApiResponse.unreachable(new ApiResponse());
            }
            EventBus.getDefault().post(response);
        });
    }

    /**
     * Asks how I relate to otherUserName; posts an ApiQueryIsFriendResponse (0 = registered but
     * not friends, 101 = not registered, 102 = friends).
     */
    public static void queryIsFriend(final RequestFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            // Unlike requestFriend, the service result goes through ApiResponseCallAdapter.execute
            // to get the typed response. A null result is handled like an unreachable server.
            ApiQueryIsFriendResponse response = ApiResponseCallAdapter.execute(service().isFriend(dto));
            if (response == null) {
                response = ApiResponse.unreachable(new ApiQueryIsFriendResponse());
            }
            EventBus.getDefault().post(response);
        });
    }

    /**
     * Removes the friend (both directions); posts an ApiFriendDeleteResponse on the main thread,
     * so the screen in front (a PostThread subscriber of higher priority) can cancel its delivery
     * to the screens below.
     */
    public static void deleteFriend(final String phone) {
        AppExecutors.runNetworkIO(() -> {
            // The phone becomes otherUserName of a RequestFriendDto; setOtherUserName returns the
            // dto, so the call chains.
            ApiFriendDeleteResponse response = ApiResponseCallAdapter.execute(service().deleteFriend(new RequestFriendDto().setOtherUserName(phone)));
            if (response == null) {
                response = ApiResponse.unreachable(new ApiFriendDeleteResponse());
            }
            // A separate final copy is needed because response may be reassigned above, and the
            // lambda can only capture an effectively final variable.
            final ApiFriendDeleteResponse reply = response;
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post(reply));
        });
    }
}
