/*
 * Bundles many unrelated single-method callbacks in one class: each instance carries a payload and
 * a kind code, and the method called picks the behaviour. create wires up crash reporting: it
 * reads package and build data, builds a settings controller and picks a settings task, installs a
 * new default uncaught-exception handler that is given the previous one, runs y6.t_2 with a short
 * wait when the initialization marker file exists and the network is up, and passes the last
 * startup step with startupExecutor to y4.k_2.c. onResponse turns camera and recorder device-info
 * replies into a login result, firmware update, rejection or restart.
 */
package crashlytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import c6.s1_2;

import com.google.firebase.crashlytics.CrashlyticsRegistrar;
import com.pelvilor.manythingviewer.PelvilorCustom.PelvilorApplication;
import com.pelvilor.manythingviewer.R;

import app.account.ApiClient;
import app.alertrules.AlertRulesPresenter;
import camera.setup.CameraPasswordSetup;
import app.device.CameraDevice;
import app.device.setup.CloudInstaller;
import shadow.IotShadowManager;
import app.poll.HeaderView;
import app.ptz.PtzPresenter;
import hikvision.setup.DigestHttpClient;
import hikvision.setup.FirmwareUpdateThread;
import hikvision.setup.RecorderSetup;
import hikvision.setup.ResponseHandler;
import app.settings.AnalyticsSetting;
import app.settings.NvrModeSetting;
import callbacks.ResultCallback;
import cloud.pelrerix.UnlinkPresenter;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import y4.y_2;

import y6.c0_2;
import y6.d0_2;
import y6.f0_2;
import y6.h0_2;
import y6.z_2;

/**
 * Shared implementation of several callbacks; {@code kind} selects which one this instance stands for.
 */
