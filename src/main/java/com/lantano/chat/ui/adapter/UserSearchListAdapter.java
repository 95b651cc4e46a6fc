/*
 * Shows user search results with an avatar, a name and a friend-status control, and sends friend
 * requests. setData stores the caller's list as is. onBindViewHolder opens the user's profile
 * screen on a row click and picks either the add button or the already-added flag from
 * getUserShip. The add button opens a dialog built by showEditDialog. Its confirm button sends the
 * entered greeting through YZAppServer.addFriend on a pooled thread, then changes the button text
 * on success or shows a toast on error.
 */
package com.lantano.chat.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.widget.dialog.YZCustomDialog;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

import java.util.List;

public class UserSearchListAdapter extends RecyclerView.Adapter<UserSearchListAdapter.UserSearchViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied. While it is null, before the first setData, getItemCount
     * reports zero rows.
     */
    private List<YZUser> dataList;
    /**
     * Replaced by each showEditDialog call; the confirm listener reads the typed greeting through
     * this field.
     */
    private YZCustomDialog.Builder builder;
    public UserSearchListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<YZUser> dataList){
        this.dataList = dataList;
    }


    @Override
    public UserSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_user,parent,false);
        return new UserSearchViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final UserSearchViewHolder holder, final int position) {
        final YZUser user = dataList.get(position);
        GlideUtil.loadCircleImage(context,holder.icon,user.getAvatar(),
                R.drawable.icon_user_default_small,R.drawable.icon_user_default_small);
        holder.name.setText(user.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserMainActivity.class);
                // The profile screen receives the user id under the extra key "id".
                intent.putExtra("id",user.getUserId());
                context.startActivity(intent);
            }
        });
        // The relationship value 1 shows the add button and 2 shows the already-added flag. Any
        // other value leaves both views as this holder last had them.
        switch (user.getUserShip()){
            case 1:
                holder.addBtn.setVisibility(View.VISIBLE);
                holder.addBtn.setText("添加");
                holder.hasAdd.setVisibility(View.GONE);
                holder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditDialog("",user,holder.addBtn,position);
                    }
                });
                break;
            case 2:
                holder.addBtn.setVisibility(View.GONE);
                holder.hasAdd.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        if(dataList != null){
            return dataList.size();
        }
        return 0;
    }

    class UserSearchViewHolder extends RecyclerView.ViewHolder{
        /**
         * This field hides ViewHolder.itemView and points to the child R.id.item_user. The profile
         * click listener is therefore attached to that child, not to the row root.
         */
        View itemView;
        ImageView icon;
        TextView name;
        TextView addBtn;
        TextView hasAdd;
        public UserSearchViewHolder(View view){
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.search_result_icon);
            this.name = (TextView) view.findViewById(R.id.search_result_name);
            this.addBtn = (TextView) view.findViewById(R.id.add_friend_btn);
            this.hasAdd = (TextView) view.findViewById(R.id.has_add_flag);
            this.itemView = view.findViewById(R.id.item_user);
        }
    }

    /**
     * title is passed to setEditView for the edit field, while the dialog heading is fixed. view
     * is the add button, whose text changes after a successful request.
     */
    public void showEditDialog(final String title, final YZUser user, final TextView view, final int position){
        LayoutInflater inflater = LayoutInflater.from(context);
        builder = new YZCustomDialog.Builder(context);
        builder.setTitle("问候语");
        builder.setEditView(inflater,title);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                builder.getInput();
                // The network call runs on CommonThreadPoolExecutor, so the dialog's click handler
                // returns without waiting for the server.
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // builder.getInput() is read inside the task, so the greeting sent is the
                        // edit field's text at the moment the task runs.
                        YZAppServer.addFriend(user.getUserId(), builder.getInput(), new YZAppCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                view.setText("已申请");
                            }

                            @Override
                            public void onError(int code, String error) {
                                ToastUtil.showShort(context,"申请发送失败，请重试！");
                            }
                        });
                    }
                });

            }
        });
        // Cancel only dismisses the dialog, and no request is sent.
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }
}
