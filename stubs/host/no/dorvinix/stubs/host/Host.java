// Host stand-in: the part of Android that Robolectric only records (starting activities and services).
package no.dorvinix.stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.CallLog;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Plays Android for the app under Robolectric, which records startActivity and startService
 * instead of carrying them out: launches the manifest's launcher activity, starts the activities
 * and services that the app asks for (implicit intents resolved through the manifest), and keeps
 * the app's activities in a back stack whose top one is resumed. A started activity pauses the
 * one below; a single-task one already running gets onNewIntent instead, above it closed;
 * finished activities are closed when the user comes back (resume()). An activity outside the
 * app (a browser, the contact picker) is not built: it only covers the app until resume().
 * Results of startActivityForResult go back through shadowOf(requester).receiveResult. One app a
 * test: launch() starts afresh.
 */
public final class Host {

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static final Set<Activity> paused = new HashSet<>();
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;

    private Host() {
    }

    /** Registers the stand-ins for Android's call log and contacts providers. */
    public static void registerProviders() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    /** Registers the manifest's broadcast receivers with their intent filters, as installing the app does. */
    public static void registerReceivers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.name).getDeclaredConstructor().newInstance();
            for (IntentFilter filter : shadowOf(pm).getIntentFiltersForReceiver(new ComponentName(app, info.name))) {
                app.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Launches the manifest's launcher activity as the home screen does. Services that stopped
     * themselves are destroyed, and service starts asked for before are forgotten.
     */
    public static ActivityController<? extends Activity> launch() {
        stack.clear();
        paused.clear();
        for (ServiceController<? extends Service> service : services.values()) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
            }
        }
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The activity on top of the back stack, or null. */
    public static Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Starts the activity that the app last asked for (see start), or returns null if it asked for none. */
    public static ActivityController<? extends Activity> startNext() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /**
     * Starts the activity that intent names, over the current one, and returns its controller; or
     * null where no activity of the app answers the intent.
     */
    public static ActivityController<? extends Activity> start(Intent intent) {
        ActivityInfo info = resolve(intent);
        pauseTop();
        if (info == null) {
            return null;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            for (int i = 0; i < stack.size(); i++) {
                ActivityController<? extends Activity> running = stack.get(i);
                if (running.get().getClass() == type && !running.get().isFinishing()) {
                    while (stack.size() > i + 1) {
                        close(stack.remove(stack.size() - 1));
                    }
                    running.newIntent(intent);
                    resume();
                    return running;
                }
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        stack.add(controller);
        closeFinished();
        return controller;
    }

    /** The user is back in the app: finished activities close and the top one resumes. Returns it. */
    public static Activity resume() {
        while (!stack.isEmpty() && top().isFinishing()) {
            close(stack.remove(stack.size() - 1));
        }
        closeFinished();
        if (!stack.isEmpty() && paused.remove(top())) {
            stack.get(stack.size() - 1).resume();
        }
        return top();
    }

    /** Starts the service that the app last asked for, resolved through the manifest; null if none. */
    public static Service startNextService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return null;
        }
        PackageManager pm = app.getPackageManager();
        ServiceInfo info;
        try {
            info = intent.getComponent() != null ? pm.getServiceInfo(intent.getComponent(), 0)
                : pm.resolveService(intent, 0).serviceInfo;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            throw new IllegalStateException("no service of the app answers " + intent, e);
        }
        ServiceController<? extends Service> service = services.get(info.name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(info.name, service);
        }
        return service.startCommand(0, ++startId).get();
    }

    /** The app's activity that answers intent, or null. */
    private static ActivityInfo resolve(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        try {
            if (component != null) {
                return app.getPackageName().equals(component.getPackageName()) ? pm.getActivityInfo(component, 0) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("not in the manifest: " + component, e);
        }
        ResolveInfo resolved = pm.resolveActivity(intent, 0);
        return resolved == null || !app.getPackageName().equals(resolved.activityInfo.packageName) ? null
            : resolved.activityInfo;
    }

    private static void pauseTop() {
        if (!stack.isEmpty() && paused.add(top())) {
            stack.get(stack.size() - 1).pause();
        }
    }

    /** Closes the finished activities under the top one. */
    private static void closeFinished() {
        for (int i = stack.size() - 2; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                close(stack.remove(i));
            }
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!paused.remove(controller.get())) {
            controller.pause();
        }
        controller.stop().destroy();
    }
}
