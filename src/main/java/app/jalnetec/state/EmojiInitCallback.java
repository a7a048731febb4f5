/*
 * Receives the outcome of EmojiCompat initialization. Success is logged at info level. Failure is
 * logged with its throwable and reported under the emoji init catalog entry.
 */
package app.jalnetec.state;

import androidx.emoji2.text.EmojiCompat;

import app.jalnetec.display.ErrorCatalog;
import android.support.v4.media.AppUtils;

import android.util.Log;

public final class EmojiInitCallback extends EmojiCompat.InitCallback {
    @Override
    public final void onFailed(Throwable th) {
        Log.e("EmojiHelper", "EmojiCompat initialization failed", th);
        // A null throwable still produces a message, with "null" after the colon.
        String str = "EmojiCompat initialization failed:" + (th != null ? th.getMessage() : null);
        AppUtils.reportFailure(ErrorCatalog.EMOJI_COMPAT_INIT_FAILED, str);
    }

    @Override
    public final void onInitialized() {
        Log.i("EmojiHelper", "EmojiCompat initialized");
    }
}
