/*
 * Shows UserVO entries as rows, each with a display name and the user name, and passes taps on a
 * row's delete or location view to an OnFriendActionListener. The list comes from setUsers, which
 * rebinds every row; until then the adapter reports zero items. When a view is clicked, the
 * ViewHolder reads the phone and name back from its own TextViews, so the listener gets whatever
 * onBindViewHolder last wrote, including the placeholder label for users without a remark.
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

public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * May be null until setUsers is called; getItemCount treats null as an empty list.
     */
    private List<UserVO> users;
    private OnFriendActionListener listener;

    public interface OnFriendActionListener {
        void onLocationClick(String phone, String name);

        void onDeleteClick(String phone, String name);
    }

    public FriendAdapter(Context context) {
        this.context = context;
    }

    public List<UserVO> getUsers() {
        return users;
    }

    /**
     * Returns this so calls can be chained; notifyDataSetChanged makes the RecyclerView rebind all
     * visible rows against the new list.
     */
    public FriendAdapter setUsers(List<UserVO> users) {
        this.users = users;
        notifyDataSetChanged();

        return this;
    }

    public void setListener(OnFriendActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        UserVO user = users.get(position);

        // An empty or null remark shows a fixed placeholder label in dark gray, otherwise the
        // remark in black, so unnamed entries stand out.
        viewHolder.nameView.setText(TextUtils.isEmpty(user.getFriendRemark()) ? "还未命名" : user.getFriendRemark());
        int color = TextUtils.isEmpty(user.getFriendRemark()) ? context.getResources().getColor(R.color.dark_gray)
                : context.getResources().getColor(R.color.black);
        viewHolder.nameView.setTextColor(color);
        // The user name goes into the phone view; onClick later trims it and passes it as the
        // phone argument.
        viewHolder.phoneView.setText(user.getUserName());
        viewHolder.position = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView can add the view itself; the parent is passed only
        // so layout params resolve.
        View view = LayoutInflater.from(context).inflate(R.layout.item_friend, viewGroup, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView nameView;
        private TextView phoneView;
        private View deleteButton;
        public int position;
        private View locationView;

        public ViewHolder(View itemView) {
            super(itemView);
            deleteButton = itemView.findViewById(R.id.ivDelete);
            nameView = itemView.findViewById(R.id.tvName);
            phoneView = itemView.findViewById(R.id.tvPhone);
            locationView = itemView.findViewById(R.id.location);

            // Only these two child views react to taps; touches elsewhere in the row are not
            // handled by this holder.
            deleteButton.setOnClickListener(this);
            locationView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id; the name passed is the displayed text, so an unnamed user
            // yields the placeholder label rather than an empty string.
            switch (v.getId()) {
                case R.id.location:
                    listener.onLocationClick(phoneView.getText().toString().trim(), nameView.getText().toString());
                    break;
                case R.id.ivDelete:
                    listener.onDeleteClick(phoneView.getText().toString().trim(), nameView.getText().toString());
                    break;

            }
        }
    }
}
