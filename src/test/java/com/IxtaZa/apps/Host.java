package com.IxtaZa.apps;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part under Robolectric, for the tests and the start class: the device's media
 * player knows every track (TRACK_MILLIS long), started services run as Android would run them, the
 * app's binds reach the real AudioService and AudioCacheService, and Audio43928 is launched as the
 * launcher intent does, behind the agreement, which is accepted.
 */
final class Host {
    static final int TRACK_MILLIS = 2000;

    final Application app = RuntimeEnvironment.getApplication();
    final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();
    ActivityController<Audio43928> controller;
    Audio43928 activity;
    /** Robolectric records a bind as a start too: these intents are only ever bound. */
    private final Intent[] bindOnly = {
        new Intent("com.IxtaZa.apps.audio.action.START", null, app, AudioService.class),
        new Intent(app, AudioCacheService.class)
    };
    private int startId;

    Host() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service(AudioService.class).onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindOnly[1],
                new ComponentName(app, AudioCacheService.class), service(AudioCacheService.class).onBind(bindOnly[1]));
    }

    /** The one instance of a service, created as Android creates it. */
    <T extends Service> T service(Class<T> type) {
        Service service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type).create().get();
            services.put(type, service);
        }
        return type.cast(service);
    }

    /** Launches Audio43928 as the launcher does, accepts the agreement if asked and settles. */
    Audio43928 launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Audio43928.class);
        controller = Robolectric.buildActivity(Audio43928.class, intent).setup();
        activity = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing()) {
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        settle();
        return activity;
    }

    /** Runs started services and the main looper until nothing is left to do. */
    void settle() {
        until(() -> true);
    }

    /**
     * Runs started services and the main looper, waiting for background work, until done answers
     * true with no service start pending; fails after five seconds.
     */
    void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.filterEquals(bindOnly[0]) || intent.filterEquals(bindOnly[1])) {
                    continue;
                }
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    service(type).onStartCommand(intent, 0, ++startId);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app).peekNextStartedService() == null && done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
