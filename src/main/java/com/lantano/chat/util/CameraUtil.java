/*
 * Static helpers for the legacy android.hardware.Camera API and for launching capture screens.
 * Size pickers sort the supported sizes by pixel area with SizeComparator and then match or
 * approximate a target. Touch-focus, pinch-distance and zoom helpers turn gestures into
 * Camera.Parameters changes. The openCamera, openAlbum, openMicVideo and openCameraEdit helpers
 * build intents and start them for a result, so the caller handles the outcome in onActivityResult
 * with the same request code.
 */
package com.lantano.chat.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.lantano.chat.ui.activity.album.AlbumPhotoActivity;
import com.lantano.chat.ui.activity.album.CameraEditActivity;
import com.lantano.chat.ui.activity.camera.CameraRecordActivity;
import com.lantano.sns.im.util.common.YMStorageUtil;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public class CameraUtil {
    /**
     * Side length of the focus rectangle, in the camera's -1000..1000 focus coordinate space.
     */
    private static final int FOCUS_AREA_SIZE = 500;

    /**
     * @param width  设定宽度
     * @param height 设定高度
     */
    public static Camera.Size getSupportedPictureSize(Camera.Parameters params, int width, int height) {
        // Looks for an exact width and height match after sorting by area; if none matches, it
        // falls back to the middle entry of the sorted list. For example, with 7 sizes and no
        // match, it picks index 3, which is the median by area. It returns null when the list is
        // null or empty.
        boolean got = false;
        Camera.Size size = null;
        List<Camera.Size> pictureSizes = params.getSupportedPictureSizes();
        if (pictureSizes != null && pictureSizes.size() > 0) {
            Collections.sort(pictureSizes, new SizeComparator());
            for (int i = 0; i < pictureSizes.size(); i++) {
                Camera.Size _size = pictureSizes.get(i);
                if (_size != null && _size.width == width && _size.height == height) {
                    got = true;
                    size = _size;
                    break;
                }
            }
            if (!got) {
                // For any non-empty list, size/2 is always below size, so the middle index is
                // always a valid index.
                int tempIndex = pictureSizes.size() / 2;
                int i = tempIndex >= pictureSizes.size() ? pictureSizes.size() - 1 : tempIndex;
                size = pictureSizes.get(i);
            }
        }
        return size;
    }

    /**
     * 相机最大尺寸
     * Finds the optimal camera preview size for the current configuration. If there is no good choice
     * returns an approximation.
     */
    public static Camera.Size getMaxSupportedPreviewSize(int rotation, int screenWidth, int screenHeight,
                                                         Camera.Parameters cameraParameters) {
        // Compares aspect ratios as width over height. Camera sizes are landscape, so in portrait
        // the screen ratio is flipped: 1080x1920 at rotation 90 becomes 1920/1080, about 1.78.
        double currentRatio = (double) screenWidth / screenHeight;
        //如果是竖屏就需要屏幕高宽转换再比较
        if (rotation == 90 || rotation == 270) {
            currentRatio = (double) screenHeight / screenWidth;
        }
        List<Camera.Size> sizes = cameraParameters.getSupportedPreviewSizes();
        Camera.Size bestSize = null;
        //与屏幕比例的最小差值
        double differenceRatio = Double.MAX_VALUE;
        //按面积降序排列
        Collections.sort(sizes, Collections.reverseOrder(new SizeComparator()));
        // Sizes run from largest area to smallest, and a size replaces the best one only on a
        // strictly smaller difference. On equal ratios the largest size therefore wins: 1920x1080
        // beats 1280x720 since both are about 1.78. An empty list returns null.
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            double differ = ratio - currentRatio;
            if (Math.abs(differ) < differenceRatio) {
                differenceRatio = Math.abs(differ);
                bestSize = size;
            }
            if (differenceRatio < 0) {
                break;
            }
        }
        return bestSize;
    }

    /**
     * 录制视频尺寸
     */
    public static Camera.Size getVideoSize(Camera.Parameters parameters, int width, int height) {
        // Picks from the supported preview sizes, not a separate video list. The matching and
        // fallback work the same way as getSupportedPictureSize: an exact match after sorting by
        // area, or else the middle entry.
        boolean got = false;
        Camera.Size size = null;
        List<Camera.Size> videoSizes = parameters.getSupportedPreviewSizes();
        if (videoSizes != null && videoSizes.size() > 0) {
            Collections.sort(videoSizes, new SizeComparator());
            for (int i = 0; i < videoSizes.size(); i++) {
                Camera.Size _size = videoSizes.get(i);
                if (_size != null && _size.width == width && _size.height == height) {
                    got = true;
                    size = _size;
                    break;
                }
            }
            if (!got) {
                int tempIndex = videoSizes.size() / 2;
                int i = tempIndex >= videoSizes.size() ? videoSizes.size() - 1 : tempIndex;
                size = videoSizes.get(i);
            }
        }
        return size;
    }

    //获取视频帧率，优先15，否则取最小值，不支持时返回-1
    public static int getSupportVideoRate(Camera.Parameters parameters) {
        // The rates are sorted ascending so that index 0 is the minimum. For example, [10, 15, 30]
        // gives 15 and [24, 30] gives 24.
        List<Integer> videoRates = parameters.getSupportedPreviewFrameRates();
        int supportRate = -1;
        if (videoRates != null && videoRates.size() > 0) {
            Collections.sort(videoRates);
            boolean got = false;
            int rate = 15;
            for (int i = 0; i < videoRates.size(); i++) {
                int _rate = videoRates.get(i);
                if (_rate == rate) {
                    got = true;
                }
            }
            if (!got) {
                supportRate = videoRates.get(0);
            } else {
                supportRate = rate;
            }
        }
        return supportRate;
    }

    /**
     * Orders sizes by pixel count only, so sizes with equal area but different shapes compare
     * equal. Collections.sort is stable, so such sizes keep their original relative order.
     */
    private static class SizeComparator implements Comparator<Camera.Size> {
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            int left = lhs.width * lhs.height;
            int right = rhs.width * rhs.height;
            if (left < right) {
                return -1;
            } else if (left > right) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * 获取指定触摸区域
     */
    public static Rect calculateFocusArea(SurfaceView surfaceView, float rawX, float rawY) {
        int surfaceWidth = surfaceView.getWidth();
        int surfaceHeight = surfaceView.getHeight();
        // Maps the touch point to -1000..1000 by scaling against the view size. On a
        // 1000-pixel-wide view, x=600 gives 200, which clamp turns into a left edge of -50, so the
        // rectangle spans -50 to 450.
        float surfaceX = rawX / surfaceWidth * 2000 - 1000;
        float surfaceY = rawY / surfaceHeight * 2000 - 1000;
        int centerX = clamp(Float.valueOf(surfaceX).intValue(), FOCUS_AREA_SIZE);
        int centerY = clamp(Float.valueOf(surfaceY).intValue(), FOCUS_AREA_SIZE);
        Rect rect = new Rect(centerX, centerY, centerX + FOCUS_AREA_SIZE, centerY
                + FOCUS_AREA_SIZE);
        return rect;
    }

    /**
     * In range, the center is moved back by half the area so it becomes a left or top edge, e.g.
     * 100 gives -150. Out of range, the result is fixed at 500 or -750 for an area of 500.
     */
    private static int clamp(int x, int areaSize) {
        int result = x;
        if (Math.abs(result) + areaSize / 2 > 1000) {
            if (result > 0) {
                result = 1000 - areaSize;
            } else {
                result = -1000 + areaSize / 2;
            }
        } else {
            result = result - areaSize / 2;
        }
        return result;
    }

    //处理摄像头的焦距
    public static void handleZoom(boolean isZoomIn, Camera camera) {
        // Moves zoom by one step per call. At 0 or at maxZoom it returns early, so parameters are
        // not rewritten when nothing changed.
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            final int maxZoom = params.getMaxZoom();
            int zoom = params.getZoom();
            if (isZoomIn && zoom < maxZoom) {
                zoom++;
            } else if (!isZoomIn && zoom > 0) {
                zoom--;
            } else {
                return;
            }
            params.setZoom(zoom);
            camera.setParameters(params);
        } else {
            Log.i("handleZoom", "zoom not supported");
        }
    }

    /**
     * Needs at least two pointers, since it reads pointer index 1. It returns the straight-line
     * distance between the first two pointers.
     */
    public static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 照片方向适配问题
     * 设置调整照片旋转
     */
    public static void setRotationParameter(Activity activity, int cameraId, Camera.Parameters parameters) {
        // Fills info with this camera's sensor mount orientation. That angle is added to the
        // display angle to get the JPEG rotation; for example, a sensor at 90 with display
        // rotation 1 gives (90+90)%360 = 180.
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // 屏幕旋转的 Surface.ROTATION_* 值
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // 旋转索引 0..3 乘以 90 得到角度
        int degrees = rotation * 90;
        // Only the rotation stored with the captured picture changes; the caller still has to
        // apply these parameters to the camera.
        parameters.setRotation((info.orientation + degrees) % 360);
    }

    /**
     * 打开摄像头
     *
     * @return 拍照图片保存路径
     */
    public static String openCamera(final Activity activity, int requestCode, String key) {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        // A random UUID file name stops successive captures under the same key from overwriting
        // each other.
        File file = new File(YMStorageUtil.getImagePath(key), UUID.randomUUID().toString() + ".jpg");
        String filePath = file.getAbsolutePath();
        //7.0+
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, (activity.getPackageName() + ".provider"), file);
            // The grant flags let the external camera app write the image through the content URI.
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        // With EXTRA_OUTPUT set, the camera writes the full image to this URI. The returned path
        // is how the caller finds the photo once the result arrives.
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        getImageByCamera.putExtra("orientation", 0);

        activity.startActivityForResult(getImageByCamera, requestCode);
        return filePath;
    }

    /**
     * Same as the Activity version, except that the fragment starts the intent, so the result goes
     * to the fragment's onActivityResult. The activity is still needed as the Context for
     * FileProvider.
     */
    public static String openCamera(final Activity activity, final Fragment fragment, int requestCode, String key) {
        Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(YMStorageUtil.getImagePath(key), UUID.randomUUID().toString() + ".jpg");
        String filePath = file.getAbsolutePath();
        //7.0+
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(activity, (activity.getPackageName() + ".provider"), file);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getImageByCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        getImageByCamera.putExtra("orientation", 0);
        fragment.startActivityForResult(getImageByCamera, requestCode);
        return filePath;
    }

    /**
     * 打开多个图片选择器
     *
     * @param maxSelectCount     最多选取的图片数量
     * @param resultActivityCode 回调码
     */
    public static void openAlbum(Activity activity, int maxSelectCount, int resultActivityCode) {
        Intent intent = new Intent(activity, AlbumPhotoActivity.class);
        // The extra key strings form the contract with AlbumPhotoActivity. This overload passes a
        // count limit, while the single-pick overload passes a type flag instead.
        intent.putExtra("EXTRA_SELECT_COUNT", maxSelectCount);
        activity.startActivityForResult(intent, resultActivityCode);
    }


    /**
     * 打开单个图片选择器
     *
     * @param resultActivityCode 回调码
     */
    public static void openAlbum(Activity activity, int resultActivityCode) {
        Intent intent = new Intent(activity, AlbumPhotoActivity.class);
        intent.putExtra("EXTRA_TYPE", "TYPE_SINGLE");
        activity.startActivityForResult(intent, resultActivityCode);
    }

    /**
     * 打开小视频录制
     */
    public static void openMicVideo(Activity activity, int resultActivityCode) {
        Intent intent = new Intent(activity, CameraRecordActivity.class);
        activity.startActivityForResult(intent, resultActivityCode);
    }

    /**
     * 打开拍照图片编辑
     *
     * @param filePath           拍照图片路径
     * @param resultActivityCode 回调码
     */
    public static void openCameraEdit(Activity activity, String filePath, int resultActivityCode) {
        Intent intent = new Intent(activity, CameraEditActivity.class);
        // Passes the photo as a file path string, such as the one openCamera returned, not as a
        // URI.
        intent.putExtra("EXTRA_FILE_PATH", filePath);
        activity.startActivityForResult(intent, resultActivityCode);
    }
}
