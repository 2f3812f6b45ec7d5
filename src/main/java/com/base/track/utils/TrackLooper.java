package com.base.track.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class TrackLooper  {
    private HandlerThread mThread;
    private boolean isQuit = false;
    private static TrackLooper instance ;
    public static TrackLooper getInstance(){
        if(instance==null){
            instance = new TrackLooper();
        }
        return instance;
    }
    public void start() {
        try {
            // A thread left from an earlier start() is quit first, so only the newest one builds
            // the track id; the flag is then cleared so quit() can stop the new thread.
            quit();
            isQuit = false;
            mThread = new HandlerThread("TrackLooper");
            mThread.start();
            // Build the track id once after five minutes, then stop the thread
            Handler handler = new Handler(mThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    TrackidUtils.buildTrackId();
                    // Quits from its own looper thread, so each start() builds the track id at
                    // most once.
                    quit();
                }
            };
            handler.sendEmptyMessageDelayed(0,300000L);
        } catch (Exception e) {
        }
    }
    public void  quit(){
        if (!isQuit && mThread != null) {
            isQuit = true;
            mThread.quit();
        }
    }
}
