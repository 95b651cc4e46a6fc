/*
 * Lets the user switch sound and vibration for new-message alerts on or off, using each button's
 * selected state as its on/off flag. initView wires both buttons and then calls initStatus to load
 * the stored values from YZIMSettings. Each click flips a button and writes the new value straight
 * back, so the view and the stored setting stay in step without a separate save step.
 */
package com.lantano.chat.ui.activity.setting;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lantano.chat.R;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.chat.ui.widget.topbar.YZTopbar;
import com.lantano.sns.im.config.YZIMSettings;

public class RemindSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The selected state of this view mirrors the stored ring-mode flag, and vibrateBtn does the
     * same for vibration.
     */
    private View soundBtn;
    private View vibrateBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_remind_setting;
    }

    @Override
    protected void initView() {
        YZTopbar topbar = (YZTopbar) findViewById(R.id.remind_topbar);
        topbar.addTextFunc(3,
                "新消息提醒", ContextCompat.getColor(this, R.color.text_dark_color_a));
        topbar.addImageFunc(2,
                R.drawable.left_arrow, new YZTopbar.OnClickAction() {
                    @Override
                    public void onAction(int action) {
                        finish();
                    }
                });

        soundBtn = findViewById(R.id.sound_btn);
        soundBtn.setOnClickListener(this);
        vibrateBtn = findViewById(R.id.vibrate_btn);
        vibrateBtn.setOnClickListener(this);

        // Must run after both fields are assigned, because initStatus dereferences them.
        initStatus();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sound_btn:
                // The state is flipped first and then read back for storing, so a button that was
                // unselected becomes selected and true is saved.
                soundBtn.setSelected(!soundBtn.isSelected());
                YZIMSettings.getInstance().setNewmsgRingmode(soundBtn.isSelected());
                break;
            case R.id.vibrate_btn:
                vibrateBtn.setSelected(!vibrateBtn.isSelected());
                YZIMSettings.getInstance().setNewmsgVibration(vibrateBtn.isSelected());
                break;
        }
    }

    private void initStatus() {
        soundBtn.setSelected(YZIMSettings.getInstance().isNewmsgRingmode());
        vibrateBtn.setSelected(YZIMSettings.getInstance().isNewmsgVibration());
    }
}
