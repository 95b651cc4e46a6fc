/*
 * An ImageView whose zoom and pan are handled by a PhotoViewAttacher created in the constructor.
 * Each of the three image setters, and every real change of the view's frame, calls
 * attacher.update(). That call refits the picture to the view and discards any zoom or pan.
 */
package com.lantano.chat.ui.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放查看的图片控件，手势由 {@link PhotoViewAttacher} 处理。
 */
public class PhotoView extends ImageView {

    private PhotoViewAttacher attacher;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attacher installs itself as this view's touch listener and switches the scale type
        // to MATRIX.
        attacher = new PhotoViewAttacher(this);
    }

    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        // The listener is stored only in the attacher, which calls it on a confirmed single tap.
        attacher.setOnPhotoTapListener(listener);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        // Touches go to the attacher, which detects long presses itself; the view keeps the
        // listener too, so performLongClick() still reaches it.
        super.setOnLongClickListener(l);
        attacher.setOnLongClickListener(l);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Called from the super constructor before the attacher exists.
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        if (attacher != null) {
            attacher.update();
        }
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // The picture is refitted only when the position or size actually changed, so layout
        // passes with the same frame keep the user's zoom.
        if (changed && attacher != null) {
            attacher.update();
        }
        return changed;
    }
}
