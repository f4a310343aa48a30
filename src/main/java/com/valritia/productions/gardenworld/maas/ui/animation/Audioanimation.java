/*
 * Cycles an ImageView through three voice images, one per second. start launches a worker thread
 * that posts frame numbers to a shared Handler, which swaps the drawable on the Handler's thread.
 * stop clears a shared flag, so the loop posts the resting frame and ends.
 */
package com.valritia.productions.gardenworld.maas.ui.animation;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maas.R;

/**
 * 音频图片动画——定时更新图片的指定
 *
 */
public class Audioanimation {
    private static ImageView imageView;
    /**
     * Bound to the looper of the thread that first loads the class. Frame 2 resets index, so
     * frames go 0, 1, 2, 0 and repeat every three seconds.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    imageView.setImageResource(R.drawable.audio_voice1);
                    break;
                case 1:
                    imageView.setImageResource(R.drawable.audio_voice2);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.audio_voice);
                    index = 0;
                    break;
            }

        }
    };
    private static boolean flag;
    private static int index = 0;

    public Audioanimation(ImageView imageView) {
        // This field is static, so each new instance moves every running animation to this view.
        this.imageView = imageView;
    }

    public void start() {
        flag = true;
        new Thread() {
            @Override
            public void run() {
                do {
                    Message message = new Message();
                    message.arg1 = index;
                    handler.sendMessage(message);
                    index++;
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        Log.e("MessageDialog", e.getMessage());
                    }
                    // After stop, one last frame 2 restores the resting image and resets index
                    // before the loop exits.
                    if (flag == false) {
                        message = new Message();
                        message.arg1 = 2;
                        handler.sendMessage(message);
                    }
                } while (flag == true);
            }
        }.start();
    }

    public void stop() {
        flag = false;
    }
}
