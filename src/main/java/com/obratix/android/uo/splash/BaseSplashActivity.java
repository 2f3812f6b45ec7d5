/*
 * Shows every image under the bs_splash assets folder in turn, each fading in and out, and then
 * calls the subclass's onSplashStop. onCreate fills a queue of AssetSplash entries, and the first
 * onResume starts playSplash. Each entry decodes its bitmap on a background thread and asks for
 * the next one when its animation ends or decoding fails. A subclass may supply a
 * GameSdkProxyCommonImp through loadGameSdkProxy; it receives each lifecycle call and can take
 * over onCreate entirely.
 */
package com.obratix.android.uo.splash;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseSplashActivity extends Activity {

    /**
     * Filled once in onCreate and drained by playSplash; entries are polled, so each image plays
     * at most once.
     */
    private Queue<AssetSplash> mSplashList = new LinkedList<>();
    /**
     * Must already be true when onCreate reaches its check to skip the images.
     */
    protected boolean notShowSplash = false;
    protected GameSdkProxyCommonImp commonImp;
    private boolean splashStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // everything else.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        commonImp = loadGameSdkProxy();
        if (commonImp != null) {
            // Report failures of any kind, Errors included, are swallowed so they never stop the
            // splash.
            try {
                ObraTixProxyHelper.doReport(this, "yybSplashCallback", null);
            } catch (Throwable ignore) {
            }
            // When the delegate returns true it owns the screen and no layout or queue is built.
            // onResume still runs playSplash, which finds the queue empty and calls onSplashStop
            // unless the activity is finishing.
            if (commonImp.onSplashCreate(this, savedInstanceState)) return;
        }

        if (notShowSplash) {
            onSplashStop();
            return;
        }

        FrameLayout parentLayout = new FrameLayout(this);
        final ImageView splashView = new ImageView(this);
        BSGameInfo info = BSGameInfo.getInstance();
        // Channels "20" and "70" stretch the image to fill the view; any other channel, including
        // a null channelId, scales it to fit and keeps its aspect ratio.
        if (TextUtils.equals(info.channelId, "20") || TextUtils.equals(info.channelId, "70")) {
            splashView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        parentLayout.addView(splashView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));
        parentLayout.setBackgroundColor(getBackgroundColor());

        String[] splashList = null;
        // A failed listing ends up null and is handled like an empty folder.
        try {
            splashList = getAssets().list("bs_splash");
        } catch (IOException ignored) {

        }
        if (splashList == null || splashList.length == 0) {
            onSplashStop();
            return;
        }

        // Entries are queued unsorted, in the order list returns them, and all of them share the
        // one ImageView.
        for (String item : splashList) {
            mSplashList.add(new AssetSplash(splashView, "bs_splash/" + item));
        }
        // Content is set only when there are images; the early returns above leave the window
        // without content.
        setContentView(parentLayout);
    }

    /**
     * Each lifecycle override calls super first and forwards to the delegate only when one was
     * loaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commonImp != null) commonImp.onSplashActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (commonImp != null) commonImp.onSplashDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (commonImp != null) commonImp.onSplashNewIntent(this, intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commonImp != null) commonImp.onSplashPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (commonImp != null) commonImp.onSplashRestart(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (commonImp != null) commonImp.onSplashSaveInstanceState(this, outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (commonImp != null) commonImp.onSplashStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (commonImp != null) commonImp.onSplashStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume starts the chain; a later one leaves the running chain alone. An empty
        // queue goes straight to onSplashStop.
        if (!isFinishing() && !splashStarted) {
            splashStarted = true;
            playSplash();
        }
        if (commonImp != null) commonImp.onSplashResume(this);
    }

    /**
     * Takes the next entry and hands it a callback that re-enters playSplash, so images play one
     * after another. The chain runs on async callbacks, not a loop, and ends in onSplashStop once
     * poll returns null.
     */
    private void playSplash() {
        AssetSplash splash = mSplashList.poll();
        if (splash == null) {
            onSplashStop();
            return;
        }
        // preload and show
        splash.play(this, new SplashListener() {
            @Override
            public void onStop() {
                playSplash();
            }
        });
    }

    /**
     * Called when the images are done, or straight away when none are shown; what follows the
     * splash is up to the subclass.
     */
    protected abstract void onSplashStop();

    /**
     * Fills the area the scaled image leaves uncovered.
     */
    protected int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * Null means no delegate, and every lifecycle forward is skipped.
     */
    protected GameSdkProxyCommonImp loadGameSdkProxy() {
        return null;
    }

    interface SplashListener {
        void onStop();
    }

    /**
     * One asset path plus the shared ImageView it draws into.
     */
    private static class AssetSplash {
        String path;
        ImageView image;

        AssetSplash(ImageView image, String path) {
            this.path = path;
            this.image = image;
        }

        /**
         * Decoding runs in doInBackground off the main thread, and onPostExecute touches the view
         * on the main thread. A missing or undecodable file yields null and the listener is told
         * at once, so one bad image only skips itself.
         */
        void play(final Activity context, final SplashListener listener) {
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... voids) {
                    try {
                        InputStream in = context.getAssets().open(path);
                        try {
                            return BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        LogUtils.w("decode asset image failed: " + path);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    if (bitmap == null) {
                        listener.onStop();
                    } else {
                        image.setImageBitmap(bitmap);
                        Animation animation = getSplashAnimation();
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                image.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Hidden again at the end so the next image starts from an
                                // invisible view.
                                image.setVisibility(View.INVISIBLE);
                                listener.onStop();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        image.startAnimation(animation);
                    }
                }
            }.execute();
        }

        /**
         * Fades in over 0 to 500 ms, holds full opacity, then fades out from 1500 to 2000 ms, so
         * each image takes about two seconds. AnimationSet(false) keeps each child's own
         * interpolator instead of sharing one.
         */
        Animation getSplashAnimation() {
            Animation animationAppear = new AlphaAnimation(0, 1);
            animationAppear.setInterpolator(new DecelerateInterpolator());
            animationAppear.setDuration(500);
            Animation animationDisappear = new AlphaAnimation(1, 0);
            animationDisappear.setInterpolator(new AccelerateInterpolator());
            animationDisappear.setStartOffset(1500);
            animationDisappear.setDuration(500);

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(animationAppear);
            animationSet.addAnimation(animationDisappear);
            return animationSet;
        }
    }

}
