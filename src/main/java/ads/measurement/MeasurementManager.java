package ads.measurement;

import adsapi.AppSourceParams;
import adsapi.DeletionParams;
import adsapi.MeasurementService;
import adsapi.WebSourceParams;
import adsapi.WebTriggerParams;

import android.net.Uri;
import android.view.InputEvent;

import calls.ServiceCall;
import calls.SourceCall;

import checks.ParamChecks;

import com.google.common.util.concurrent.ListenableFuture;

import jobs.UriJob;

import tasks.TaskDispatchers;
import tasks.TaskScopes;

/** Future-based wrapper that runs measurement calls asynchronously. */
public final class MeasurementManager {

    /**
     * Every launched job receives this manager, so this service is reached through it.
     */
    public final MeasurementService measurementService;

    /**
     * @param measurementService injected reference to measurement service
     */
    public MeasurementManager(MeasurementService measurementService) {
        this.measurementService = measurementService;
    }

    public final ListenableFuture getMeasurementApiStatus() {
        // A new scope over the standard dispatcher is created on every call; this object keeps no
        // scope of its own.
        return com.bumptech.glide.d_2.b(TaskScopes.launchAsync(TaskScopes.create(TaskDispatchers.standard), new ServiceCall(this, null, 1)));
    }

    public final ListenableFuture registerSource(Uri attributionSource, InputEvent inputEvent) {
        // The argument check runs on the calling thread before any job is launched, so it is not
        // deferred into the future.
        ParamChecks.requireParam(attributionSource, "attributionSource");
        return com.bumptech.glide.d_2.b(TaskScopes.launchAsync(TaskScopes.create(TaskDispatchers.standard), new SourceCall(this, attributionSource, inputEvent, null, 2)));
    }

    public final ListenableFuture registerTrigger(Uri trigger) {
        // Checked before launching, as in registerSource, so the check is never deferred into the
        // future.
        ParamChecks.requireParam(trigger, "trigger");
        return com.bumptech.glide.d_2.b(TaskScopes.launchAsync(TaskScopes.create(TaskDispatchers.standard), new UriJob(this, trigger, null, 9)));
    }

    /** Not supported here: always fails after the argument check. */
    public final ListenableFuture registerWebSource(WebSourceParams request) {
        ParamChecks.requireParam(request, "request");
        throw null;
    }

    /** Not supported here: always fails after the argument check. */
    public final ListenableFuture registerWebTrigger(WebTriggerParams request) {
        ParamChecks.requireParam(request, "request");
        throw null;
    }

    /** Not supported here: always fails after the argument check. */
    public final ListenableFuture registerAppToAppSource(AppSourceParams request) {
        ParamChecks.requireParam(request, "request");
        throw null;
    }

    /**
     * Not supported here: always fails after the argument check.
     *
     * @param deletionRequest deletion request
     */
    public final ListenableFuture deleteRegistrations(DeletionParams deletionRequest) {
        ParamChecks.requireParam(deletionRequest, "deletionRequest");
        throw null;
    }
}
