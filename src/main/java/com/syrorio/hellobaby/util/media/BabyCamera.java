/*
 * Shows a live camera preview on a SurfaceView and saves captured JPEGs as photo items. The
 * surface callbacks open and release the camera. initCamera applies picture, flash and focus
 * settings and restarts the preview, and it runs again after every capture and camera switch. A
 * tap or takePicture starts autofocus, guarded by the shared focusing flag. An AutoFocusFinish
 * runnable posted to handler then hides the focus icon and, for takePicture, captures.
 * JPEGPictureCallback rotates and stores the image, adds a PhotoItem to photoList and reports the
 * new count to the registered Observer.
 */
package com.syrorio.hellobaby.util.media;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.syrorio.hellobaby.R;
import com.syrorio.hellobaby.db.PhotoItem;
import com.syrorio.hellobaby.mgr.PhotoItemManager;
import com.syrorio.hellobaby.util.StoreUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Observer;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class BabyCamera extends SurfaceView implements SurfaceHolder.Callback {

    private SurfaceHolder holder;
    private Camera camera;
    private Camera.PictureCallback jpegCallback;
    private Camera.PictureCallback rowCallback;
    private Camera.ShutterCallback shutterCallback;
    private Camera.Parameters parameters;
    private Observer photoCountNotifier;
    private Handler handler;

    private ImageView focusIcon;
    /**
     * True from the start of an autofocus until AutoFocusFinish or initCamera clears it; while it
     * is true, taps and takePicture start nothing new.
     */
    private boolean focusing = false;
    private List<PhotoItem> photoList;
    /**
     * True while the camera with id 1 is open and false for id 0; turnCamera reads it to pick the
     * other camera.
     */
    private boolean faceCamera = false;

    public BabyCamera(Context context, ImageView focus) {
        super(context);
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        focusIcon = focus;

        jpegCallback = new JPEGPictureCallback();

        // Captures are added to this list, and getPhotoList returns it as is.
        photoList = PhotoItemManager.getInstance().getCameraPhotoItems();

    }

    public void setPhotoCountListener(Observer photoCountListener) {
        this.photoCountNotifier = photoCountListener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Opens the first back-facing camera; the preview must be bound to this holder before
            // initCamera calls startPreview.
            camera = Camera.open();
            camera.setPreviewDisplay(holder);
            // The Handler is bound to the thread running surfaceCreated, so AutoFocusFinish
            // runnables posted to it run there and may change focusIcon.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                }
            };
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            && !focusing) {
                        focusIcon.setImageResource(R.drawable.ywz_icon_focus);
                        focusIcon.setVisibility(View.VISIBLE);
                        focusing = true;
                        autoFocus();
                    }
                    // Returning false leaves the touch unconsumed, so other handling of the event
                    // still runs.
                    return false;
                }
            });
            initCamera();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void initCamera() {
        focusing = false;
        focusIcon.setVisibility(View.INVISIBLE);
        // Each setting is applied only when it is listed as supported, since setParameters rejects
        // unsupported values with an exception.
        parameters = camera.getParameters();
        List<Integer> formats = parameters.getSupportedPictureFormats();
        if (listContains(formats, ImageFormat.JPEG)) {
            parameters.setPictureFormat(ImageFormat.JPEG);
        }

        List<String> flashModes = parameters.getSupportedFlashModes();
        if (listContains(flashModes, Camera.Parameters.FLASH_MODE_OFF)) {
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (listContains(focusModes, Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        setDispaly(parameters, camera);

        camera.setParameters(parameters);
        // takePicture stops the preview, so this method is called again afterwards to restart it.
        camera.startPreview();
    }

    /**
     * Both overloads return false for a null list, which the camera returns when a setting is not
     * supported at all.
     */
    private boolean listContains(List<Integer> modes, Integer mode) {
        if (modes != null) {
            for (Integer e : modes) {
                if ((e != null) && (e.equals(mode))) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean listContains(List<String> modes, String mode) {
        if (modes != null) {
            for (String e : modes) {
                if ((e != null) && (e.equals(mode))) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setDispaly(Camera.Parameters parameters, Camera camera) {
        // Build.VERSION.SDK is the API level as a string; from level 8 the preview itself is
        // turned 90 degrees, and below it only the rotation recorded for the picture is set.
        if (Integer.parseInt(Build.VERSION.SDK) >= 8) {
            setDisplayOrientation(camera, 90);
        } else {
            parameters.setRotation(90);
        }

    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setDisplayOrientation(Camera camera, int angle) {
        Class cameraClass = camera.getClass();

        try {
            // The method is looked up by reflection so the class still loads where
            // setDisplayOrientation is missing; any failure is logged and the preview keeps its
            // orientation.
            Method setOrientation = cameraClass.getMethod(
                    "setDisplayOrientation", new Class[]{int.class});
            if (setOrientation != null)
                setOrientation.invoke(camera, new Object[]{angle});
        } catch (Exception e1) {
            Log.e("Came_e", "图像出错");
        }
    }

    public List<PhotoItem> getPhotoList() {
        return photoList;
    }

    public void turnCamera() {
        int num = getNumberOfCameras();
        // With a single camera nothing changes. The open camera is released first because another
        // cannot be opened while it is held, and initCamera then reapplies the per-camera settings
        // and restarts the preview.
        if (num > 1) {
            try {
                if (faceCamera == true) {
                    if (camera != null)
                        camera.release(); // 释放资源
                    camera = Camera.open(0); // 更改摄像头
                    camera.setPreviewDisplay(holder); // holder是SurfaceHolder类型的
                    faceCamera = false;
                } else {
                    if (camera != null)
                        camera.release(); // 释放资源
                    camera = Camera.open(1); // 更改摄像头
                    camera.setPreviewDisplay(holder); // holder是SurfaceHolder类型的
                    faceCamera = true;
                }
                initCamera();
            } catch (IOException e) {
                Log.i("e_camera", e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here frees the camera once the surface is gone; surfaceCreated opens it again
        // when the surface returns.
        camera.stopPreview();
        camera.release();
    }

    public boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    public void autoFocus() {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (success) {
                    focusIcon
                            .setImageResource(R.drawable.ywz_icon_focus_press);
                }
                // Whether or not focus succeeded, the icon is hidden and focusing cleared one
                // second later, without taking a picture.
                handler.postDelayed(new AutoFocusFinish(false), 1000);
            }
        });
    }

    /**
     * Returns the number of physical cameras available on this device.
     */
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    /**
     * A capture happens only when autofocus succeeds: success posts AutoFocusFinish(true) at once,
     * while failure hides the icon after one second and takes no photo.
     */
    public void takePicture() {
        if (!focusing) {
            focusIcon.setImageResource(R.drawable.ywz_icon_focus);
            focusIcon.setVisibility(View.VISIBLE);
            focusing = true;
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera pCamera) {
                    if (success) {
                        focusIcon
                                .setImageResource(R.drawable.ywz_icon_focus_press);
                        handler.post(new AutoFocusFinish(true));
                    } else {
                        handler.postDelayed(new AutoFocusFinish(false), 1000);
                    }
                }
            });
        }
    }

    private class JPEGPictureCallback implements Camera.PictureCallback {

        @Override
        public void onPictureTaken(byte[] data, Camera pCamera) {
            try {
                // 在此处理JPEG图片数据
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size is the JPEG byte count divided by 640*480. For example,
                // 1,228,800 bytes gives 4, decoding at a quarter of the width and height, while
                // under 307,200 bytes gives 0, which the decoder treats as 1 (full size).
                options.inSampleSize = data.length / (640 * 480);
                Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length,
                        options);

                Matrix matrix = new Matrix();
                matrix.reset();

                matrix.postRotate(90);

                Bitmap bMapRotate = Bitmap.createBitmap(bm, 0, 0,
                        bm.getWidth(), bm.getHeight(), matrix, true);

                // The unrotated bitmap is recycled once the rotated copy exists, so only one full
                // bitmap is held while saving.
                bm.recycle();

                // The same millisecond value names the file and sets both the create and custom
                // times of the item.
                long time = System.currentTimeMillis();
                String realPath = StoreUtil.getSDCardPath() + "/babycamera/"
                        + time + ".jpg";

                PhotoTaker.saveBitmap2File(bMapRotate, realPath);
                String thumbnailPath = PhotoTaker.thumbnail(bMapRotate,
                        realPath);
                bMapRotate.recycle();

                PhotoItem photoItem = new PhotoItem();
                photoItem.setCreateTimeLong(time);
                photoItem.setCustomTimeLong(time);

                photoItem.setLocalUrl(realPath);
                // The URL fields hold the last path part of each local path, and the local fields
                // hold the full path.
                photoItem.setPhotoUrl(StoreUtil.getLastPath(realPath));

                photoItem.setThumbnailLocalUrl(thumbnailPath);
                photoItem.setThumbnailUrl(StoreUtil.getLastPath(thumbnailPath));

                photoList.add(photoItem);
                if (photoCountNotifier != null) {
                    // The Observer receives the new list size as its argument, with null in place
                    // of the Observable.
                    photoCountNotifier.update(null, photoList.size());
                }

            } catch (Exception e) {
                Log.i("BabyCamera", e.getMessage());
            }
            // This is outside the try, so the preview restarts even when saving failed.
            initCamera();
        }
    }

    private class AutoFocusFinish implements Runnable {
        private boolean capturePhoto;

        public AutoFocusFinish(boolean capture) {
            capturePhoto = capture;
        }

        @Override
        public void run() {
            if (capturePhoto) {
                // Only the JPEG callback is passed, so no shutter callback or raw data is
                // requested.
                camera.takePicture(null, null, jpegCallback);
            }
            focusIcon.setVisibility(View.INVISIBLE);
            focusing = false;
        }

    }

}
