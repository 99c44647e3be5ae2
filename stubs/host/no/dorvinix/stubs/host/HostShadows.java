// Host stand-ins where Robolectric's shadows fall short of Android: tabbed screens and implicit service intents.
package no.dorvinix.stubs.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Listed in robolectric.properties.
 *
 * <p>Robolectric throws on every implicit service intent; Android does so only for apps that target
 * API 21 or later, and this app's manifest targets 10 (TeliodroidApp.startBackgroundService starts the
 * service by its action), though Robolectric reports a targetSdkVersion of 24. HostContextImpl lets
 * such intents through as Android does for the app.
 *
 * <p>Robolectric's own shadows of TabHost, TabSpec, ActivityGroup and TabActivity fake the tabs (no
 * TabWidget, no tab activities). The empty shadows here take their place, so the framework's own
 * classes run. What a device's activity thread does for LocalActivityManager (start each tab's
 * activity inside its parent and move it through the parent's lifecycle) HostLocalActivityManager
 * does with Robolectric's ActivityController.
 */
public final class HostShadows {

    private HostShadows() {
    }

    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class HostContextImpl extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent service) {
        }

        /** Android takes a broadcast's intent as it is when sent; Robolectric delivers the sender's own object later. */
        @Override
        @Implementation
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(new Intent(intent));
        }
    }

    @Implements(TabHost.class)
    public static class HostTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class HostTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class HostActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class HostTabActivity extends HostActivityGroup {
    }

    /** The tab activities by id; each follows the parent's state, the current one up to resumed. */
    @Implements(LocalActivityManager.class)
    public static class HostLocalActivityManager {

        private static final int NONE = 0, CREATED = 1, STARTED = 2, RESUMED = 3, DESTROYED = 4;

        /** A tab activity and the state it has reached. */
        private static final class Child {
            final ActivityController<? extends Activity> controller;
            int state = NONE;
            boolean stopped;

            Child(ActivityController<? extends Activity> controller) {
                this.controller = controller;
            }

            void moveTo(int target) {
                if (target == DESTROYED) {
                    if (state != NONE && state != DESTROYED) {
                        moveTo(CREATED);
                        controller.destroy();
                    }
                    state = DESTROYED;
                    return;
                }
                for (; state < target; state++) {
                    if (state == NONE) {
                        controller.create();
                    } else if (state == CREATED && stopped) {
                        controller.restart();
                    } else if (state == CREATED) {
                        controller.start().postCreate(null);
                    } else {
                        controller.resume().postResume();
                    }
                }
                for (; state > target && state > CREATED; state--) {
                    if (state == RESUMED) {
                        controller.pause();
                    } else {
                        controller.stop();
                        stopped = true;
                    }
                }
            }
        }

        private final Map<String, Child> children = new LinkedHashMap<>();
        private String current;
        private int state = NONE;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            if (state == NONE) {
                throw new IllegalStateException("Activities can't be added until the containing group has been created.");
            }
            Child child = children.get(id);
            if (child == null) {
                try {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    child = new Child(Robolectric.buildActivity(type, intent));
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException("no activity for " + intent, e);
                }
                children.put(id, child);
            }
            Child old = current == null ? null : children.get(current);
            if (old != null && old != child && old.state == RESUMED) {
                old.moveTo(STARTED);
            }
            current = id;
            child.moveTo(state);
            return child.controller.get().getWindow();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            Child child = children.remove(id);
            if (child == null) {
                return null;
            }
            child.moveTo(DESTROYED);
            current = id.equals(current) ? null : current;
            return child.controller.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : getActivity(current);
        }

        @Implementation
        protected String getCurrentId() {
            return current;
        }

        @Implementation
        protected Activity getActivity(String id) {
            Child child = children.get(id);
            return child == null ? null : child.controller.get();
        }

        @Implementation
        protected void dispatchCreate(Bundle state) {
            this.state = CREATED;
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            state = RESUMED;
            if (current != null) {
                children.get(current).moveTo(RESUMED);
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            state = STARTED;
            if (current != null) {
                children.get(current).moveTo(Math.min(STARTED, children.get(current).state));
            }
        }

        @Implementation
        protected void dispatchStop() {
            state = CREATED;
            for (Child child : children.values()) {
                child.moveTo(Math.min(CREATED, child.state));
            }
        }

        @Implementation
        protected HashMap<String, Object> dispatchRetainNonConfigurationInstance() {
            return null;
        }

        @Implementation
        protected void removeAllActivities() {
            dispatchDestroy(true);
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            for (Child child : new ArrayList<>(children.values())) {
                child.moveTo(DESTROYED);
            }
            children.clear();
            current = null;
            state = DESTROYED;
        }
    }
}
