/*
 * Checks the paged friend lists on the main screen's friends tab and in FriendActivity, against
 * friends registered on the stub server. shown reads the adapter's users back as phone numbers, so
 * assertions see order and count rather than views. pullUp and pullDown scroll to an end of the
 * list and then drag the swipe layout to load the next page or to refresh. The counts show a page
 * size of 20: with 21 friends, page 0 holds 20 and page 1 adds the 21st. Changes made on the
 * server appear only after a refresh, a delete, a push or a recreated view.
 */
package com.solvomex.position;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.momo.momodingwei.R;
import com.solvomex.position.activity.FriendActivity;
import com.solvomex.position.adapter.FriendAdapter;
import com.solvomex.position.net.net.common.dto.FriendListDto;
import com.solvomex.position.net.net.common.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My friends, page by page, on the friends tab and in FriendActivity. */
public class FriendListTest extends MainScreenBase {

    /**
     * Zero-pads i to eight digits after "136": friend(7) is "13600000007", an 11-digit number.
     */
    private static String friend(int i) {
        return String.format("136%08d", i);
    }

    private void friendsOfMine(int count) {
        // Numbers the friends from 1 to count inclusive; each is registered and then made a friend
        // of ME.
        for (int i = 1; i <= count; i++) {
            server.registerUser(friend(i), PASSWORD);
            server.makeFriends(ME, friend(i));
        }
    }

    /** The numbers the list holds, in order. */
    private static List<String> shown(Activity screen) {
        List<String> phones = new ArrayList<>();
        RecyclerView list = screen.findViewById(R.id.recycler);
        // getUsers is null before the first load, and shown then returns an empty list.
        List<UserVO> users = ((FriendAdapter) list.getAdapter()).getUsers();
        if (users != null) for (UserVO user : users) phones.add(user.getUserName());
        return phones;
    }

    /** Scrolls the list to its end and pulls up there. */
    private static void pullUp(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        // Moves to the last row so the drag that follows starts from the bottom of the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // The idle lets the scroll lay out before the drag.
        idle(100);
        // A negative distance drags upward and pullDown drags downward with +400, which is the
        // only difference between the two gestures.
        drag(screen.findViewById(R.id.swipeToLoadLayout), -400);
    }

    private static void pullDown(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler);
        list.scrollToPosition(0);
        idle(100);
        drag(screen.findViewById(R.id.swipeToLoadLayout), 400);
    }

    @Test
    public void friendsTabPagesRefreshesAndDeletes() {
        loginAs(ME);
        friendsOfMine(21);
        MainActivity main = openMain();
        main.findViewById(R.id.menuFriend).performClick();
        // 21 friends exist, but page 0 holds 20.
        waitUntil("page 0", () -> shown(main).size() == 20);
        RecyclerView list = main.findViewById(R.id.recycler);

        pullUp(main);
        waitUntil("page 1", () -> shown(main).size() == 21);
        // The 21st friend is appended at index 20.
        assertEquals(friend(21), shown(main).get(20));

        asUser(friend(1), "friend/delete", "{\"otherUserName\":\"" + ME + "\"}"); // friend 1 removes me
        pullDown(main);
        // The refresh reloads page 0 without friend 1: 20 friends remain, and friend 2 comes
        // first.
        waitUntil("refreshed", () -> !shown(main).contains(friend(1)));
        assertEquals(20, shown(main).size());
        assertEquals(friend(2), shown(main).get(0));

        // findViewHolderForAdapterPosition returns null for rows that are not laid out, and row 0
        // is on screen after the refresh.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.ivDelete).performClick();
        tap("删除"); // "删除好友": confirm
        waitUntil("deleted", () -> "删除好友成功！".equals(latestToast()));
        // The toast comes before the reload, so the test waits for friend 2 to leave the list
        // before counting.
        waitUntil("reloaded", () -> !shown(main).contains(friend(2)));
        assertEquals(19, shown(main).size());
        // The server check confirms that 19 friends remain, so the delete was not only local.
        assertEquals(19, api().friendList(new FriendListDto().setPageIndex(0)).getData().getContent().size());
    }

    @Test
    public void friendActivityPagesReloadsWhenARequestIsAcceptedAndActsOnRows() {
        loginAs(ME);
        friendsOfMine(21);
        FriendActivity screen = Robolectric.buildActivity(FriendActivity.class).setup().get();
        waitUntil("page 0", () -> shown(screen).size() == 20);
        assertTrue(texts(screen.getWindow().getDecorView()).contains("继续添加关注的人"));
        RecyclerView list = screen.findViewById(R.id.recycler);
        List<String> inserted = new ArrayList<>();
        // Records each insertion as "start+count". The expected "[20+1]" shows that page 1 was
        // appended at position 20 and did not replace the list.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart + "+" + itemCount);
            }
        });
        pullUp(screen);
        waitUntil("page 1", () -> shown(screen).size() == 21);
        assertEquals("[20+1]", inserted.toString());

        // friend 22 accepts my request: the server makes us friends and pushes the answer
        server.registerUser(friend(22), PASSWORD);
        server.makeFriends(ME, friend(22));
        // The push body names ME and friend 22 with status ACCEPT. The screen then shows a notice
        // dialog and reloads from page 0.
        push("ACCEPT_FRIEND_REQUEST", "{\"id\":1,\"userName\":\"" + ME + "\",\"otherUserName\":\""
                + friend(22) + "\",\"requestStatus\":\"ACCEPT\"}");
        waitUntil("accepted notice", () -> dialogWith("你的关注请求已被  " + friend(22) + " 同意") != null);
        // After the accepted request the list drops back to page 0 (20 rows), even though 22
        // friends now exist; one pull up then reaches all 22.
        waitUntil("reloaded from page 0", () -> shown(screen).size() == 20);
        pullUp(screen);
        waitUntil("page 1", () -> shown(screen).contains(friend(22)));
        assertEquals(22, shown(screen).size());

        list.scrollToPosition(0);
        idle(100);
        // Row 0 is friend 1, so the location request sent from its row must name friend 1 on the
        // server.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.location).performClick();
        waitUntil("request dialog", () -> dialogWith("查看好友位置需征求对方同意才能查看") != null);
        tap("发送");
        waitUntil("request on the server", () -> server.locationRequests().size() == 1);
        assertEquals(friend(1), server.locationRequests().get(0).get("otherUserName").getAsString());

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        tap("删除");
        // Both conditions are needed: friend 1 is gone and page 0 is full again with 20 of the 21
        // remaining friends.
        waitUntil("reloaded without the friend", () -> shown(screen).size() == 20 && !shown(screen).contains(friend(1)));
        assertEquals(friend(2), shown(screen).get(0));

        // the list's view is made again (as on returning from the back stack): page 0 anew
        FragmentManager fragments = screen.getSupportFragmentManager();
        // Assumes the first fragment is the friend list.
        Fragment friends = fragments.getFragments().get(0);
        // Detaching and attaching destroys and recreates the fragment's view, and that must
        // trigger a fresh page-0 load. shown looks the recycler up by id, so it reads the new
        // view.
        fragments.beginTransaction().detach(friends).commitNow();
        fragments.beginTransaction().attach(friends).commitNow();
        waitUntil("page 0 again", () -> shown(screen).size() == 20);
    }
}
