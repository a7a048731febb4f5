/*
 * Click handler for the AR capture preview screen. Mode 0 simply closes the activity. Any other
 * mode, when isClickAllowed(1000) permits, shares the preview file through a chooser and logs an
 * AR_PRINT_SHARE event with the AR data uid and shoot mode.
 */
package app.selvatia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import app.text.StringUtils;
import core.AppContext;
import analytics.AnalyticsEvent;
import analytics.WeldevikAnalytics;

import com.elsadex.instaxsquarelink.ui.ralnelio.jalnetec.ArCapturePreviewActivity;

import java.io.File;

public final class ArPreviewClickListener implements View.OnClickListener {
    public final int mode;
    public final ArCapturePreviewActivity activity;
    public ArPreviewClickListener(ArCapturePreviewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch(mode) {
            case 0:
                activity.finish();
                break;
            default:
                if (activity.isClickAllowed(1000)) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    // The authority is the package name plus ".provider" and must match the
                    // authority of the app's declared FileProvider. A missing previewFileUri extra
                    // becomes the path "null" through String.valueOf.
                    Uri uri = FileProvider.getUriForFile(activity,
                            StringUtils.concat(activity.getApplicationContext().getPackageName(), ".provider"),
                            new File(String.valueOf(activity.getIntent().getStringExtra("previewFileUri"))));
                    intent.setType("*/*");
                    // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read
                    // the content URI.
                    intent.addFlags(1);
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    activity.startActivity(Intent.createChooser(intent, "Share image using"));
                    WeldevikAnalytics settings = WeldevikAnalytics.getInstance();
                    String arDataUid = activity.getIntent().getStringExtra("jalneTecDataUid");
                    String shootModeLabel;
                    // IMAGE is reported as still, and any other mode as video.
                    if (activity.getShootMode() == ShootMode.IMAGE) {
                        shootModeLabel = "still";
                    } else {
                        shootModeLabel = "video";
                    }
                    boolean enabled = settings.isEnabled();
                    AnalyticsEvent event = AnalyticsEvent.AR_PRINT_SHARE;
                    // Only the Firebase event depends on isEnabled; the second logger below
                    // receives the same event and parameters on every share.
                    if (enabled) {
                        AppContext.firebaseLogger().logEvent(event,
                                com.google.android.gms.internal.mlkit_vision_text_common.a_2.f("ar_id", arDataUid,
                                "shoot_mode", shootModeLabel));
                    }
                    com.bumptech.glide.d_2.m()
                            .logEvent(event,
                            com.google.android.gms.internal.mlkit_vision_text_common.a_2.l("ar_id", arDataUid,
                            "shoot_mode", shootModeLabel));
                }
                break;
        }
    }
}
