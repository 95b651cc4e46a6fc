package com.lantano.chat.ui.widget.tabbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantano.chat.entity.tabbar.TabParams;
import com.lantano.chat.util.common.DensityUtil;

/**
 * tabbar上的按钮
 */

class YZTabButton extends TextView {

    private Context context;

    private TabParams params;

    private int badgeNum;

    private boolean isShowSpot;

    /**
     * 1:normal  2:press
     */
    private int checkedStatus;

    /**
     * Each bitmap is decoded the first time its status is drawn and then kept. Icons set later
     * through setParams are not picked up once a bitmap exists.
     */
    private Bitmap iconNormalImg;
    private Bitmap iconPressImg;

    public YZTabButton(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public YZTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Weight 1 makes the buttons share the bar width equally inside a horizontal LinearLayout.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.TRANSPARENT);
        checkedStatus = 1;
        params = new TabParams();
    }

    public void setParams(TabParams params) {
        // A null argument falls back to default params, so the getters below never see null.
        if (params == null){
            params = new TabParams();
        }
        this.params = params;
        this.params.getIconWidth();
        this.params.getIconHeight();
        // A font size of 0 or less falls back to 10 sp.
        if (this.params.getFontSize() <= 0) {
            setTextSize(10);
        } else {
            setTextSize(this.params.getFontSize());
        }
        setText(this.params.getText());
        updateTextColor();
    }

    private void updateTextColor() {
        // A status other than 1 or 2 leaves the text color unchanged.
        if (1 == checkedStatus) {
            setTextColor(ContextCompat.getColor(context, params.getTextNormalColor()));
        } else if (2 == checkedStatus) {
            setTextColor(ContextCompat.getColor(context, params.getTextPressColor()));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The icon drawable is rebuilt on every draw from the current status, so it follows
        // setCheckedStatus once invalidate runs.
        drawImg();
    }

    /**
     * 绘制图片
     */
    private void drawImg() {
        Bitmap bitmap = getBitmap();
        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        // The icon size is given in dp and converted to pixels, and the bitmap is scaled into that
        // box.
        drawable.setBounds(0, 0, DensityUtil.dip2px(context, params.getIconWidth()),
                DensityUtil.dip2px(context, params.getIconHeight()));
        setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 绘制图标和角标
     */
    private void drawIcon() {
        Bitmap bitmap = getBitmap();
        if (bitmap == null) {
            return;
        }
        int w = DensityUtil.dip2px(context, params.getIconWidth());
        int h = DensityUtil.dip2px(context, params.getIconHeight());

        // The output is 1.5 times the icon width and 1.25 times its height, leaving room for the
        // badge at the top right. For example, a 24x24 px icon gives a 36x30 output with the icon
        // drawn at (6,6)-(30,30).
        int bitmapW = w * 3 / 2;
        int bitmapH = h * 5 / 4;

        Bitmap output = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        Canvas canvas = new Canvas(output);
        //设置抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        canvas.drawBitmap(bitmap, null, new Rect(w / 4, h * 1 / 4, w * 5 / 4, bitmapH), paint);
        if (badgeNum > 0) {
            drawIndexNum(canvas, paint);
        }
        Drawable drawable = new BitmapDrawable(getResources(), output);
        drawable.setBounds(0, 0, bitmapW, bitmapH);
        setCompoundDrawables(null, drawable, null, null);

    }

    /**
     * 绘制未读消息提示数字
     *
     * @param canvas
     * @param paint
     */
    private void drawIndexNum(Canvas canvas, Paint paint) {
        if (paint == null) {
            paint = new Paint();
        }
        int w = DensityUtil.dip2px(context, params.getIconWidth());
        int h = DensityUtil.dip2px(context, params.getIconHeight());
        // The badge spans from 3/4 to 3/2 of the icon width and covers the top 3/4 of its height.
        // For example, w = h = 24 gives (18,0)-(36,18). Radii of w and h round it fully.
        RectF rect = new RectF(w * 3 / 4, 0, w * 3 / 2, h * 3 / 4);
        paint.setColor(Color.parseColor("#FF3738"));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, w, h, paint);
        paint.setTextSize(h * 16 / 32);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        // Counts above 99 show "99+" with a higher baseline. For example, with h = 24 the baseline
        // is at 13 for numbers and at 9 for "99+".
        if (badgeNum <= 99) {
            canvas.drawText(String.valueOf(badgeNum), w * 36 / 32, h * 18 / 32, paint);
        } else {
            canvas.drawText("99+", w * 36 / 32, h * 13 / 32, paint);
        }
    }

    /**
     * Returns null for any status other than 1 or 2.
     */
    private Bitmap getBitmap() {
        if (1 == checkedStatus) {
            if (iconNormalImg == null) {
                iconNormalImg = BitmapFactory.decodeResource(context.getResources(), params.getIconNormal());
            }
            return iconNormalImg;
        } else if (2 == checkedStatus) {
            if (iconPressImg == null) {
                iconPressImg = BitmapFactory.decodeResource(context.getResources(), params.getIconPress());
            }
            return iconPressImg;
        }
        return null;
    }


    public void setCheckedStatus(int checkedStatus) {
        this.checkedStatus = checkedStatus;
        updateTextColor();
        invalidate();
    }

    public void setBadgeNum(int badgeNum) {
        this.badgeNum = badgeNum;
        invalidate();
    }

    public void setShowSpot(boolean showSpot) {
        isShowSpot = showSpot;
        invalidate();
    }

    public TabParams getParams() {
        return params;
    }

    public int getCheckedStatus() {
        return checkedStatus;
    }
}
