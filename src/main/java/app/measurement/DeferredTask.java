/*
 * Defers one of three measurement actions as a Runnable, carrying an owner, up to three payload
 * objects and a timestamp that run casts according to kind. Kind 1 sets a user attribute on an
 * AppContext. Kind 0 updates the last screen state held by a ScreenHost's manager. Any other kind,
 * including the 2 set by the second constructor, turns a Bundle into a "screen_view" event and
 * logs it through a ScreenTrackingController. Constructor arguments must match the kind, or the
 * casts fail when the task runs.
 */
package app.measurement;

import android.os.Bundle;

import java.util.Objects;

public final class DeferredTask implements Runnable {

    public final int kind;

    public final Object secondText;

    public final Object firstText;

    public final Object extra;

    public final Object owner;

    public final long timestamp;

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                AppContext container = (AppContext) owner;
                container.setUserAttribute(timestamp, extra, (String) firstText, (String) secondText);
                return;
            }
            default: {
                ScreenTrackingController controller = (ScreenTrackingController) owner;
                Bundle forwarded = (Bundle) firstText;
                // The keys are removed from the caller's Bundle itself, not from a copy, before it
                // is rebuilt as the event bundle.
                forwarded.remove("screen_name");
                forwarded.remove("screen_class");
                EventBuilder eventBuilder = ((MeasurementApi) controller.api).eventBuilder;
                MeasurementApi.ensureNonNull(eventBuilder);
                Bundle converted = eventBuilder.buildEventBundle("screen_view", forwarded, null, false);
                controller.logScreenView((ScreenRecord) secondText, (ScreenRecord) extra, timestamp, true, converted);
                return;
            }
            // Still matched for kind 0 although it follows default, because a switch selects by
            // label, not by position.
            case 0: {
                ScreenHost host = (ScreenHost) owner;
                String incomingClass = (String) secondText;
                String explicitName = (String) firstText;
                if (explicitName == null) {
                    ScreenManager manager = host.manager;
                    manager.worker().checkThread();
                    String currentName = manager.lastScreenClass;
                    // With no explicit name, an update for a different class than the one recorded
                    // is dropped; a matching or unset class is stored and the screen record
                    // cleared.
                    if (currentName != null && !currentName.equals(incomingClass)) {
                        return;
                    }
                    manager.lastScreenClass = incomingClass;
                    manager.lastScreen = null;
                } else {
                    String incomingName = (String) extra;
                    // With an explicit name the new record replaces the current one whatever class
                    // was recorded before.
                    ScreenRecord incomingScreen = new ScreenRecord(timestamp, incomingName, explicitName);
                    ScreenManager manager = host.manager;
                    manager.worker().checkThread();
                    String currentName = manager.lastScreenClass;
                    if (currentName != null) {
                        currentName.equals(incomingClass);
                    }
                    manager.lastScreenClass = incomingClass;
                    manager.lastScreen = incomingScreen;
                }
            }
        }
    }

    /**
     * The payload meaning depends on kind: for kind 1 firstText and secondText are the strings
     * handed to setUserAttribute and extra is the value; for kind 0 firstText is the explicit name
     * and secondText the screen class.
     */
    public DeferredTask(Object owner, String firstText, String secondText, Object extra, long timestamp, int kind) {
        this.kind = kind;
        this.firstText = firstText;
        this.secondText = secondText;
        this.extra = extra;
        this.timestamp = timestamp;
        this.owner = owner;
    }

    /**
     * The controller is null-checked here, so a missing owner fails at construction instead of
     * when the task runs on another thread.
     */
    public DeferredTask(ScreenTrackingController wrapper, Bundle params, ScreenRecord presentScreen, ScreenRecord nextScreen, long eventTime) {
        this.kind = 2;
        this.firstText = params;
        this.secondText = presentScreen;
        this.extra = nextScreen;
        this.timestamp = eventTime;
        Objects.requireNonNull(wrapper);
        this.owner = wrapper;
    }

}
