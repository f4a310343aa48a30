/*
 * Shows one image, named by the "imgMainUrl" intent extra, in a DragImageView and hands the user's
 * keep-or-delete choice back to the calling screen. initViews reads the URL, sets up the shared
 * image loader and its display options, and wires the view to this activity. It then either
 * finishes at once when the URL is empty or loads the image in the background, scaling the loaded
 * bitmap to screen width. The result travels as a boolean "isCanle" extra on the launching intent,
 * while the Back key returns RESULT_CANCELED instead.
 */
package com.valritia.productions.gardenworld.maas.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.image.ImageUtils;
import com.valritia.productions.gardenworld.maas.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maas.ui.view.DragImageView;
import com.valritia.productions.gardenworld.maas.utils.CommonTools;
import com.valritia.productions.gardenworld.maas.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 单张图片查看与删除界面
 */
public class ImageSingleEditActivity extends BaseActivity {

    /**
     * Static, so every instance of this screen shares both fields, and each call to initViews
     * reassigns them.
     */
    private static ImageLoader imageLoader; // Picture loading tool
    private static DisplayImageOptions options; // Picture loading options
    private String imgMainUrl;

    private DragImageView imgMain;
    private CheckBox chBox;
    private int state_height;


    public ImageSingleEditActivity() {
        super(R.layout.activity_imagesingle_edit);
    }

    @Override
    protected void initViews() {
        imgMainUrl = getIntent().getStringExtra("imgMainUrl");

        imageLoader = ImageLoader.getInstance();
        // Runs on each launch of this screen with the default configuration for this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // RGB_565 stores two bytes per pixel instead of four, which halves bitmap memory but drops
        // transparency.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.defaulting) // Image to be displayed in the loading
                .showImageForEmptyUri(R.drawable.ic_empty) // Display image url for an empty
                // or miss
                .showImageOnFail(R.drawable.ic_error) // An error has occurred display
                // loading pictures
                .cacheInMemory(true) // Whether to cache memory
                .cacheOnDisk(true) // Whether to cache on disk
                .considerExifParams(true) // Whether to consider Jpeg
                // rotation
                .bitmapConfig(Bitmap.Config.RGB_565).build(); // Configuration


        imgMain = (DragImageView) findViewById(R.id.imgMain);
        imgMain.setmActivity(this);
        ViewTreeObserver viewTreeObserver = imgMain.getViewTreeObserver();
        // The listener runs after layout, once the window's visible frame and the status bar
        // height can be measured.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Calculate the usable screen height below the status bar
                if (state_height == 0) {
                    // Get the height
                    Rect frame = new Rect();
                    getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                    state_height = frame.top; // Get the height of the status bar
                    // Example: with mScreenHeight 1920 and a frame top of 72, the view gets a
                    // usable height of 1848.
                    imgMain.setScreen_H(mScreenHeight - state_height);
                    imgMain.setScreen_W(mScreenWidth);
                    // Resetting to 0 means the guard always passes, so the size is recomputed on
                    // every global layout pass.
                    state_height = 0;
                }
            }

        });
        chBox = (CheckBox) findViewById(R.id.cBox);
        // An empty URL counts as a broken image, and the caller gets RESULT_OK with "isCanle" set
        // to true.
        if (StringUtils.isEmpty(imgMainUrl)) {
            CommonTools.showShortToast(this, "错误图片,已经删除此图片");
            // Reusing the launching intent sends the caller's original extras back along with the
            // flag.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCanle", true);
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            // finish does not return from this method, but the else branch is skipped, so no load
            // starts.
            finish();
        } else {
            imageLoader.displayImage(imgMainUrl, imgMain, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Replaces the bitmap the loader has just shown with one scaled to the screen
                    // width.
                    imgMain.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage, mScreenWidth));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }


    @Override
    protected void initEvents() {
    }

    /**
     * Takes a View so it can serve as a click handler, and hands the work to isDelImage.
     */
    public void confirm(View v) {
        isDelImage();
    }

    /**
     * On Back, no data is returned, and the key event is still passed to the superclass.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(Activity.RESULT_CANCELED, null);
                finish();
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void isDelImage() {
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        // A checked box gives "isCanle" false, and an unchecked box gives true.
        bundle.putBoolean("isCanle", !chBox.isChecked());
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
