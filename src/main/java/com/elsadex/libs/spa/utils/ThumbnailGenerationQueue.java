package com.elsadex.libs.spa.utils;

import android.content.Context;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Makes thumbnails on a pool of background threads, locally or by asking the host app. While paused
 * queued images wait; the queue is created paused.
 */
public class ThumbnailGenerationQueue {
    private final boolean mUseBroadcast;
    private final SPAThumbnailTaskListener mListener;
    private final ReentrantLock mPauseLock = new ReentrantLock();
    private final Condition mUnpaused = mPauseLock.newCondition();
    private boolean mPaused = true;
    private final ThreadPoolExecutor mExecutor;

    public ThumbnailGenerationQueue(int threads, boolean useBroadcast, SPAThumbnailTaskListener listener) {
        mUseBroadcast = useBroadcast;
        mListener = listener;
        mExecutor = new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                mPauseLock.lock();
                try {
                    while (mPaused) {
                        mUnpaused.await();
                    }
                } catch (InterruptedException e) {
                    t.interrupt();
                } finally {
                    mPauseLock.unlock();
                }
            }
        };
    }

    public void enqueueImage(Context context, FFImage image, boolean isPreservedCart) {
        if (mExecutor.isShutdown()) {
            return;
        }
        Runnable task = mUseBroadcast
                ? new RemoteThumbnailRunnable(context, image, mListener, new ThumbnailRequestMetadata(isPreservedCart))
                : new LocalThumbnailRunnable(context, image, mListener, isPreservedCart);
        mExecutor.execute(task);
    }

    public void pause() {
        mPauseLock.lock();
        try {
            mPaused = true;
        } finally {
            mPauseLock.unlock();
        }
    }

    public void resume() {
        mPauseLock.lock();
        try {
            mPaused = false;
            mUnpaused.signalAll();
        } finally {
            mPauseLock.unlock();
        }
    }

    public void destroy() {
        mExecutor.shutdownNow();
    }
}
