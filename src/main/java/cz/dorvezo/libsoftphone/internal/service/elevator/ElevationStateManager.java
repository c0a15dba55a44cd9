package cz.dorvezo.libsoftphone.internal.service.elevator;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Handler;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.JNI;
import cz.dorvezo.ali.Log;
import cz.dorvezo.libsoftphone.internal.BatteryOptimizationUtil;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.libsoftphone.support.Heartbeat;
import cz.dorvezo.libsoftphone.support.lifecycle.LifecycleTracker;

import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Encapsulates logic for elevating the process to foreground by binding a foreground service.
 * <p>
 * The need to stay in foreground is reported by using {@link #start()} and {@link #stop()}.
 * Stopping is delayed by a short timeout, and a start within that time aborts the planned stop.
 * <p>
 * A start that fails is retried once the process becomes active again.
 */
public class ElevationStateManager {
    /**
     * Logging tag for this class.
     */
    private static final Log LOG = new Log(ElevationStateManager.class);

    /**
     * Lock used only for the lazy creation of the singleton.
     */
    private static final Object sInstanceMutex = new Object();
    /**
     * Volatile, so the double-checked creation below publishes a fully built instance.
     */
    private static volatile ElevationStateManager sInstance;

    private final Handler mHandler;
    private final ServiceAdapter mServiceAdapter;
    private final Heartbeat mHeartbeat;

    //region Enforcement with timeouts
    private static final long STOP_TIMEOUT_MS = 2000;

    /**
     * Guarded by this; cleared only when the pending tasks are dispatched.
     */
    private final List<Runnable> mPendingTasks = new ArrayList<>();

    /**
     * True only while a delayed teardown is posted and not yet run or removed.
     */
    private boolean mIsTeardownActive = false;

    // Same instance must be posted and removed, so the planned teardown can be aborted
    private final Runnable mTeardownRunnable = this::teardown;

    /**
     * Set when a start failed; consumed by the OnProcessBecomeActive listener to retry once.
     */
    private final AtomicBoolean mStartIsPending = new AtomicBoolean(false);

    /**
     * Records a stop requested while Starting; it is applied as soon as the bind succeeds,
     * unless a start clears it first.
     */
    private final AtomicBoolean mStopIsPending = new AtomicBoolean(false);
    //endregion

    private State mState = State.Initialized;

    /**
     * Instant.MIN means no temporary permission until allowUntilUTC is called.
     */
    private Instant mTemporarilyAllowedUntil = Instant.MIN;

    @JNI
    public static ElevationStateManager getInstance() {
        if (sInstance == null) {
            synchronized (sInstanceMutex) {
                if (sInstance == null) {
                    sInstance = new ElevationStateManager();
                }
            }
        }
        return sInstance;
    }

    private ElevationStateManager() {
        this(
                AndroidUtil.handler,
                new ForegroundServiceAdapter(AndroidUtil.getApplicationContext(), SDKForegroundServiceRepository.getInstance()),
                LifecycleTracker.getInstance()
        );
    }
    public ElevationStateManager(Handler handler, ServiceAdapter serviceAdapter, LifecycleTracker lifecycleTracker) {
        mHandler = handler;
        mServiceAdapter = serviceAdapter;
        mHeartbeat = new Heartbeat(
                handler,
                this::tickHeartbeat,
                Duration.of(1, ChronoUnit.SECONDS));

        // Retry a failed start once the process becomes active
        lifecycleTracker.registerLifecycleListener(() -> {
            // compareAndSet ensures only one retry per failure, even if the process becomes active
            // repeatedly.
            if (mStartIsPending.compareAndSet(true, false)) {
                LOG.info("Fulfilling pending request");
                start();
            }
        });

        serviceAdapter.registerListener(new ServiceAdapter.OnBindingChangedListener() {
            @Override
            public void onSuccessfulBind() {
                final State currentState = getState();
                if (currentState != State.Starting) {
                    LOG.error("Unexpected state %s", currentState.name());
                    return;
                }
                setState(State.Running);
                // A stop that came in while binding wins: the new binding is torn down after the
                // usual delay and pending tasks stay queued.
                if (mStopIsPending.compareAndSet(true, false)) {
                    startTeardown();
                } else {
                    LOG.info("Process elevated");
                    dispatchPendingTasks();
                }
            }

            @Override
            public void onFailedBind() {
                final State currentState = getState();
                if (currentState != State.Starting) {
                    LOG.error("Unexpected state %s", currentState.name());
                    return;
                }
                // The bind failed after start returned true, so the retry is armed here instead.
                mStartIsPending.set(true);
                setState(State.Initialized);
                LOG.warning("Failed to initialize context");
            }
        });
    }

    /**
     * Requests elevation of the process to foreground.
     *
     * @return {@code false} if the start failed (it will be retried once the process becomes active),
     *         {@code true} otherwise, including when we asked to start before.
     */
    @JNI
    public synchronized boolean start() {
        try {
            // Any planned or pending stop is cancelled first, so a start within STOP_TIMEOUT_MS
            // or while binding keeps the process elevated.
            stopTeardown();
            mStopIsPending.set(false);
            final State state = getState();
            // Starting, Running or Stopping counts as success, so repeated start calls are
            // harmless.
            if (state != State.Initialized) {
                LOG.debug("Ignoring start, not initialized, state: %s", state.name());
                return true;
            }

            if (!canStart()) {
                throw new RuntimeException("Not privileged enough");
            }
            // Set before binding because the bind callback may run before tryBind returns, and it
            // expects Starting.
            setState(State.Starting);
            if (!requestStart()) {
                throw new RuntimeException("Could not bind");
            }

            // The heartbeat stops by itself once the state returns to Initialized.
            mHeartbeat.start();
            return true;
        } catch (Throwable e) {
            setState(State.Initialized);
            mStartIsPending.set(true);
            LOG.warning("Cannot start foreground service, reason: %s", e.toString());
            return false;
        }
    }

    /**
     * Plans degradation of the process after a short timeout.
     *
     * @return {@code false} if planning failed,
     *         {@code true} otherwise, also when this is stopping/stopped.
     */
    @JNI
    public synchronized boolean stop() {
        try {
            if (isTeardownActive()) {
                // already planned for stopping
                return true;
            }

            final State state = getState();
            // A stop during Starting is only recorded; the teardown begins once the bind succeeds.
            if (state == State.Starting) {
                mStopIsPending.set(true);
            }
            if (state != State.Running) {
                return true;
            }

            LOG.info("Planning process degradation");
            startTeardown();
            return true;
        } catch (Throwable e) {
            LOG.warning("Cannot plan process degradation, reason: %s", e.toString());
            return false;
        }
    }

    /**
     * Allows starting regardless of the process importance until the given time.
     *
     * @param utcTimeS the UTC time until which starting is allowed, in seconds since the epoch
     */
    @JNI
    public synchronized void allowUntilUTC(long utcTimeS) {
        // Example: 1700000000 allows starting until that second; any earlier value ends the
        // permission at once.
        mTemporarilyAllowedUntil = Instant.ofEpochSecond(utcTimeS);
    }

    /**
     * Runs the runnable immediately if on Running state, and stores it for running later if not.
     * <p>
     * Stored tasks are posted to the handler once the process is elevated.
     */
    public synchronized void runWhenElevated(Runnable runnable) {
        // Runs on the calling thread when already Running; queued tasks later run on mHandler.
        if (getState() == State.Running) {
            runnable.run();
        } else {
            mPendingTasks.add(runnable);
        }
    }

    public State getState() {
        return mState;
    }

    /**
     * Synchronized even when called from the bind callbacks, so state changes are serialized with
     * start and stop.
     */
    private synchronized void setState(State state) {
        final State oldState = getState();
        if (oldState == state) {
            return;
        }

        LOG.debug("State switch from %s to %s", oldState.name(), state.name());
        mState = state;
    }

    /**
     * Calls the native heartbeat while not in the Initialized state.
     *
     * @return whether this should be repeating
     */
    private boolean tickHeartbeat() {
        // Returning false stops the repeating heartbeat.
        if (getState() == State.Initialized) {
            return false;
        }

        try {
            heartbeat();
        } catch (UnsatisfiedLinkError ignored) {
            // The native call is unavailable, keep the heartbeat running anyway
        }

        return true;
    }

    private void dispatchPendingTasks() {
        List<Runnable> tasks;

        // Clean up the original queue
        synchronized (this) {
            // The queue is copied and cleared under the lock, so tasks added during the run wait
            // for the next elevation.
            tasks = new ArrayList<>(mPendingTasks);
            mPendingTasks.clear();
        }

        if (tasks.isEmpty()) {
            return;
        }

        LOG.info("Dispatching pending requests");

        // Run on the correct thread
        mHandler.post(() -> {
            tasks.stream()
                    .forEach(Runnable::run);
        });
    }

    private synchronized void teardown() {
        // Guards against a teardown running after a start or failure has already changed the
        // state.
        if (getState() != State.Running) {
            LOG.warning("Trying to degrade degraded process");
            return;
        }

        setState(State.Stopping);
        // Unbinding goes through Stopping, but the state is set back to Initialized right away
        // without waiting for the unbind callbacks.
        requestStop();
        mIsTeardownActive = false;
        LOG.info("Process degraded");
        setState(State.Initialized);
    }

    private synchronized void startTeardown() {
        if (isTeardownActive()) {
            // Removes the earlier post so only one delayed teardown is ever queued.
            stopTeardown();
        }

        // postDelayed returns false when the handler's looper is exiting; the teardown then runs
        // at once.
        if (!mHandler.postDelayed(mTeardownRunnable, STOP_TIMEOUT_MS)) {
            LOG.warning("Failed to delay teardown");
            teardown();
            return;
        }

        mIsTeardownActive = true;
        LOG.info("Degrading process in %d ms", STOP_TIMEOUT_MS);
    }

    private boolean isTeardownActive() {
        return mIsTeardownActive;
    }

    private synchronized void stopTeardown() {
        if (!isTeardownActive()) {
            return;
        }

        mHandler.removeCallbacks(mTeardownRunnable);
        mIsTeardownActive = false;
        LOG.info("Planned process degradation aborted");
    }

    /**
     * May return true without binding when ElevationService is already bound.
     */
    private boolean requestStart() {
        LOG.info("Requesting process elevation");

        return mServiceAdapter.tryBind();
    }

    private void requestStop() {
        LOG.info("Requesting process degradation");

        mServiceAdapter.unbind();
    }

    public boolean canStart() {
        // Up to API 31 starting is always allowed; the checks below apply only to newer versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S) {
            return true;
        } else if (getState() == State.Running) {
            return true; // already bound
        } else if (mTemporarilyAllowedUntil.isAfter(Instant.now())) {
            return true;
        } else if (BatteryOptimizationUtil.isIgnoring()) {
            return true;
        }

        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        // Any importance above IMPORTANCE_FOREGROUND_SERVICE, meaning less important, counts as
        // background.
        boolean isInBackground = myProcess.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;

        return !isInBackground;
    }

    @JNI
    private native void heartbeat();

    public enum State {
        Initialized,
        Stopping,
        Starting,
        Running,
    }
}
