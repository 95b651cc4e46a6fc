/*
 * Holds the views that chat rows share, so ChatAdapter's common binding can reach them through a
 * view's tag. The View constructor looks up the date, avatar, name, frame and content views.
 * initRightView adds the delivered, resend and loading views used by outgoing layouts, and
 * initProgressView adds only the loading view. Fields that are never initialized stay null, and
 * ChatAdapter checks the resend and loading views for null before using them.
 */
package com.lantano.chat.ui.adapter.chat;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lantano.chat.R;

public class BaseRowViewHolder {
    ImageView imagePhoto;
    TextView textDate;
    TextView textUsername;
    public FrameLayout viewFrame;
    View viewContent;
    TextView textDelivered;
    TextView textReadNum;
    ImageView imageResend;
    ProgressBar progressLoading;

    public BaseRowViewHolder() {
        super();
    }

    public BaseRowViewHolder(View view) {
        this.textDate = (TextView) view.findViewById(R.id.chat_item_date);
        this.imagePhoto = (ImageView) view.findViewById(R.id.chat_item_photo);
        this.textUsername = (TextView) view.findViewById(R.id.chat_item_username);
        this.viewFrame = (FrameLayout) view.findViewById(R.id.chat_item_frame);
        this.viewContent = view.findViewById(R.id.chat_item_content);
    }

    public void initRightView(View view) {
        this.textDelivered = (TextView) view.findViewById(R.id.chat_item_delivered);
        this.imageResend = (ImageView) view.findViewById(R.id.chat_item_resend);
        this.progressLoading = (ProgressBar) view.findViewById(R.id.chat_item_loading);
    }

    public void initProgressView(View view) {
        this.progressLoading = (ProgressBar) view.findViewById(R.id.chat_item_loading);
    }

}
