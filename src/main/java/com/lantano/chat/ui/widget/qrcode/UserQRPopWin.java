/*
 * Full-screen popup that shows a user's name, avatar, gender icon and a QR code that encodes that
 * user's id as JSON. The constructor inflates the layout, looks up the views, sets up the window,
 * and only then fills in data, because initData writes to the views that initView finds. Tapping
 * the outer root dismisses the popup, while taps on the inner container are consumed there.
 */
package com.lantano.chat.ui.widget.qrcode;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantano.chat.R;
import com.lantano.chat.entity.YZUser;
import com.lantano.chat.plugin.zxing.QRCodeUtils;
import com.lantano.chat.util.common.DensityUtil;
import com.lantano.chat.util.image.GlideUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UserQRPopWin extends PopupWindow {

    private Activity context;
    private View rootView;
    private View containerView;
    private TextView nameView;
    private ImageView personView;
    private ImageView genderView;
    private ImageView qrImageView;

    public UserQRPopWin(Activity context, YZUser user) {
        this.context = context;
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popwin_qr, null);
        initView(view);
        initPopupWindow(view);
        initData(user);
    }

    private void initData(YZUser user) {
        // A null user leaves the views as inflated, with no name, no avatar and no QR image.
        if (user == null) {
            return;
        }
        nameView.setText(user.getName());
        GlideUtil.loadCircleImage(context, personView, user.getAvatar(), R.drawable.icon_user_default_small);
        String sex = user.getSex();
        // An empty or null value hides the icon, the value 男 (male) picks the male icon, and any
        // other non-empty value picks the female icon.
        if (TextUtils.isEmpty(sex)) {
            genderView.setVisibility(View.GONE);
        } else if (sex.equals("男")) {
            genderView.setImageResource(R.drawable.icon_m);
        } else {
            genderView.setImageResource(R.drawable.icon_f);
        }

        String s = buildQRInfo(user.getUserId());
        // The QR bitmap's size is 244 dp converted to pixels for the current screen density.
        Bitmap bitmap = QRCodeUtils.encodeTextToQRCode(s, DensityUtil.dip2px(context, 244), null);
        qrImageView.setImageBitmap(bitmap);
    }

    /**
     * Builds a JSON object with the type, id and extend keys, where id is the numeric user id; a
     * JSONException from put is swallowed, and whatever keys were added are still returned.
     */
    private String buildQRInfo(long id){
        JSONObject j = new JSONObject();
        try {
            j.put("type", "yizu_user");
            j.put("id", id);
            j.put("extend", "附加信息");
        } catch (JSONException e) {
        }
        return j.toString();
    }

    private void initView(View view) {
        rootView = view.findViewById(R.id.root);
        containerView = view.findViewById(R.id.container);
        nameView = (TextView) view.findViewById(R.id.name);
        personView = (ImageView) view.findViewById(R.id.user_avatar);
        genderView = (ImageView) view.findViewById(R.id.gender);
        qrImageView = (ImageView) view.findViewById(R.id.qr_image);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // setOnClickListener makes the view clickable even with a null listener, so taps inside
        // the container are consumed and never reach the root's dismiss handler.
        containerView.setOnClickListener(null);
    }

    private void initPopupWindow(View view) {

        setContentView(view);
        // The match-parent size lets the popup cover the window, so the root's click area spans
        // the whole screen around the container.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // 0xffffff has an alpha of zero as an ARGB int, so this background draws fully
        // transparent.
        setBackgroundDrawable(new ColorDrawable(0xffffff));
    }


    /**
     * Sets the host activity window's alpha, from 0 for transparent to 1 for opaque, and adds
     * FLAG_DIM_BEHIND before writing the attributes back.
     */
    private void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        context.getWindow().setAttributes(lp);
    }


}
