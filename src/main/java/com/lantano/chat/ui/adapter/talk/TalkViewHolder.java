/*
 * Binds one post (YZTalk) into a recycled list row: author avatar and name, collapsible text,
 * image grid, time, like count and an action menu. bindData fills every view and reinstalls every
 * click listener on each call, because the holder is reused across posts and old listeners would
 * otherwise act on an earlier post. Replies from the text, the comment button and the menu all go
 * through reply, which opens a reply-target picker for the viewer's own post or hands the post to
 * the adapter's OnTalkClickListener. Liking runs the server call on a pool thread and updates the
 * count and the post's favor id list in its callback. The expand state lives on the YZTalk model,
 * so it survives row recycling.
 */
package com.lantano.chat.ui.adapter.talk;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.cache.YZUserCache;
import com.lantano.chat.control.YZAppServer;
import com.lantano.chat.control.YZAppSession;
import com.lantano.chat.control.listener.YZAppCallback;
import com.lantano.chat.entity.YZTalk;
import com.lantano.chat.entity.YZTopic;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.helper.im.IMHelper;
import com.lantano.chat.ui.activity.InformAboutActivity;
import com.lantano.chat.ui.activity.ReplyUserSelectActivity;
import com.lantano.chat.ui.activity.TalkActivity;
import com.lantano.chat.ui.activity.UserMainActivity;
import com.lantano.chat.ui.widget.dialog.YZBottomDialog;
import com.lantano.chat.ui.widget.emoji.view.ExpandTextView;
import com.lantano.chat.util.TimeUtil;
import com.lantano.chat.util.image.GlideUtil;
import com.lantano.sns.im.util.JUMPHelper;
import com.lantano.sns.im.util.common.ToastUtil;
import com.lantano.sns.im.util.thread.CommonThreadPoolExecutor;

public class TalkViewHolder extends RecyclerView.ViewHolder {
    ImageView avatarView;
    TextView nameView;
    TextView favorNum;
    View favorBtn;
    ImageView favorIcon;
    ImageView funcBtn;
    ExpandTextView contentView;
    TextView extendTv;
    RecyclerView picListView;
    TextView timeView;
    ImageView commentBtn;
    View divider;
    /**
     * Host activity from the latest bindData call; reply, startToUser and createTopic use it to
     * start screens, so they rely on a bind having happened first.
     */
    Activity context;
    View itemView;

