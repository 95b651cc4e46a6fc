/*
 * Checks a new password and its confirmation when the finish button is tapped, and shows a short
 * toast for the first check that fails.
 */
package com.lantano.chat.ui.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantano.chat.R;
import com.lantano.chat.ui.activity.MainActivity;
import com.lantano.chat.ui.base.BaseActivity;
import com.lantano.sns.im.util.common.ToastUtil;

public class SetupPwdActivity extends BaseActivity {

    private EditText resetEdit;
    private EditText confirmEdit;
    private Button finishBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setup_pwd;
    }

    @Override
    protected void initView() {
        resetEdit = (EditText) findViewById(R.id.reset_passwd);
        confirmEdit = (EditText) findViewById(R.id.confirm_passwd);
        finishBtn = (Button) findViewById(R.id.finish);

        finishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkPasswd shows its own toast on failure, so the handler just returns on a
                // false result.
                if(!checkPasswd()){
                    return;
                }
            }
        });
    }

    /**
     * Checks in order that the new password is non-empty, that the confirmation is non-empty, and
     * that the two match exactly. For example, "abc" and "abc " fail the last check because no
     * trimming is done.
     */
    private boolean checkPasswd() {
        String resetPwd = resetEdit.getText().toString();
        String confirmPwd = confirmEdit.getText().toString();
        if(TextUtils.isEmpty(resetPwd)){
            ToastUtil.showShort(this,"请设置新密码");
            return false;
        }
        if(TextUtils.isEmpty(confirmPwd)){
            ToastUtil.showShort(this,"请确认新密码");
            return false;
        }
        if(!resetPwd.equals(confirmPwd)){
            ToastUtil.showShort(this,"两次密码输入不一致，请重新输入");
            return false;
        }
        return true;
    }

    /**
     * Opens the main screen and finishes this one, so back does not return here.
     */
    private void startToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
