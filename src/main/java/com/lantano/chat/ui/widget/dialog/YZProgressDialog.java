/*
 * Modal loading dialog that shows a layout with an optional message in its loadingmsg_tv view. The
 * short constructor fixes the style and layout, allows back-key cancel and blocks outside taps.
 * The long constructor takes the theme and layout from the caller and keeps the Dialog defaults.
 */
package com.lantano.chat.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lantano.chat.R;

public class YZProgressDialog extends Dialog
{
    private Context context;
    private String message;
    private int layoutId;

    public YZProgressDialog(Context context, String message)
    {
        super(context, R.style.common_progress_dialog);
        this.context = context;
        this.message = message;
        this.layoutId = R.layout.dialog_custom_progress;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public YZProgressDialog(Context context, int theme, int layoutId, String message)
    {
        super(context, theme);
        this.context = context;
        this.message = message;
        this.layoutId = layoutId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Layouts given to the long constructor need a loadingmsg_tv view. An empty or null
        // message keeps the layout's own text.
        TextView msgTV = (TextView) findViewById(R.id.loadingmsg_tv);
        if (!TextUtils.isEmpty(message))
        {
            msgTV.setText(message);
        }
    }

    public void showDialog()
    {
        // Dismissing first makes a repeated call close and reopen the dialog.
        if(isShowing())
        {
            dismiss();
        }
        show();
    }

    public void removeDialog()
    {
        if(isShowing())
        {
            dismiss();
        }
    }
}
