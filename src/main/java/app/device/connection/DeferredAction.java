/*
 * Runnable that holds one target object and one boolean, and when run applies the boolean to the
 * target in a way chosen by kind. The kinds cover a settings flag, an audio skip-silence event,
 * starting a download through a newly built REST client, an AR tool flag, a switch's checked
 * state, camera active state, and blocking touch on a screen's window. run() casts target without
 * checking, so the caller must pass an object whose type matches the kind.
 */
package app.device.connection;

import android.view.Window;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.utils.futures.FutureChain;
import androidx.concurrent.futures.CallbackToFutureAdapter;

import app.api.HeaderInterceptor;
import app.ar.tools.ArToolController;
import app.ar.tools.CameraController;
import app.ar.tools.StateMapper;
import app.jalnetec.util.ErrorUtils;
import app.camera.CameraActiveState;
import app.coroutines.CoroutineDispatchers;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineDispatcher;
import restclient.ApiRetrofit;
import restclient.RetrofitBuilder;
import app.logging.Logger2;
import app.network.api.RalneLioApi;
import app.network.api.NetworkPrintApi;
import app.print.BaseScreenActivity;
import app.printer2.ArDownloadCoroutine;
import app.printer2.DownloadTarget;
import app.printer2.NetworkDownloadCoroutine;
import app.toggle.SwitchHolder;

import com.elsadex.instaxsquarelink.ui.settings.SettingsActivity;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.gson.Gson;

