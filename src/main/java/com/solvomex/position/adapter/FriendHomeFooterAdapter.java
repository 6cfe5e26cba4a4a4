/*
 * Shows a home-screen friend list where each UserVO row carries only a name, followed by a
 * trailing footer, and sends taps on a row or on the footer to an OnFriendHomeFooterListener. The
 * list starts null and is supplied later by setUsers, which rebinds everything; until then the
 * adapter shows only the footer. The item count is the list size plus one, and the last position
 * has view type 1. onCreateViewHolder records the inflated footer view so the ViewHolder
 * constructor can recognise it and wire the footer root instead of the row's name and root views.
 */
package com.solvomex.position.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.net.net.common.vo.UserVO;

import java.util.List;

public class FriendHomeFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> users;
    private OnFriendHomeFooterListener listener;
    private View footerView;


    public interface OnFriendHomeFooterListener {
        void onItemClick(String name);

        void onFooterClick();
    }

    /**
     * Null-checked so a footer tap with no listener does nothing.
     */
    private void notifyFooterClicked() {
        if (listener != null) {
            listener.onFooterClick();
        }
    }

    public FriendHomeFooterAdapter(Context context, OnFriendHomeFooterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public List<UserVO> getUsers() {
        return users;
    }

    /**
     * Chainable; notifyDataSetChanged rebinds every row and moves the footer to the new last
     * position.
     */
    public FriendHomeFooterAdapter setUsers(List<UserVO> users) {
        this.users = users;
        notifyDataSetChanged();

        return this;
    }

    @Override
    public int getItemCount() {
        // A null list gives 1, so the footer shows before setUsers is called; five users give 6
        // positions, with the footer at 5.
        return users == null ? 1 : users.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer; all earlier positions index users directly.
        if (position == getItemCount() - 1) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO user = users.get(position);

            // An empty or null remark shows a placeholder label in dark gray, otherwise the remark
            // in the text color resource.
            viewHolder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark()) ? "未命名" : user.getFriendRemark());
            int color = TextUtils.isEmpty(user.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray)
                    : context.getResources().getColor(R.color.text_color);
            viewHolder.nameView.setTextColor(color);
            // Kept so onClick can fetch the user for this row.
            viewHolder.position = position;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_friend_footer, viewGroup, false);
            // Read by the ViewHolder constructor, called just below, to tell the footer from a
            // row.
            footerView = view;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_home_friend, viewGroup, false);
        }

        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //layout
        private View footerRootView;
        private View itemRootView;

        private TextView nameView;
        public int position;

        public ViewHolder(View itemView) {
            super(itemView);

            // For the footer, nameView and itemRootView stay null; for a row, footerRootView does.
            if (FriendHomeFooterAdapter.this.footerView == itemView) {
                footerRootView = itemView.findViewById(R.id.llFooterRoot);
                footerRootView.setOnClickListener(this);
            } else {
                nameView = itemView.findViewById(R.id.tvName);
                itemRootView = itemView.findViewById(R.id.llItemRoot);
                itemRootView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.llItemRoot:
                    // Passes the user name of the list entry at the position saved during binding.
                    listener.onItemClick(users.get(position).getUserName());
                    break;
                case R.id.llFooterRoot:
                    notifyFooterClicked();
                    break;
            }
        }
    }
}
