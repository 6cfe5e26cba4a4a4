/*
 * Lists UserVO entries followed by one extra footer row, and reports a tap on a user row (by its
 * user name) or on the footer to an OnFriendFooterListener. getItemCount adds one to the list
 * size, and getItemViewType marks only the last position as type 1, the footer. onCreateViewHolder
 * inflates a different layout for each type and records the inflated footer view in a field. The
 * shared ViewHolder constructor compares its item view with that field to decide which child views
 * to look up and wire. The user list is supplied once, through the constructor.
 */
package com.solvomex.position.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.momo.momodingwei.R;
import com.solvomex.position.net.net.common.vo.UserVO;

import java.util.List;

public class FriendFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<UserVO> users;
    private OnFriendFooterListener listener;
    private View footerView;

    public interface OnFriendFooterListener {

        void onFooterClick();

        void onItemClick(String name);

    }

    public FriendFooterAdapter(Context context, List<UserVO> users, OnFriendFooterListener listener) {
        this.context = context;
        this.users = users;
        this.listener = listener;
    }

    private void notifyFooterClicked() {
        if (listener != null) {
            listener.onFooterClick();
        }
    }

    @Override
    public int getItemCount() {
        // A null list still yields one item, the footer; for example three users give 4 items with
        // the footer at position 3.
        return users != null ? users.size() + 1 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, so positions 0 to size-1 map directly to
        // users.get(position).
        if (position == getItemCount() - 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no user data, so only type 0 is bound; position indexes users directly
        // because the footer is always last.
        if (getItemViewType(position) == 0) {
            ViewHolder viewHolder = (ViewHolder) holder;
            UserVO user = users.get(position);

            // An empty or null remark shows a fixed placeholder label in dark gray, otherwise the
            // remark in black.
            viewHolder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark()) ? "还未命名" : user.getFriendRemark());
            int color = TextUtils.isEmpty(user.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray)
                    : context.getResources().getColor(R.color.black);
            viewHolder.nameView.setTextColor(color);
            viewHolder.phoneView.setText(user.getUserName());
            // Saved so onClick can look up the user behind this row.
            viewHolder.position = position;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_friend_footer, viewGroup, false);
            // Recorded so the ViewHolder constructor, which runs right after, can recognise this
            // view as the footer.
            footerView = view;
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_friend, viewGroup, false);
        }
        // One holder class serves both view types; its constructor chooses which views to wire.
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        //layout
        private View footerItemView;
        private ConstraintLayout itemRootView;

        //data
        private TextView nameView;
        private TextView phoneView;
        public int position;


        public ViewHolder(View itemView) {
            super(itemView);

            // Identity check against the view just inflated as the footer; a footer holder leaves
            // the name, phone and root fields null.
            if (FriendFooterAdapter.this.footerView == itemView) {
                footerItemView = itemView.findViewById(R.id.footer_item);
                footerItemView.setOnClickListener(this);
            } else {
                nameView = itemView.findViewById(R.id.tvName);
                phoneView = itemView.findViewById(R.id.tvPhone);
                itemRootView = itemView.findViewById(R.id.clItemRoot);
                itemRootView.setOnClickListener(this);
            }

        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.clItemRoot:
                    // Reads the user name from the list at the position saved during binding, not
                    // from the displayed text.
                    listener.onItemClick(users.get(position).getUserName());
                    break;
                case R.id.footer_item:
                    // Goes through notifyFooterClicked, which skips the call when no listener is
                    // set.
                    notifyFooterClicked();
                    break;
            }
        }
    }
}