import kotlin.coroutines.CoroutineContext;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class DeferredAction implements Runnable {
    // Selects which deferred action run() performs.
    public final int kind;
    /**
     * The object that run() acts on; a type that does not match kind makes the cast in run() throw
     * ClassCastException.
     */
    public final Object target;
    /**
     * The boolean applied to the target; its meaning depends on kind.
     */
    public final boolean flag;

    public DeferredAction(Object obj, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.flag = z;
    }

    /**
     * Same as the other constructor with the first two arguments swapped.
     */
    public DeferredAction(boolean z, Object obj, int i) {
        this.kind = i;
        this.flag = z;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kind 0 passes the flag to the settings screen's applyFlag.
            case 0:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                boolean z = this.flag;
                int i = SettingsActivity.DEFAULT_VALUE;
                settingsActivity.applyFlag(z);
                return;
            // Kind 1 reports a change in the skip-silence setting through the audio event
            // dispatcher.
            case 1:
                ((AudioRendererEventListener.EventDispatcher) this.target).skipSilenceEnabledChanged(this.flag);
                return;
            // Kind 2 builds a REST client for the production API URL and then starts a download
            // coroutine for the target.
            case 2:
                DownloadTarget downloadTarget = (DownloadTarget) this.target;
                try {
                    // Wraps the download target for the header interceptor that is added to the
                    // HTTP client below.
                    ActivityAction activityAction = new ActivityAction(downloadTarget, 22);
                    RetrofitBuilder retrofitBuilder = new RetrofitBuilder();
                    retrofitBuilder.baseUrl(app.printer2.ServerEnvironment.PROD.getApiUrl());
                    Gson gson = new Gson();
                    app.json.GsonConverterFactory converterFactory = new app.json.GsonConverterFactory(gson);
                    retrofitBuilder.converterFactories.add(converterFactory);
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    // Read and connect timeouts are both 90 seconds, and the header interceptor
                    // runs on every request this client sends.
                    OkHttpClient client = builder.readTimeout(90L, timeUnit).connectTimeout(90L, timeUnit).addInterceptor(new HeaderInterceptor(activityAction, 1)).build();
                    Objects.requireNonNull(client, "client == null");
                    retrofitBuilder.client = client;
                    ApiRetrofit build = retrofitBuilder.build();
                    // True selects the AR API and ArDownloadCoroutine, false selects the print API
                    // and NetworkDownloadCoroutine. Both launch on a scope built from the shared
                    // dispatcher and the target's coroutine context.
                    if (this.flag) {
                        RalneLioApi ralneLioApi = (RalneLioApi) build.create(RalneLioApi.class);
                        CoroutineDispatcher dispatcherProvider = CoroutineDispatchers.provider;
                        CoroutineContext abstractElement = downloadTarget.coroutineContext;
                        // getClass() throws NullPointerException if the shared dispatcher is null,
                        // before it is combined with the context.
                        dispatcherProvider.getClass();
                        CoroutineLauncher.launch(CoroutineLauncher.createScope(android.support.v4.media.a_2.v(dispatcherProvider, abstractElement)), null, new ArDownloadCoroutine(ralneLioApi, downloadTarget, null), 3);
                        return;
                    }
                    NetworkPrintApi networkPrintApi = (NetworkPrintApi) build.create(NetworkPrintApi.class);
                    CoroutineDispatcher dispatcherProvider2 = CoroutineDispatchers.provider;
                    CoroutineContext abstractElement2 = downloadTarget.coroutineContext;
                    dispatcherProvider2.getClass();
                    CoroutineLauncher.launch(CoroutineLauncher.createScope(android.support.v4.media.a_2.v(dispatcherProvider2, abstractElement2)), null, new NetworkDownloadCoroutine(networkPrintApi, downloadTarget, null), 3);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    ArrayList arrayList = Logger2.logList;
                    Logger2.log(StateMapper.format("FileDownloader : ", e.getMessage()));
                    ErrorUtils.sendDefaultError(downloadTarget.activity);
                    return;
                }
            // Kind 3 stores the flag on the AR tool controller. Only when the flag turns on while
            // currentState is 4 does it also call applyState(false).
            case 3:
                ArToolController arToolController = (ArToolController) this.target;
                boolean z2 = this.flag;
                arToolController.flagEnabled = z2;
                if (z2 && arToolController.currentState == 4) {
                    arToolController.applyState(false);
                    return;
                }
                return;
            // Kind 4 sets the held switch's checked state to the flag.
            case 4:
                ((SwitchHolder) this.target).toggle.setChecked(this.flag);
                return;
            // Kind 5 acts only when the flag differs from the current active value, so repeating
            // the same value does nothing.
            case 5:
                CameraActiveState cameraActiveState = (CameraActiveState) this.target;
                boolean z3 = cameraActiveState.active;
                boolean z4 = this.flag;
                if (z3 != z4) {
                    cameraActiveState.active = z4;
                    // Becoming active runs a start that was left pending, then clears pendingStart
                    // so that start runs once.
                    if (z4) {
                        if (cameraActiveState.pendingStart) {
                            CameraController cameraController = cameraActiveState.controller;
                            Objects.requireNonNull(cameraController);
                            // The listener attached to the resulting future runs on the state's
                            // executor.
                            FutureChain.from(com.bumptech.glide.d_2.j(new com.google.firebase.inappmessaging.internal.p_2(cameraController, 9))).addListener(new androidx.activity.j_2(cameraActiveState, 29), cameraActiveState.executor);
                            cameraActiveState.pendingStart = false;
                            return;
                        }
                        return;
                    }
                    // Becoming inactive fails any outstanding completer with
                    // OperationCanceledException and then drops it, so the completer is completed
                    // at most once.
                    CameraControl.OperationCanceledException cameraControl$OperationCanceledException = new CameraControl.OperationCanceledException("The camera control has became inactive.");
                    CallbackToFutureAdapter.Completer<Object> completer = cameraActiveState.completer;
                    if (completer != null) {
                        completer.setException(cameraControl$OperationCanceledException);
                        cameraActiveState.completer = null;
                        return;
                    }
                    return;
                }
                return;
            // Kind 6 and any other unlisted kind treat the target as a BaseScreenActivity. True
            // clears the touch-blocking flag and false sets it; a null window is skipped.
            default:
                boolean z5 = this.flag;
                BaseScreenActivity baseScreenActivity = (BaseScreenActivity) this.target;
                // Flag 16 blocks touch input on the window while set.
                if (z5) {
                    Window window = baseScreenActivity.getWindow();
                    if (window != null) {
                        window.clearFlags(16);
                        return;
                    }
                    return;
                }
                Window window2 = baseScreenActivity.getWindow();
                if (window2 != null) {
                    // The mask 16 limits the change to that one bit, so the window's other flags
                    // are kept.
                    window2.setFlags(16, 16);
                    return;
                }
                return;
        }
    }
}
