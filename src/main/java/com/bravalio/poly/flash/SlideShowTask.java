/*
 * Scheduled task that moves the shared slide position forward by one, wrapping at the dot count,
 * then signals the handler to show it.
 */
package com.bravalio.poly.flash;

import android.os.Handler;
import android.view.View;

import com.bravalio.poly.custom.CurrentFlashImage;

import java.util.List;

/**
 * 换图片任务
 *
 */
public class SlideShowTask implements Runnable {
    private CurrentFlashImage currentFlashImage;
    private Handler handler;
    private List<View> dotViewsList;

    public SlideShowTask(CurrentFlashImage currentFlashImage, Handler handler, List<View> dotViewsList) {
        this.currentFlashImage = currentFlashImage;
        this.handler = handler;
        this.dotViewsList = dotViewsList;
    }

    @Override
    public void run() {
        // With 3 dots, position 2 becomes (2+1)%3 = 0; an empty dot list makes the modulo throw.
        int currentItem = (currentFlashImage.getPosition() + 1) % dotViewsList.size();
        currentFlashImage.setPosition(currentItem);
        handler.obtainMessage().sendToTarget();
    }
}
