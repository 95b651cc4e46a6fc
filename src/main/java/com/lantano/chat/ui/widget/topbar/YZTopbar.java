/*
 * Builds a title bar from an inflated layout with three horizontal zones (left, middle and right)
 * that callers fill with text labels, icons or their own views. Each add method inflates a small
 * item layout, fills it and wires its click to an OnClickAction. It then hands the item to
 * setPlace, which appends it to the zone picked by a PLACE_ constant and shows that zone. Items
 * pile up in call order and are never removed here. setCustomFunc instead hides all three zones
 * and lets the caller build content inside the root layout.
 */
package com.lantano.chat.ui.widget.topbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantano.chat.R;

public class YZTopbar extends RelativeLayout {

    /**
     * Used by every inflater call; both constructors set it before init runs.
     */
    private Context    context;

    private RelativeLayout rootLayout;

    private LinearLayout   leftLayout;

    private LinearLayout   midLayout;

    private LinearLayout   rightLayout;

    /**
     * Zone selectors for the place argument; setPlace drops the view for any other value.
     */
    public static final int PLACE_RIGHT = 1;

    public static final int PLACE_LEFT = 2;

    public static final int PLACE_MID = 3;

    public YZTopbar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public YZTopbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Attaches the bar layout as children of this view, so the zone lookups below must come
        // after it.
        LayoutInflater.from(context).inflate(R.layout.view_topbar, this);

        rightLayout = (LinearLayout) findViewById(R.id.right_zone);
        midLayout = (LinearLayout) findViewById(R.id.mid_zone);
        leftLayout = (LinearLayout) findViewById(R.id.left_zone);

        rootLayout = (RelativeLayout) findViewById(R.id.topbar_root);
    }

    /**
     * Text item without an id; its click callback receives 0.
     */
    public void addTextFunc(int place, String str, int color, final OnClickAction action) {
        View textView = createTextView(place, false, 0, str, 0, color, action);
        setPlace(place, textView);
    }

    public void addTextFunc(int place, String str, int color) {
        View textView = createTextView(place, false, 0, str, 0, color, null);
        setPlace(place, textView);
    }

    /**
     * The item's root view takes the given id, and the click callback receives that id too.
     */
    public void addTextFunc(int id, int place, String str, int color, final OnClickAction action) {
        View textView = createTextView(place, true, id, str, 0, color, action);
        setPlace(place, textView);
    }

    public void addImageFunc(int id, int place, int resourceId, final OnClickAction action) {
        View imageView = createImageView(true, id, resourceId, 0, 0, action);
        setPlace(place, imageView);
    }

    public void addImageFunc(int place, int resourceId, final OnClickAction action) {
        View imageView = createImageView(false, 0, resourceId, 0, 0, action);
        setPlace(place, imageView);
    }

    /**
     * Sizes the icon to width by height in pixels only when both are positive.
     */
    public void addImageFunc(int place, int resourceId, int width, int height,
                             final OnClickAction action) {
        View imageView = createImageView(false, 0, resourceId, width, height, action);
        setPlace(place, imageView);
    }

    public void addCustomView(int place, View v) {
        setPlace(place, v);
    }

    private View createTextView(int place, final boolean hasId, final int id, String str,
                                int textSize, int color, final OnClickAction action) {
        View rootView;
        // The middle zone uses the bold item layout; the side zones use the plain one.
        if (PLACE_MID == place) {
            rootView = LayoutInflater.from(context)
                .inflate(R.layout.topbar_item_bold_text, null, false);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.topbar_item_text, null, false);
        }
        // When hasId is false, id is 0 and the view keeps its inflated id, but the callback still
        // reports 0.
        if (hasId) {
            rootView.setId(id);
        }
        TextView textView = (TextView) rootView.findViewById(R.id.text);
        textView.setText(str);
        // Every caller here passes 0, so the item layout's own text size is used.
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        textView.setTextColor(color);

        // The listener sits on the item root, so a tap anywhere on the item counts; a null action
        // makes clicks do nothing.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onAction(id);
                }
            }
        });

        return rootView;
    }

    private View createImageView(boolean hasId, final int id, int resourceId, final int width,
                                 final int height, final OnClickAction action) {
        View rootView = LayoutInflater.from(context)
            .inflate(R.layout.topbar_item_image, null, false);
        if (hasId) {
            rootView.setId(id);
        }
        ImageView imageView = (ImageView) rootView.findViewById(R.id.icon);
        imageView.setImageResource(resourceId);

        // Edits the icon's params in place; the item is not yet attached, so the size applies at
        // its first layout. For example, 48 and 48 gives a 48 by 48 px icon, while 48 and 0 keeps
        // the layout's size.
        if (width > 0 && height > 0) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = height;
            params.width = width;
        }

        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action != null) {
                    action.onAction(id);
                }
            }
        });

        return rootView;
    }

    /**
     * Appends, so repeated calls on one zone line items up in call order.
     */
    private void setPlace(int place, View view) {
        switch (place) {
            case PLACE_RIGHT:
                rightLayout.setVisibility(VISIBLE);
                rightLayout.addView(view);
                break;
            case PLACE_LEFT:
                leftLayout.setVisibility(VISIBLE);
                leftLayout.addView(view);
                break;
            case PLACE_MID:
                midLayout.setVisibility(VISIBLE);
                midLayout.addView(view);
                break;
            default:
                break;
        }
    }

    /**
     * A null func does nothing. The zones are hidden but keep their children, and a later add call
     * shows its zone again.
     */
    public void setCustomFunc(CustomFunc func) {
        if (func != null) {
            leftLayout.setVisibility(GONE);
            midLayout.setVisibility(GONE);
            rightLayout.setVisibility(GONE);

            // The returned view is discarded, so the implementation must add its own view to the
            // parent it receives.
            func.getView(rootLayout);
        }
    }

    /**
     * Gets the id passed to an add method, or 0 if none was given, so one listener can serve
     * several items.
     */
    public interface OnClickAction {
        void onAction(int id);
    }

    public interface CustomFunc {
        View getView(ViewGroup parent);
    }

}
