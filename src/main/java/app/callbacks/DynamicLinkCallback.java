/*
 * Adapts a DynamicLinkDownloaderActivity into a Kotlin Function0 whose invocation makes the
 * activity proceed and returns Unit.
 */
package app.callbacks;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import com.elsadex.instaxsquarelink.ui.dynamiclink.DynamicLinkDownloaderActivity;

public final class DynamicLinkCallback implements Function0 {
    public final int variant;
    public final DynamicLinkDownloaderActivity activity;

    public DynamicLinkCallback(DynamicLinkDownloaderActivity dynamicLinkDownloaderActivity, int i) {
        this.variant = i;
        this.activity = dynamicLinkDownloaderActivity;
    }

    @Override
    public final Object invoke() {
        int requestCode = DynamicLinkDownloaderActivity.requestCode;
        // Runs on every invocation regardless of variant, so invoking twice calls proceed twice.
        this.activity.proceed();
        return Unit.INSTANCE;
    }
}
