/*
 * Maps bracketed face names such as "[赞]" to ids and turns them into spans. A singleton built on
 * first use holds the name-to-id map in insertion order, and that order also sets the picker
 * order. Static helpers find the drawable named prefix plus id and build a sized ImageSpan, an
 * animated span, or spans over every known token in a message. Further helpers insert text at the
 * EditText selection and send a backspace key.
 */
package com.lantano.chat.ui.widget.emoji.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lantano.sns.im.log.YYIMLogger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji工具类
 */
public class EmojiUtil {
    /**
     * Matches the shortest "[...]" run of non-whitespace characters, so "[赞][OK]" yields two
     * matches rather than one.
     */
    private static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
    public static final String STATIC_FACE_PREFIX = "smile_";
    /**
     * Both prefixes hold the same value, so static and animated lookups resolve to the same
     * drawable name.
     */
    public static final String DYNAMIC_FACE_PREFIX = "smile_";

    private static EmojiUtil instance;

    private Map<String, String> mEmojiMap;

    private EmojiUtil() {
        initEmojiMap();
    }

    public static EmojiUtil getInstance() {
        // Created on the first call and shared after that; the map is built once, in the
        // constructor.
        if (instance == null) {
            instance = new EmojiUtil();
        }
        return instance;
    }

    private void initEmojiMap() {
        // LinkedHashMap keeps insertion order, which EmojiAdapter relies on to lay out the picker
        // grid and compute page indices.
        mEmojiMap = new LinkedHashMap<String, String>();
        mEmojiMap.put("[龇牙]", "1f60a");
        mEmojiMap.put("[哈哈]", "1f60b");
        mEmojiMap.put("[色]", "1f60c");
        mEmojiMap.put("[可怜]", "1f60d");
        mEmojiMap.put("[晕]", "1f60e");
        mEmojiMap.put("[汗]", "1f60f");
        mEmojiMap.put("[害羞]", "1f61a");
        mEmojiMap.put("[调皮]", "1f61b");
        mEmojiMap.put("[疑问]", "1f61c");
        mEmojiMap.put("[闭嘴]", "1f61d");
        mEmojiMap.put("[得意]", "1f61f");
        mEmojiMap.put("[流泪]", "1f62a");
        mEmojiMap.put("[愉快]", "1f62b");
        mEmojiMap.put("[难过]", "1f62c");
        mEmojiMap.put("[困]", "1f62d");
        mEmojiMap.put("[生病]", "1f62e");
        mEmojiMap.put("[笑cry]", "1f62f");
        mEmojiMap.put("[尴尬]", "1f600");
        mEmojiMap.put("[偷笑]", "1f601");
        mEmojiMap.put("[奋斗]", "1f602");
        mEmojiMap.put("[赞]", "1f603");
        mEmojiMap.put("[握手]", "1f604");
        mEmojiMap.put("[OK]", "1f605");
        mEmojiMap.put("[yeak]", "1f606");
        mEmojiMap.put("[鼓掌]", "1f607");
        mEmojiMap.put("[拳头]", "1f608");
        mEmojiMap.put("[肌肉]", "1f609");
        mEmojiMap.put("[握拳]", "1f610");
        mEmojiMap.put("[拜托]", "1f611");
        mEmojiMap.put("[祈祷]", "1f612");
        mEmojiMap.put("[踩]", "1f613");
        mEmojiMap.put("[亲亲]", "1f614");
        mEmojiMap.put("[嘘]", "1f615");
        mEmojiMap.put("[大哭]", "1f616");
        mEmojiMap.put("[发呆]", "1f617");
        mEmojiMap.put("[困Zzz]", "1f618");
        mEmojiMap.put("[思考]", "1f619");
        mEmojiMap.put("[白眼]", "1f620");
        mEmojiMap.put("[傲慢]", "1f621");
        mEmojiMap.put("[酷]", "1f622");
        mEmojiMap.put("[囧]", "1f623");
        mEmojiMap.put("[鄙视]", "1f624");
        mEmojiMap.put("[饥饿]", "1f625");
        mEmojiMap.put("[吓]", "1f626");
        mEmojiMap.put("[抠鼻]", "1f627");
        mEmojiMap.put("[惊讶]", "1f628");
        mEmojiMap.put("[发怒]", "1f629");
        mEmojiMap.put("[惊恐]", "1f630");
        mEmojiMap.put("[吐]", "1f631");
        mEmojiMap.put("[拜拜]", "1f632");
        mEmojiMap.put("[给力]", "1f633");
        mEmojiMap.put("[咖啡]", "1f634");
        mEmojiMap.put("[下雨]", "1f635");
        mEmojiMap.put("[下雪]", "1f637");
        mEmojiMap.put("[足球]", "1f638");
        mEmojiMap.put("[篮球]", "1f639");
        mEmojiMap.put("[飞机]", "1f640");
        mEmojiMap.put("[邮件]", "1f641");
        mEmojiMap.put("[雨伞]", "1f642");
        mEmojiMap.put("[奖杯]", "1f643");
        mEmojiMap.put("[怪物]", "1f644");
        mEmojiMap.put("[药]", "1f645");
        mEmojiMap.put("[炸弹]", "1f646");
    }

    /**
     * 获取所有表情名称和编号列表
     */
    public Map<String, String> getFaceMap() {
        return mEmojiMap;
    }

    /**
     * 通过表情名称获取表情编号，找不到时返回空字符串
     */
    public String getFaceId(String key) {
        // Unlike getFaceMap().get, which gives null for an unknown name, this returns an empty
        // string.
        if (mEmojiMap.containsKey(key)) {
            return mEmojiMap.get(key);
        }
        return "";
    }

