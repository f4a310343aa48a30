/*
 * Shows a single image in a popup sized to 80% of the screen width and 70% of its height, with a
 * close button. The constructor inflates the layout, sizes and configures the window, and then
 * wires the views. Glide loads the image from the given URL. A tap on the image goes to the
 * listener set through setImageOnClickListener, while a close tap or a touch outside dismisses the
 * popup.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maas.R;
import com.valritia.productions.gardenworld.maas.utils.GlideRoundTransform;

public class DirPopWindows extends PopupWindow {

    private ImageView btn_no;
    private int mWidth;
    private int mHeight;
    private View view;
    private ImageView image;
    private DirPopWindowsListener listener;
    private String url;
    private Context context;

    public interface DirPopWindowsListener {
        void imageOnclick();
    }


    public DirPopWindows(Context context, String url) {
        this.context = context;
        this.url = url;
        // initPopWindows needs context and url already stored, because initEvent uses both to load
        // the image.
        initPopWindows(context);
    }

    public void initPopWindows(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.item_dirpopwindows, null);
        setContentView(view);
        // The size must be computed before setWidth and setHeight read mWidth and mHeight.
        getHeightAndWidth(context);
        setWidth(mWidth);
        setHeight(mHeight);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Along with setOutsideTouchable, a background drawable lets the popup receive touches
        // from outside its bounds.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInterup = false;
                // A touch outside the popup closes it, and returning true consumes that event;
                // every other event returns false and reaches the content normally.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismiss();
                    isInterup = true;
                }
                return isInterup;
            }
        });
        initView();
        initEvent();
    }

    public void getHeightAndWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, a 1080×1920 display gives a height of 1344 (1920 × 0.7) and a width of 864
        // (1080 × 0.8).
        mHeight = (int) ((int) metrics.heightPixels * 0.7);
        mWidth = (int) ((int) metrics.widthPixels * 0.8);
    }


    public void initView() {
        // Must run after initPopWindows has inflated view, since both lookups go through it.
        image=(ImageView)view.findViewById(R.id.image);
        btn_no = (ImageView) view.findViewById(R.id.btn_no);
    }


    public void initEvent() {
        // Loads the image with a 5-pixel rounded-corner transform and shows white until it
        // arrives.
        Glide.with(context).load(""+url).transform(new GlideRoundTransform(context, 5)).placeholder(R.color.white).crossFade().into(image);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listener is not null-checked, so setImageOnClickListener must be called before
                // the image can be tapped.
                listener.imageOnclick();
            }
        });
    }

    /**
     * 设置图片点击监听
     */
    public void setImageOnClickListener(DirPopWindowsListener l) {
        this.listener = l;
    }


}
