package app.jalnetec.state;

import E0.b_2;

import app.jalnetec.display.ErrorCatalog;
import app.jalnetec.util.AppUtils;

import android.util.Log;

public final class EmojiInitCallback extends b_2 {
    @Override
    public final void a(Throwable th) {
        Log.e("EmojiHelper", "EmojiCompat initialization failed", th);
        // A null throwable puts the text "null" after the colon rather than throwing.
        String str = "EmojiCompat initialization failed:" + (th != null ? th.getMessage() : null);
        AppUtils.reportFailure(ErrorCatalog.EMOJI_COMPAT_INIT_FAILED, str);
    }

    @Override
    public final void b() {
        Log.i("EmojiHelper", "EmojiCompat initialized");
    }
}