    public static Bitmap resizeBitmap(Bitmap bitmap, float scaleSize) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleSize, scaleSize);
        // Scales both axes by the same factor with filtering, so a 100x80 bitmap at 0.5 becomes
        // 50x40.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    public static Bitmap addBitmapPadding(Bitmap emotion, int iPadding) {
        Bitmap bitmap = null;
        // Returns null, not the input, when the bitmap is null or the padding is 0.
        if (emotion != null && iPadding != 0) {
            int iWidth = emotion.getWidth();
            int iHeight = emotion.getHeight();
            // A 40x40 image with padding 5 becomes a 50x50 transparent bitmap with the image drawn
            // at (5,5).
            bitmap = Bitmap.createBitmap(iWidth + iPadding * 2, iHeight + iPadding * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawARGB(0, 0, 0, 0);
            canvas.drawBitmap(emotion, iPadding, iPadding, null);
            canvas.save();
            canvas.restore();
        }
        return bitmap;
    }

    /**
     * 获取静态表情
     */
    public static ImageSpan getImageSpan(Context context, String key, float size) {
        String value = EmojiUtil.getInstance().getFaceId(key);
        int resId = context.getResources().getIdentifier(EmojiUtil.STATIC_FACE_PREFIX + value, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name, so an unknown face gives a null
        // span.
        if (resId > 0) {
            try {
                // The span is 10 px larger than the requested size: 20.4 rounds to 20, which gives
                // 30 and bounds (6,0,36,30).
                int intSize = Math.round(size) + 10;
                Drawable defaultDrawable = context.getResources().getDrawable(resId);
                defaultDrawable.setBounds(6, 0, intSize + 6, intSize);
                ImageSpan imageSpan = new ImageSpan(defaultDrawable, ImageSpan.ALIGN_BOTTOM);
                return imageSpan;
            } catch (Exception e) {
                YYIMLogger.d(e);
            }
        }
        return null;
    }

    /**
     * 获取动态表情
     */
    public static DynamicDrawableSpan getDynamicImageSpan(final View v, String key, float size) {
        String value = EmojiUtil.getInstance().getFaceId(key);
        int resId = v.getContext().getResources().getIdentifier(EmojiUtil.DYNAMIC_FACE_PREFIX + value, "drawable", v.getContext().getPackageName());
        if (resId > 0) {
            try {
                int intSize = Math.round(size) + 10;
                // The GIF is read from the raw resource stream at intSize. postInvalidate can be
                // called off the UI thread, and the view redraws on each frame advance that
                // AnimatedImageSpan schedules.
                Drawable defaultDrawable = new AnimatedGifDrawable(v.getContext().getResources(), intSize, v.getContext().getResources().openRawResource(resId), new AnimatedGifDrawable.UpdateListener() {
                    @Override
                    public void update() {
                        v.postInvalidate();
                    }
                });
                // AnimatedImageSpan casts its drawable to AnimatedGifDrawable, so only that type
                // may be passed in.
                DynamicDrawableSpan imageSpan = new AnimatedImageSpan(defaultDrawable);
                return imageSpan;
            } catch (Exception e) {
                // Decoding and resource errors are logged, and the method falls through to a null
                // return.
                YYIMLogger.d(e);
            }
        }
        return null;
    }

    /**
     * 显示聊天内容表情（主要匹配消息内容中的表情关键字）
     */
    public static CharSequence convertNormalStringToSpannableString(Context context, String str) {
        // 整条内容以[开头、以]结尾时在末尾补一个空格
        if (str.startsWith("[") && str.endsWith("]")) {
            str = str + " ";
        }
        SpannableString spannableString = SpannableString.valueOf(str);
        Matcher matcher = EMOTION_URL.matcher(spannableString);
        while (matcher.find()) {
            String value = matcher.group(0);
            int start = matcher.start();
            int end = matcher.end();
            // Only tokens of at most 7 characters, brackets included, are looked up. "[笑cry]"
            // spans 6 and passes, while longer bracketed text stays as plain text.
            if (end - start < 8) {
                // Bracketed text that is not a known face name is skipped and stays as typed.
                String temp = EmojiUtil.getInstance().getFaceMap().get(value);
                if (temp == null) {
                    continue;
                }
                int resId = context.getResources().getIdentifier(EmojiUtil.STATIC_FACE_PREFIX + temp, "drawable", context.getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                // A token whose drawable cannot be decoded stays as text, and the rest of the
                // message is still converted.
                if (bitmap != null) {
                    ImageSpan span = new ImageSpan(context, bitmap, ImageSpan.ALIGN_BOTTOM);
                    spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableString;
    }

    /**
     * 显示表情（主要用来渲染输入框中的内容）
     */
    public static void input(EditText et, String source) {
        if (et == null || source == null) {
            return;
        }
        Log.v("test_log", "输入：" + source);
        int start = et.getSelectionStart();
        int end = et.getSelectionEnd();
        // A negative selection start is treated as no cursor, so the text goes to the end.
        if (start < 0) { // 不存在焦点
            et.append(source);
        } else {
            Editable editable = et.getText();
            // The selection start may come after its end when text was selected backwards, so min
            // and max give the range to replace.
            editable.replace(Math.min(start, end), Math.max(start, end), source, 0, source.length());
        }
    }

    /**
     * 退格键
     */
    public static void backspace(EditText et) {
        // Sends only a key-down DEL event, flagged as coming from the soft keyboard, so the
        // EditText handles it like that key being pressed.
        KeyEvent event = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
        et.dispatchKeyEvent(event);
    }
}
