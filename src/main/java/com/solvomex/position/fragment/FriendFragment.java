/*
 * Shows the friend list page by page, with pull-to-refresh and load-more. Requests go through
 * FriendApi, and pages arrive as PagedList events on the main thread through EventBus. currentMode
 * decides whether a page replaces or extends the list, and pageIndex tracks the page being
 * fetched. Friend request, friend processing and delete events all reload from page 0.
 * Registration lasts from onCreateView to onDestroyView.
 */
package com.solvomex.position.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.solvomex.position.activity.PayActivity;
import com.solvomex.position.activity.request.FriendApi;
import com.solvomex.position.adapter.FriendAdapter;
import com.solvomex.position.bean.eventbus.ProcessRequestFriendEvent;
import com.solvomex.position.bean.eventbus.RequestFriendEvent;
import com.solvomex.position.dialog.ConfirmDialog;
import com.solvomex.position.dialog.PaymentDialog;
import com.solvomex.position.net.net.ApiFriendDeleteResponse;
import com.solvomex.position.net.net.CacheUtils;
import com.solvomex.position.net.net.PagedList;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.vo.UserVO;
import com.solvomex.position.util.AppUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener,
        OnLoadMoreListener {
    private FriendAdapter friendAdapter;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * A zero-based page number, reset to 0 on every reload.
     */
    private int pageIndex = 0;
    private LinearLayout addContainer;
    /**
     * refreshMode (0) replaces the list and loadMoreMode (1) appends to it; currentMode records
     * which of the two the pending request is.
     */
    private int refreshMode = 0;
    private int loadMoreMode = 1;
    private int currentMode = 0;
    private TextView emptyTipText;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The add container and the add button share this handler.
        if (v.getId() == R.id.addContainer || v.getId() == R.id.btnAddFriend) {
            // If the config flag is off and the user is not VIP, the notice is skipped and
            // openAddDialog runs directly. Otherwise the notice must be confirmed first.
            if (!CacheUtils.getLoginData().getConfigBoolean("dw_show_addfriend_tip", false) && !AppUtils.isVipUser()) {
                this.openAddDialog();
            } else {
                ConfirmDialog.ConfirmDialogBuilder builder = new ConfirmDialog.ConfirmDialogBuilder(this.context,
                        "温馨提示",
                        "申请添加对方为好友，对方同意后您将获取对方的地理位置、轨迹等信息，用户守护和共享位置\n" +
                                "需用户双方均安装该APP或付费才可提供定位服务",
                        "确认");
                builder.setCancelText("取消");
                builder.setListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        openAddDialog();
                    }
                });
                builder.show(false);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);
        // Registered before the first request so that the page event it produces is received.
        EventBus.getDefault().register(this);
        this.initViews(view);
        this.requestFriendList();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so a recreated view does not register twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {
        this.reloadFriends();
    }

    /**
     * The page index is advanced before the request, so the request asks for the next page.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {
        this.currentMode = this.loadMoreMode;
        ++this.pageIndex;
        this.requestFriendList();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> page) {
        this.dismissProgress();
        if (page != null) {
            // Load-more stays enabled while pages remain. For example, with 3 total pages,
            // pageIndex 1 gives 1 < 2 (enabled) and pageIndex 2 gives false.
            this.refreshLayout.setEnableLoadMore(this.pageIndex < page.getTotalPages() - 1);
            if (this.currentMode == this.refreshMode) {
                friendAdapter.setUsers(page.getContent());
                this.refreshLayout.finishRefresh();
            } else {
                // Appending notifies only the new rows; for example, 20 existing rows plus 10 new
                // ones notify positions 20 to 29.
                int positionStart = friendAdapter.getUsers().size();
                friendAdapter.getUsers().addAll(page.getContent());
                friendAdapter.notifyItemRangeInserted(positionStart, page.getContent().size());
                this.refreshLayout.finishLoadMore();
            }
            // The tip text depends on whether the list is empty after the update.
            if (this.friendAdapter.getItemCount() == 0) {
                this.emptyTipText.setText("还未添加任何关注的人");
            } else {
                this.emptyTipText.setText("继续添加关注的人");
            }
        }
    }

    public void initViews(View view) {
        this.emptyTipText = view.findViewById(R.id.tvAdd);
        this.recyclerView = view.findViewById(R.id.recycler);
        this.addContainer = view.findViewById(R.id.addContainer);
        this.refreshLayout = view.findViewById(R.id.swipeToLoadLayout);
        this.friendAdapter = new FriendAdapter(this.context);
        this.friendAdapter.setListener(friendActions());
        this.recyclerView.setAdapter(this.friendAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false));
        view.findViewById(R.id.btnAddFriend).setOnClickListener(this);
        this.addContainer.setOnClickListener(this);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Non-VIP users are sent to PayActivity; VIP users get a PaymentDialog.
     */
    private void openAddDialog() {
        if (!AppUtils.isVipUser()) {
            this.startActivity(new Intent(this.context, PayActivity.class));
        } else {
            PaymentDialog dialog = new PaymentDialog(this.context);
            dialog.setOnPayListener((payMode, money) -> {
            });
            dialog.show();
        }
    }

    /**
     * Each of these three events reloads from page 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void processRequestFriendEvent(ProcessRequestFriendEvent event) {
        this.reloadFriends();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        this.reloadFriends();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteFriend(ApiFriendDeleteResponse event) {
        this.reloadFriends();
    }

    /**
     * Switches to refresh mode and page 0 so that the next page event replaces the whole list.
     */
    public void reloadFriends() {
        this.currentMode = this.refreshMode;
        this.pageIndex = 0;
        this.requestFriendList();
    }

    /**
     * Progress shown here is dismissed when the PagedList event arrives in friendEventBus.
     */
    private void requestFriendList() {
        this.showProgress();
        FriendApi.fetchFriends((new FriendListDto()).setPageIndex(this.pageIndex));
    }
}
