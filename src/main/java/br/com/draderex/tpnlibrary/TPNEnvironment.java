package br.com.draderex.tpnlibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.love2d.android.LuaCallback;

/**
 * The bridge between the plugins and the engine: the game's Activity, set by the launcher, and
 * the Lua side's runtime-event listener, set by the engine when the game starts.
 */
public final class TPNEnvironment {
    private static Activity activity;
    private static LuaCallback runtimeListener;

    private TPNEnvironment() {
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void setRuntimeListener(LuaCallback listener) {
        runtimeListener = listener;
    }

    /**
     * Hands the event's table to the Lua listener on the main thread; without a listener the
     * event is dropped.
     */
    public static void dispatchRuntimeEvent(final RuntimeEvent event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (runtimeListener != null) {
                    runtimeListener.invokeWith(event.table);
                }
            }
        });
    }
}
