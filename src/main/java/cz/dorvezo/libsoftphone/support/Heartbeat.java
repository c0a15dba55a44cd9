package cz.dorvezo.libsoftphone.support;

import android.os.Handler;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Ticks on a handler at a fixed period for as long as the tick asks to go on.
 */
public class Heartbeat {
    private final Handler mHandler;
    private final BooleanSupplier mTick;
    private final Duration mPeriod;
    private final Runnable mBeat = this::beat;

    /**
     * @param tick called every period; returning false stops the heartbeat
     */
    public Heartbeat(Handler handler, BooleanSupplier tick, Duration period) {
        mHandler = handler;
        mTick = tick;
        mPeriod = period;
    }

    /**
     * Starts ticking after one period; a heartbeat that already runs keeps a single tick queued.
     */
    public void start() {
        mHandler.removeCallbacks(mBeat);
        mHandler.postDelayed(mBeat, mPeriod.toMillis());
    }

    private void beat() {
        if (mTick.getAsBoolean()) {
            mHandler.postDelayed(mBeat, mPeriod.toMillis());
        }
    }
}
