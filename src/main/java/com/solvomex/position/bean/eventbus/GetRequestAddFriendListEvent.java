/*
 * Immutable wrapper. fetchFriendRequests always passes a non-null list and a totalPage equal to
 * its size, so 0 means an empty or failed page.
 */
package com.solvomex.position.bean.eventbus;

import com.solvomex.position.bean.JPushBean;

import java.util.List;

/**
 * One page of follow requests waiting for my answer. totalPage is the number of requests on this
 * page: a full page (200) means another page may follow.
 */
public class GetRequestAddFriendListEvent {

    private final List<JPushBean> jPushBeanList;
    private final int totalPage;

    public GetRequestAddFriendListEvent(List<JPushBean> jPushBeanList, int totalPage) {
        this.jPushBeanList = jPushBeanList;
        this.totalPage = totalPage;
    }

    public List<JPushBean> getjPushBeanList() {
        return jPushBeanList;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