public final class CrashlyticsHandler implements Component, v1.t_2.b_2, t3.n_2.a_2, com.google.firebase.inject.Deferred.DeferredHandler, ResponseHandler,
        io.reactivex.functions.Consumer, ResultCallback, HeaderView.BackHandler, io.reactivex.functions.Action {

    /**
     * Only accept, onResponse and create switch on kind; every other callback casts payload directly,
     * so payload must match whichever interface the instance is used through.
     */
    public final int kind;
    /**
     * Set once in the constructor with no type check; a payload of the wrong class fails with
     * ClassCastException only when a callback casts it.
     */
    public final Object payload;

    public CrashlyticsHandler(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Groups cursor rows into the payload map: column 0 is the long key, and columns 1 and 2
     * become a v1.t_2.c_2 entry in that key's set. The map is changed in place and null is
     * returned; sets already in the map are reused, so repeated calls accumulate. Example: rows
     * (7,"a","b") and (7,"c","d") leave key 7 mapped to one set holding both entries.
     */
    @Override
    public Object apply(Object obj) {
        Map map = (Map) this.payload;
        Cursor cursor = (Cursor) obj;
        // Reads from the cursor's current position to its end; the cursor is not closed here.
        while (cursor.moveToNext()) {
            long key = cursor.getLong(0);
            Set set = (Set) map.get(Long.valueOf(key));
            // The first row for a key creates and stores its set, so later rows with the same key
            // land in the same set.
            if (set == null) {
                set = new HashSet();
                map.put(Long.valueOf(key), set);
            }
            v1.t_2.c_2 entry = new v1.t_2.c_2(cursor.getString(1), cursor.getString(2), null);
            set.add(entry);
        }
        return null;
    }

    @Override
    public void accept(Object obj) {
        switch (this.kind) {
            case 5:
                AlertRulesPresenter presenter = (AlertRulesPresenter) this.payload;
                ((app.presenter.EventSource<app.alertrules.AlertRulesView>) presenter).view.showRule(presenter.view);
                return;
            // obj must be an ApiClient.Response. 404, 403 and 200 each log a distinct event before
            // updating the view or state; any other code shows the generic unlink error first and
            // then logs adapter_unlink_failed.
            case 8:
                UnlinkPresenter unlinkPresenter = (UnlinkPresenter) this.payload;
                ApiClient.Response response = (ApiClient.Response) obj;
                Objects.requireNonNull(unlinkPresenter);
                int code = response.statusCode;
                if (code == 404) {
                    unlinkPresenter.getCallback().logEvent("unlink_adapter", "unlink_failure_404", unlinkPresenter.getCloudIdJson());
                    unlinkPresenter.view.showErrorNotFound();
                } else if (code == 403) {
                    unlinkPresenter.getCallback().logEvent("unlink_adapter", "unlink_failure_403", unlinkPresenter.getCloudIdJson());
                    unlinkPresenter.view.showErrorDifferentAccount();
                } else if (code == 200) {
                    unlinkPresenter.getCallback().logEvent("unlink_adapter", "unlink_success_200", unlinkPresenter.getCloudIdJson());
                    // Set before publishUpdate is called, so it is already true by the time the
                    // publish callback could run.
                    unlinkPresenter.waitingForUninstall = true;
                    ((IotShadowManager) unlinkPresenter.getHost()).publishUpdate(CameraDevice.buildUninstallShadow(Boolean.TRUE).toString(), new l1.c_2(unlinkPresenter, 15));
                } else {
                    unlinkPresenter.view.showErrorUnlink();
                    unlinkPresenter.getCallback().logEvent("unlink_adapter", "adapter_unlink_failed", unlinkPresenter.getCloudIdJson());
                }
                return;
            case 10:
                NvrModeSetting nvrModeSetting = (NvrModeSetting) this.payload;
                nvrModeSetting.activity.showDialog("", "", 3);
                return;
            // Every kind other than 5, 8 and 10 lands here, so for those kinds payload must be a
            // PtzPresenter and obj an ApiClient.Response.
            default:
                PtzPresenter ptzPresenter = (PtzPresenter) this.payload;
                ApiClient.Response response2 = (ApiClient.Response) obj;
                Objects.requireNonNull(ptzPresenter);
                String body = response2.body;
                return;
        }
    }

    /**
     * Only a result of exactly 1 counts as success: the progress text is set from
     * all_cameras_uninstalled with -2 and uninstall_complete is logged; every other value goes to
     * reportFailure.
     */
    @Override
    public void onResult(int result) {
        CloudInstaller cloudInstaller = (CloudInstaller) this.payload;
        Objects.requireNonNull(cloudInstaller);
        if (result == 1) {
            cloudInstaller.setProgress(PelvilorApplication.getInstance().getString(R.string.all_cameras_uninstalled), -2);
            cloudInstaller.analytics.logAction("uninstall_complete");
            return;
        }
        cloudInstaller.reportFailure();
    }

    /**
     * kind 0 behaves like ConstantComponent and returns payload; any other kind treats payload as
     * a CrashlyticsRegistrar, builds and starts the crash-reporting core and returns it wrapped in
     * u6.d_2, or returns null when the app's own PackageInfo cannot be found.
     */
    @Override
    public Object create(ComponentContainer componentContainer) {
        switch (this.kind) {
            case 0:
                return this.payload;
            default:
                // requireNonNull makes a null payload fail with NullPointerException before any
                // dependency is fetched.
                CrashlyticsRegistrar crashlyticsRegistrar = (CrashlyticsRegistrar) this.payload;
                Objects.requireNonNull(crashlyticsRegistrar);
                p6.d_2 firebaseApp = componentContainer.get(p6.d_2.class);
                com.google.firebase.inject.Deferred nativeDeferred = componentContainer.getDeferred(v6.a_2.class);
                com.google.firebase.inject.Deferred analyticsDeferred = componentContainer.getDeferred(r6.a_2.class);
                s7.d_2 installations = componentContainer.get(s7.d_2.class);
                firebaseApp.a();
                Context appContext = firebaseApp.a;
                String packageName = appContext.getPackageName();
                d7.d_2 fileStore = new d7.d_2(appContext);
                z_2 arbiter = new z_2(firebaseApp);
                d0_2 idManager = new d0_2(appContext, packageName, installations, arbiter);
                v6.b_2 nativeProvider = new v6.b_2(nativeDeferred);
                u6.a_2 analyticsProxy = new u6.a_2(analyticsDeferred);
                // Named executor handed to the core; a second executor named for startup is
                // created later for the settings tasks and the final startup step.
                ExecutorService executorService = c0_2.a("Crashlytics Exception Handler");
                y6.u_2 core = new y6.u_2(firebaseApp, idManager, nativeProvider, arbiter, new l1.c_2(analyticsProxy, 8), new u1.p_2(analyticsProxy, 6), fileStore, executorService);
                firebaseApp.a();
                String appId = firebaseApp.c.b;
                String buildId = y6.e_2.d(appContext);
                v6.c_2 versionProvider = new v6.c_2(appContext);
                // Fallback kept when PackageInfo.versionName is null.
                String versionName = "0.0";
                u6.d_2 result = null;
                // Only NameNotFoundException is caught; it makes create return result, which is
                // never assigned and so is null. The IllegalStateException for a missing build ID
                // is not caught and leaves create.
                try {
                    String appPackageName = appContext.getPackageName();
                    String installerPackage = idManager.d();
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appPackageName, 0);
                    // Uses the int versionCode field rendered as a decimal string, e.g. 21 becomes
                    // "21".
                    String versionCode = Integer.toString(packageInfo.versionCode);
                    String packageVersionName = packageInfo.versionName;
                    if (packageVersionName != null) {
                        versionName = packageVersionName;
                    }
                    y6.a_2 appData = new y6.a_2(appId, buildId, installerPackage, appPackageName, versionCode, versionName, versionProvider);
                    ExecutorService startupExecutor = c0_2.a("com.google.firebase.crashlytics.startup");
                    v5.e_2 requestFactory = new v5.e_2();
                    String installerName = idManager.d();
                    b3.h_2 timeProvider = new b3.h_2(7);
                    d.s_2 settingsParser = new d.s_2(timeProvider);
                    r0.j_2 cachedSettings = new r0.j_2(fileStore);
                    // The settings endpoint is built by substituting appId into a fixed URL
                    // template with Locale.US formatting.
                    s1_2 settingsCall = new s1_2(String.format(Locale.US, "https://firebase-settings.crashlytics.com/spi/v2/platforms/android/gmp/%s/settings", appId), requestFactory);
                    // Device model is manufacturer and model joined as "manufacturer/model", each
                    // passed through idManager.e first.
                    String deviceModel = String.format(Locale.US, "%s/%s", idManager.e(Build.MANUFACTURER), idManager.e(Build.MODEL));
                    String osBuildVersion = idManager.e(Build.VERSION.INCREMENTAL);
                    String osDisplayVersion = idManager.e(Build.VERSION.RELEASE);
                    // Instance id inputs: build ID (read again from the context), appId,
                    // versionName and versionCode. Null entries are dropped; the rest lose every
                    // hyphen, are lowercased, sorted and concatenated. Example: "1:abc-DEF",
                    // "2.1", "21" give "1:abcdef", "2.1", "21" (already sorted, since '.' sorts
                    // before '1'), joined as "1:abcdef2.121". An empty join leaves instanceId null
                    // instead of calling y6.e_2.k.
                    String[] idParts = {y6.e_2.d(appContext), appId, versionName, versionCode};
                    ArrayList normalizedParts = new ArrayList();
                    for (int i = 0; i < 4; i++) {
                        String part = idParts[i];
                        if (part != null) {
                            normalizedParts.add(part.replace("-", "").toLowerCase(Locale.US));
                        }
                    }
                    // Sorting makes the joined string independent of the order of idParts.
                    Collections.sort(normalizedParts);
                    StringBuilder builder = new StringBuilder();
                    Iterator it = normalizedParts.iterator();
                    while (it.hasNext()) {
                        builder.append((String) it.next());
                    }
                    String joinedIds = builder.toString();
                    String instanceId = joinedIds.length() > 0 ? y6.e_2.k(joinedIds) : null;
                    // 4 is passed when idManager.d() gives an installer name, 1 when it returns
                    // null.
                    int deliveryMechanism = a1.d_2.g(installerName != null ? 4 : 1);
                    f7.g_2 settingsRequest = new f7.g_2(appId, deviceModel, osBuildVersion, osDisplayVersion, idManager, instanceId, versionName, versionCode, deliveryMechanism);
                    f7.d_2 settingsController = new f7.d_2(appContext, settingsRequest, timeProvider, settingsParser, cachedSettings, settingsCall, arbiter);
                    y4.h_2 settingsTask;
                    f7.b_2 cachedSettingsData;
                    // Fast path: when the stored existing_instance_identifier preference equals
                    // settingsController.b.f and settingsController.a(1) returns settings, those
                    // are stored in h, passed to b of i.get(), and settingsTask is an
                    // already-completed task holding null. Otherwise settings from a(3), if any,
                    // are applied the same way and the controller also waits on the arbiter tasks.
                    if (y6.e_2.f(settingsController.a).getString("existing_instance_identifier", "").equals(settingsController.b.f)
                            && (cachedSettingsData = settingsController.a(1)) != null) {
                        settingsController.h.set(cachedSettingsData);
                        settingsController.i.get().b(cachedSettingsData);
                        settingsTask = y4.k_2.e(null);
                    } else {
                        f7.b_2 expiredSettings = settingsController.a(3);
                        if (expiredSettings != null) {
                            settingsController.h.set(expiredSettings);
                            settingsController.i.get().b(expiredSettings);
                        }
                        // The same completer is attached to both arbiter tasks on startupExecutor,
                        // and settingsTask continues from completion.a through f7.c_2 on that
                        // executor.
                        z_2 controllerArbiter = settingsController.g;
                        y_2 automaticTask = controllerArbiter.g.a;
                        y_2 explicitTask;
                        // explicitTask is read while holding the monitor of controllerArbiter.c,
                        // unlike automaticTask.
                        synchronized (controllerArbiter.c) {
                            explicitTask = controllerArbiter.d.a;
                        }
                        ExecutorService sharedExecutor = h0_2.a;
                        y4.i_2 completion = new y4.i_2();
                        u1.p_2 completer = new u1.p_2(completion, 7);
                        automaticTask.f(startupExecutor, completer);
                        explicitTask.f(startupExecutor, completer);
                        settingsTask = completion.a.o(startupExecutor, new f7.c_2(settingsController));
                    }
                    // Attaches a g4.a_2 listener on the startup executor to whichever settings
                    // task was chosen.
                    settingsTask.f(startupExecutor, new g4.a_2());
                    Context coreContext = core.a;
                    // Resolution order for RequireBuildId: a bool resource, then a string resource
                    // parsed with Boolean.parseBoolean, else true; only a resource id above zero
                    // is used, and a null context or Resources also gives true. Example: a string
                    // resource "TRUE" gives true, "yes" gives false.
                    boolean requireBuildId;
                    if (coreContext != null) {
                        Resources resources = coreContext.getResources();
                        if (resources != null) {
                            int boolId = y6.e_2.e(coreContext, "com.crashlytics.RequireBuildId", "bool");
                            if (boolId > 0) {
                                requireBuildId = resources.getBoolean(boolId);
                            } else {
                                int stringId = y6.e_2.e(coreContext, "com.crashlytics.RequireBuildId", "string");
                                if (stringId > 0) {
                                    requireBuildId = Boolean.parseBoolean(coreContext.getString(stringId));
                                } else {
                                    requireBuildId = true;
                                }
                            }
                        } else {
                            requireBuildId = true;
                        }
                    } else {
                        requireBuildId = true;
                    }
                    // Startup continues when the build ID is not required or appData.b is
                    // non-empty; TextUtils.isEmpty treats null and "" alike, so either leads to
                    // the throw below when the ID is required.
                    if (!requireBuildId || !TextUtils.isEmpty(appData.b)) {
                        // The y6.d_2 instance is built from core.h before the static y6.d_2.b is
                        // read as the session id.
                        new y6.d_2(core.h);
                        String sessionId = y6.d_2.b;
                        boolean initInBackground = false;
                        // If any Exception escapes this block, core.g is cleared, initInBackground
                        // stays false, and create still passes on the final step and returns the
                        // core.
                        try {
                            d7.d_2 coreFiles = core.i;
                            // Two markers are created over the same file store, named crash_marker
                            // and initialization_marker; core.e is the initialization one.
                            core.f = new t2.c_2("crash_marker", coreFiles, 7);
                            core.e = new t2.c_2("initialization_marker", coreFiles, 7);
                            y6.f_2 backgroundWorker = core.m;
                            z6.g_2 userMetadata = new z6.g_2(sessionId, coreFiles, backgroundWorker);
                            d7.d_2 logFiles = core.i;
                            z6.c_2 logFileManager = new z6.c_2(logFiles);
                            g7.a_2 stackTraceTrimmer = new g7.a_2(1024, new g7.c_2[]{new a0.m_2(10)});
                            d7.d_2 reportFiles = core.i;
                            f0_2 reportingCoordinator = f0_2.b(core.a, core.h, reportFiles, appData, logFileManager, userMetadata, stackTraceTrimmer, settingsController, core.c);
                            core.g = new y6.n_2(core.a, core.m, core.h, core.b, core.i, core.f, appData, userMetadata, logFileManager, reportingCoordinator, core.n, core.k);
                            // Checked before checkTask is submitted, so it reflects whether the
                            // initialization marker file existed when startup reached this point.
                            boolean markerPresent = core.e.c().exists();
                            // checkTask runs y6.v_2 on core.m; any exception from h0_2.a is
                            // swallowed so startup continues.
                            y4.h_2 checkTask = core.m.b(new y6.v_2(core));
                            try {
                                Boolean.TRUE.equals((Boolean) h0_2.a(checkTask));
                            } catch (Exception ignored) {
                            }
                            y6.n_2 controller = core.g;
                            // The previous default handler must be read before the new one is set;
                            // it is passed into the new y6.y_2, which is also stored in
                            // controller.l.
                            Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                            controller.d.b(new y6.p_2(controller, sessionId));
                            Thread.setDefaultUncaughtExceptionHandler(controller.l = new y6.y_2(new y6.i_2(controller), settingsController, defaultUncaughtExceptionHandler, controller.i));
                            if (markerPresent) {
                                Context networkContext = core.a;
                                boolean connected = true;
                                // checkCallingOrSelfPermission returns 0
                                // (PackageManager.PERMISSION_GRANTED) when granted; without the
                                // permission the network is assumed connected.
                                boolean canCheckNetwork = networkContext.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == 0;
                                if (canCheckNetwork) {
                                    // A null active network counts as disconnected.
                                    NetworkInfo activeNetworkInfo = ((ConnectivityManager) networkContext.getSystemService("connectivity")).getActiveNetworkInfo();
                                    connected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
                                }
                                // With the marker present and a connection, y6.t_2 runs on core.l
                                // and create waits up to 4 seconds; interruption, task failure and
                                // timeout are all ignored, and a timeout does not cancel the
                                // future. Without a connection, or without the marker,
                                // initInBackground is set instead.
                                if (connected) {
                                    y6.t_2 reportTask = new y6.t_2(core, settingsController);
                                    Future<?> future = core.l.submit(reportTask);
                                    try {
                                        future.get(4L, TimeUnit.SECONDS);
                                    } catch (InterruptedException | ExecutionException | TimeoutException ignored) {
                                    }
                                } else {
                                    initInBackground = true;
                                }
                            } else {
                                initInBackground = true;
                            }
                        } catch (Exception e) {
                            core.g = null;
                        }
                        // Passes u6.c_2, built from initInBackground, the core and the settings
                        // controller, together with the startup executor to y4.k_2.c; this happens
                        // whether or not the block above failed.
                        y4.k_2.c(startupExecutor, new u6.c_2(initInBackground, core, settingsController));
                        return new u6.d_2(core);
                    }
                    // Reached only when the build ID is required and appData.b is null or empty.
                    throw new IllegalStateException("The Crashlytics build ID is missing. This occurs when Crashlytics tooling is absent from your app's build configuration. Please review Crashlytics onboarding instructions and ensure you have a valid Crashlytics account.");
                } catch (PackageManager.NameNotFoundException e) {
                    return result;
                }
        }
    }

    /**
     * Casts obj to z1.k1_2.d_2 and calls its X with the payload, so payload must be a z1.n_2.
     */
    @Override
    public void h(Object obj) {
        z1.n_2 value = (z1.n_2) this.payload;
        ((z1.k1_2.d_2) obj).X(value);
    }

    /**
     * kind 3 parses a key=value device parameter reply for CameraPasswordSetup; every other kind
     * treats payload as a RecorderSetup and reads an XML DeviceInfo reply.
     */
    @Override
    public void onResponse(String response) {
        switch (this.kind) {
            case 3:
                CameraPasswordSetup cameraPasswordSetup = (CameraPasswordSetup) this.payload;
                if (cameraPasswordSetup.isOkResponse(response)) {
                    JSONObject info = new JSONObject();
                    // Lines without "=" are skipped. split("=") drops trailing empty strings, so
                    // "k=" gives length 1 and the value ""; text after a second "=" is lost, e.g.
                    // "k=a=b" yields "a". A repeated key overwrites the earlier value in info.
                    String[] lines = response.split("\n");
                    try {
                        // manufacturer is fixed before parsing. If any put throws JSONException,
                        // the remaining lines are skipped and the partly filled info is still
                        // reported with three true flags.
                        info.put("manufacturer", "AXIS");
                        for (String line : lines) {
                            if (line.contains("=")) {
                                String[] pair = line.split("=");
                                String key = pair[0];
                                String value = pair.length > 1 ? pair[1] : "";
                                if ("root.Brand.ProdNbr".equals(key)) {
                                    info.put("model", value);
                                }
                                if ("root.Properties.System.SerialNumber".equals(key)) {
                                    info.put("serial", value);
                                }
                                if ("root.Properties.Firmware.Version".equals(key)) {
                                    info.put("firmware_version", value);
                                }
                                if ("root.Properties.Firmware.BuildNumber".equals(key)) {
                                    info.put("firmware_build", value);
                                }
                                if ("root.Properties.Firmware.BuildDate".equals(key)) {
                                    info.put("firmware_date", value);
                                }
                                if ("root.Brand.ProdType".equals(key)) {
                                    info.put("device_type", value);
                                }
                                if ("root.System.BoaPort".equals(key)) {
                                    info.put("http_port", value);
                                }
                                if ("root.Network.RTSP.Port".equals(key)) {
                                    info.put("rtsp_port", value);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.toString();
                    }
                    cameraPasswordSetup.resultListener.onLoginResult(true, true, true, info);
                    return;
                }
                // configuring is cleared before the error is delegated to handleResponse.
                cameraPasswordSetup.device.configuring = false;
                cameraPasswordSetup.handleResponse(cameraPasswordSetup.resultListener, response);
                return;
            default:
                RecorderSetup recorderSetup = (RecorderSetup) this.payload;
                int defaultValue = RecorderSetup.DEFAULT_VALUE;
                if (recorderSetup.isOkResponse(response)) {
                    // The body must parse as XML with a DeviceInfo element; otherwise the
                    // JSONException text goes to reportError.
                    DigestHttpClient.HttpResponse parsedResponse = DigestHttpClient.parseResponse(response);
                    try {
                        JSONObject deviceInfo = XML.toJSONObject(parsedResponse.body).getJSONObject("DeviceInfo");
                        // Each field is copied only when present, so missing tags keep the
                        // device's earlier values.
                        if (deviceInfo.has("macAddress")) {
                            recorderSetup.device.macAddress = deviceInfo.optString("macAddress");
                        }
                        if (deviceInfo.has("model")) {
                            recorderSetup.device.model2 = deviceInfo.optString("model");
                        }
                        if (deviceInfo.has("serialNumber")) {
                            recorderSetup.device.serialNumber = deviceInfo.optString("serialNumber");
                        }
                        // Starts as true, so a reply without firmwareVersion always counts as
                        // needing an update.
                        boolean needsUpdate = true;
                        boolean lowerThanCap = true;
                        if (!deviceInfo.has("firmwareVersion")) {
                            needsUpdate = true;
                        } else {
                            String currentFirmware = deviceInfo.getString("firmwareVersion");
                            CameraDevice cameraDevice = recorderSetup.device;
                            // The current firmware string is kept in vendorCode, which the too-new
                            // message uses later.
                            cameraDevice.vendorCode = currentFirmware;
                            String newFirmware = cameraDevice.firmware2;
                            String.format("currentFirmwareVersion: %s, newFirmwareVersion: %s", currentFirmware, newFirmware);
                            String releasedDate = deviceInfo.optString("firmwareReleasedDate", null);
                            // firmware2 may carry a build date after "_". Both dates are compared
                            // only when firmwareReleasedDate is present and that suffix exists;
                            // otherwise both are 0 and equal. Example: firmware2
                            // "V4.30.005_210305" gives newBuildDate 210305 and newFirmware
                            // "V4.30.005" for the version comparison. A non-numeric suffix makes
                            // Integer.parseInt throw NumberFormatException, which the
                            // JSONException catch does not handle.
                            String[] datedParts = newFirmware.split("_");
                            int releasedDateNumber = (releasedDate == null || datedParts.length <= 1) ? 0 : Integer.parseInt(AppUtils.intersectChars(releasedDate, "1234567890"));
                            int newBuildDate = (releasedDate == null || datedParts.length <= 1) ? 0 : Integer.parseInt(datedParts[1]);
                            String[] versionParts = newFirmware.split("_");
                            if (versionParts.length > 1) {
                                newFirmware = versionParts[0];
                            }
                            String currentSimple = AppUtils.intersectChars(currentFirmware, "1234567890.");
                            String newSimple = AppUtils.intersectChars(newFirmware, "1234567890.");
                            String.format("currentFirmwareVersionSimple: %s, newFirmwareVersionSimple: %s", currentSimple, newSimple);
                            // lowerThanCap stays true only when an account key exists and
                            // isVersionAtLeast(displayName, currentSimple) holds.
                            if (!recorderSetup.hasAccountKey() || !recorderSetup.isVersionAtLeast(recorderSetup.device.displayName, currentSimple)) {
                                lowerThanCap = false;
                            }
                            String.format("%s isLowerThanFirmwareVersionCap (%s): %s", currentSimple, recorderSetup.device.displayName, Boolean.valueOf(lowerThanCap));
                            // No update only when both the simplified versions and the build dates
                            // match.
                            if (currentSimple.equals(newSimple) && releasedDateNumber == newBuildDate) {
                                needsUpdate = false;
                            }
                        }
                        // Update needed and (below cap or no account key) starts
                        // FirmwareUpdateThread at progress 0.325; update needed otherwise finishes
                        // with the firmware-too-new message built from device name, vendorCode and
                        // app label; no update restarts the recorder.
                        if (needsUpdate) {
                            if (lowerThanCap || !recorderSetup.hasAccountKey()) {
                                recorderSetup.setStatus(AppUtils.getLocalizedString(PelvilorApplication.getInstance(), R.string.downloading_firmware));
                                recorderSetup.setProgress(0.325f);
                                new FirmwareUpdateThread(recorderSetup).start();
                                return;
                            }
                            Context context = PelvilorApplication.getInstance();
                            recorderSetup.finishWithMessage(String.format(AppUtils.getLocalizedString(context, R.string.firmware_version_too_new), recorderSetup.device.name, recorderSetup.device.vendorCode, AppUtils.getAppLabel()));
                            return;
                        }
                        recorderSetup.restartRecorder();
                    } catch (JSONException e2) {
                        e2.toString();
                        recorderSetup.reportError(e2.toString());
                    }
                } else {
                    // A reply that isOkResponse rejects is reported as raw text.
                    recorderSetup.reportError(response);
                }
        }
    }

    /**
     * Called with the provider of the deferred dependency; payload must be a v6.b_2, and its b
     * receives the provided v6.a_2 through set.
     */
    @Override
    public void handle(com.google.firebase.inject.Provider provider) {
        ((v6.b_2) this.payload).b.set((v6.a_2) provider.get());
    }

    /**
     * As an RxJava Action, refreshes the adapter of the activity held by the AnalyticsSetting
     * payload; no thread switch happens here.
     */
    @Override
    public void run() {
        ((AnalyticsSetting) this.payload).activity.refreshAdapter();
    }
}
