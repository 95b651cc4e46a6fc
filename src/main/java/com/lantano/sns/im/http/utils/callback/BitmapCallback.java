/*
 * Decodes a successful response body into a Bitmap, or fails the request.
 */
package com.lantano.sns.im.http.utils.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lantano.sns.im.http.Response;

import java.io.IOException;

/**
 * 响应体解码为图片，无法解码时按失败处理
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseNetworkResponse(Response response) throws IOException {
        // Decodes the whole stream at full size; decodeStream gives null for data that is not an
        // image, and that null becomes an IOException so the callback gets onError, not
        // onSuccess(null).
        Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        if (bitmap == null) {
            throw new IOException("response is not an image");
        }
        return bitmap;
    }
}
