/*
 * Presents a popup with three buttons: video, live video and cancel. It spans the full screen
 * width and 40% of the screen height. The constructor measures the screen, inflates and sizes the
 * content, finds the buttons, and sets the window to be focusable and dismissable by an outside
 * touch. Taps on the two video buttons go to the FriendsCirclePopwindos callback set through
 * setOnClickListener, and cancel simply closes the popup.
 */
package com.valritia.productions.gardenworld.maas.ui.dialog;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maas.R;

public class FriendCirclePopWindows extends PopupWindow {

    private Button btn_video;
    private Button btn_livevideo;
    private Button btn_cancel;
    private int mWidth;
    private int mHeight;
    private View view;
    private FriendsCirclePopwindos Listener;


    public interface FriendsCirclePopwindos{
        void ClickBtn_video();

        void ClickbBtn_livevideo();

        void ClickBtn_cancel();
    }

    public FriendCirclePopWindows(Context context){

        initView(context);
    }

    public void initView(Context context) {
        // Measuring comes first so that mHeight and mWidth are set before setHeight and setWidth
        // use them.
        getHeightAndWidth(context);
        view = LayoutInflater.from(context).inflate(R.layout.friendclice_popwindows,null);
        setContentView(view);
        setHeight(mHeight);
        setWidth(mWidth);
        btn_video =(Button)view.findViewById(R.id.btn_video);
        btn_livevideo = (Button)view.findViewById(R.id.btn_livevideo);
        btn_cancel = (Button)view.findViewById(R.id.btn_cancel);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // The background drawable works with setOutsideTouchable so that outside touches reach the
        // interceptor below.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isInterup = false;
                // An outside touch closes the window and is consumed; any other event passes
                // through unhandled.
                if (event.getAction()== MotionEvent.ACTION_OUTSIDE){
                    dismiss();
                    isInterup = true;
                }
                return isInterup;
            }
        });
        initEvent();
    }

    private void getHeightAndWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // For example, on a 1080×1920 screen the height is 768 (1920 × 0.4) and the width is the
        // full 1080.
        mHeight =(int) ((int)metrics.heightPixels*0.4);
        mWidth =(int) metrics.widthPixels;
    }

    public void initEvent() {
        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Listener is called without a null check, so setOnClickListener must be called
                // before either video button is tapped.
                Listener.ClickBtn_video();
            }
        });
        btn_livevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Listener.ClickbBtn_livevideo();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses the popup directly, without going through the listener.
                dismiss();
            }
        });
    }

    public void setOnClickListener(FriendsCirclePopwindos l){
        this.Listener =l;
    }
}
