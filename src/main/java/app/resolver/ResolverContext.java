/*
 * Holder whose final fields bundle an entry list, a color result store, an image history status
 * and a content resolver, so they can be passed around as one object.
 */
package app.resolver;

import android.content.ContentResolver;

import java.util.ArrayList;

import history.ImageHistoryStatus;

public final class ResolverContext {
    /**
     * The reference is final, but the list itself can still be changed by anyone who holds it.
     */
    public final ArrayList entries;
    public final ColorResultStore settings;
    public final ImageHistoryStatus store;
    public final ContentResolver resolver;

    public ResolverContext(ArrayList arrayList, ColorResultStore colorResultStore, ImageHistoryStatus imageHistoryStatus, ContentResolver contentResolver) {
        this.entries = arrayList;
        this.settings = colorResultStore;
        this.store = imageHistoryStatus;
        this.resolver = contentResolver;
    }
}