    public TalkViewHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        avatarView = itemView.findViewById(R.id.comment_avatar);
        nameView = itemView.findViewById(R.id.comment_name);
        favorNum = itemView.findViewById(R.id.talk_favor_num);
        favorBtn = itemView.findViewById(R.id.talk_favor);
        favorIcon = itemView.findViewById(R.id.talk_favor_icon);
        funcBtn = itemView.findViewById(R.id.comment_func_icon);
        contentView = itemView.findViewById(R.id.comment_content);
        extendTv = itemView.findViewById(R.id.expanded_menu);
        picListView = itemView.findViewById(R.id.pic_list);
        timeView = itemView.findViewById(R.id.comment_time);
        commentBtn = itemView.findViewById(R.id.comment_btn);
        divider = itemView.findViewById(R.id.talk_divider);

    }


    /**
     * Rebinds the whole row for one post. type is compared against TopicType ordinals: only NORMAL
     * (ordinal 1) shows the real author's avatar, name and a profile link, and any other value
     * shows an anonymous gendered avatar. The shared dialog is shown with a listener bound to this
     * post on each menu tap.
     */
    public void bindData(Activity context, int type, YZTalk talk, boolean hideDivider, OnTalkClickListener listener, YZBottomDialog dialog) {
        this.context = context;
        YZUser user = YZUserCache.getInstance().getUser(talk.getTalkerId());
        // With no cached user the sex falls back to the female value, so an unknown author in an
        // anonymous row gets the Miss avatar.
        String sex = user == null ? "女" : user.getSex();
        String name;
        if (TopicType.NORMAL.ordinal() == type) {
            String avatar = user == null ? "" : user.getAvatar();
            GlideUtil.loadCircleImage(this.context, avatarView, avatar, R.drawable.icon_user_default_small, R.drawable.icon_user_default_small);
            name = user == null ? "" : user.getName();
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startToUser(talk.getTalkerId());
                }
            });
        } else {
            // A null sex also fails this equals check and lands in the female branch.
            if ("男".equals(sex)) {
                avatarView.setImageResource(R.drawable.avatar_public_man);
                name = "Mr";
            } else {
                avatarView.setImageResource(R.drawable.avatar_public_woman);
                name = "Miss";
            }
            // The viewer's own posts get the first-person label instead of Mr or Miss.
            if (talk.getTalkerId() == YZAppSession.getInstance().getUserId()) {
                name = "我";
            }
            // An empty listener replaces any profile link left on this recycled avatar by an
            // earlier NORMAL bind.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        nameView.setText(name);

        if (!TextUtils.isEmpty(talk.getContent())) {
            contentView.setVisibility(View.VISIBLE);
            // The toggle label is first set from the stored state; the ExpandTextView callbacks
            // below then change its text and visibility when the view reports expand, collapse or
            // loss.
            boolean expand = talk.isExpand();
            if (expand) {
                extendTv.setText("收起");
            } else {
                extendTv.setText("展开");
            }
            contentView.setText(talk.getContent(), expand, new ExpandTextView.Callback() {
                @Override
                public void onExpand() {
                    extendTv.setVisibility(View.VISIBLE);
                    extendTv.setText("收起");
                }

                @Override
                public void onCollapse() {
                    extendTv.setVisibility(View.VISIBLE);
                    extendTv.setText("展开");
                }

                @Override
                public void onLoss() {
                    extendTv.setVisibility(View.GONE);
                }
            });
            extendTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped on the model rather than in the view, so a row rebound
                    // later for the same post opens in the same state; setChanged then makes the
                    // view follow it.
                    boolean b = !talk.isExpand();
                    talk.setExpand(b);
                    contentView.setChanged(b);
                }
            });
            // name is assigned in several branches, so it is not effectively final; the anonymous
            // listeners need this final copy.
            final String nameStr = name;
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reply(listener, talk, nameStr);
                }
            });
        } else {
            contentView.setVisibility(View.GONE);
        }
        final String nameStr = name;
        funcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showDialog(new YZBottomDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, Object data) {
                        // Only positions 3 (copy the text), 4 (open the report screen with this
                        // post's id) and 10 (reply) are handled; any other position does nothing.
                        switch (position) {
                            case 3:
                                IMHelper.copy(talk.getContent(), context);
                                ToastUtil.showShort(context, "复制成功");
                                break;
                            case 4://举报
                                Intent intent = new Intent(context,InformAboutActivity.class);
                                intent.putExtra("EXTRA_TALK_ID",talk.getTalkId());
                                context.startActivity(intent);
                                break;
                            case 10:
                                reply(listener, talk, nameStr);
                                break;
                        }
                    }
                });
            }
        });

        // Count and selected state come from the post's favor id list; a null or empty list shows
        // a blank count and an unselected icon.
        if (talk.getFavorIds() != null && talk.getFavorIds().size() > 0) {
            favorNum.setText(String.valueOf(talk.getFavorIds().size()));
            if (talk.getFavorIds().contains(YZAppSession.getInstance().getUserId())) {
                favorIcon.setSelected(true);
            } else {
                favorIcon.setSelected(false);
            }
        } else {
            favorIcon.setSelected(false);
            favorNum.setText("");
        }
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The Boolean result is handled as the new state: true counts as a like
                        // added, false as a like removed.
                        YZAppServer.setFavorTalk(talk.getTalkId(), new YZAppCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean o) {
                                // The new count is derived from the text on screen, not from the
                                // list. Example: shown "3" with true gives 4; shown "1" with false
                                // gives 0, which is displayed as blank. A negative parse result is
                                // first clamped to 0.
                                int num = JUMPHelper.safeParseInt(favorNum.getText().toString());
                                if (num < 0) num = 0;
                                if (o) {
                                    num++;
                                    // A null list stays null, so only the displayed count changes.
                                    if (talk.getFavorIds() != null) {
                                        talk.getFavorIds().add(YZAppSession.getInstance().getUserId());
                                    }
                                } else {
                                    num--;
                                    if (talk.getFavorIds() != null) {
                                        talk.getFavorIds().remove(YZAppSession.getInstance().getUserId());
                                    }
                                }
                                if (num <= 0) {
                                    favorNum.setText("");
                                } else {
                                    favorNum.setText(String.valueOf(num));
                                }
                                favorIcon.setSelected(o);
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtil.showShort(context, msg);
                            }
                        });

                    }
                });

            }
        });

        commentBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(listener, talk, nameStr);
            }
        });
        timeView.setText(TimeUtil.parseTimeSketchy(talk.getTs()));
        // A new adapter and grid manager are created on every bind; a null or empty image list
        // hides the grid instead.
        if (talk.getImgList() != null && talk.getImgList().size() > 0) {
            TalkPicAdapter adapter = new TalkPicAdapter(context);
            adapter.setData(picListView, talk.getImgList());
            picListView.setVisibility(View.VISIBLE);
            // Three columns with vertical scrolling turned off, so the grid never scrolls by
            // itself inside the row.
            GridLayoutManager manager = new GridLayoutManager(context, 3) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            manager.canScrollVertically();
            picListView.setLayoutManager(manager);
            // Decorations persist on a recycled RecyclerView, so adding one per bind would stack
            // the spacing; the count check adds it only once.
            if (picListView.getItemDecorationCount() == 0) {
                picListView.addItemDecoration(new TalkPicAdapter.TalkPicDecoration(context));
            }
            picListView.setAdapter(adapter);
        } else {
            picListView.setVisibility(View.GONE);
        }
        if (hideDivider) {
            // INVISIBLE rather than GONE keeps the divider's space, so row height does not change.
            divider.setVisibility(View.INVISIBLE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing without a listener. For the viewer's own post it opens ReplyUserSelectActivity
     * with request code 10, so the host activity receives the choice in onActivityResult;
     * otherwise the listener gets the post id, author id and the displayed name.
     */
    private void reply(OnTalkClickListener listener, YZTalk talk, String nameStr) {
        if (listener != null) {
            if (talk.getTalkerId() == YZAppSession.getInstance().getUserId()) {
                Intent intent = new Intent(context, ReplyUserSelectActivity.class);
                intent.putExtra("TALK_ID", talk.getTalkId());
                context.startActivityForResult(intent, 10);
            } else {
                listener.onTalkClick(talk.getTalkId(), talk.getTalkerId(), nameStr);
            }
        }
    }

    /**
     * Opens the profile screen with the user id under the extra key "id".
     */
    private void startToUser(long userId) {
        Intent intent = new Intent(context, UserMainActivity.class);
        intent.putExtra("id", userId);
        context.startActivity(intent);
    }

    /**
     * Publishes a topic linked to the given post, only when the viewer wrote it; anyone else gets
     * a toast and no server call. On success linkBtn is shown and opens TalkActivity for the new
     * topic id; on error a retry toast appears and linkBtn is left as it was.
     */
    private void createTopic(View linkBtn, long talkId, long talkerId, String title) {
        if (YZAppSession.getInstance().getUserId() != talkerId) {
            ToastUtil.showShort(context, "非发帖人无法创建");
            return;
        }
        CommonThreadPoolExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                YZTopic topic = new YZTopic();
                topic.setTitle(title);
                topic.setLinkTalkId(talkId);
                YZAppServer.publishTopic(topic, new YZAppCallback<Long>() {
                    @Override
                    public void onSuccess(Long topicId) {
                        linkBtn.setVisibility(View.VISIBLE);
                        linkBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, TalkActivity.class);
                                intent.putExtra("EXTRA_TOPIC_ID", topicId);
                                context.startActivity(intent);
                            }
                        });

                    }

                    @Override
                    public void onError(int code, String msg) {
                        ToastUtil.showShort(context, "创建失败，请重试");
                    }
                });
            }
        });

    }
}
