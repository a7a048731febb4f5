package androidx.emoji2.text;

import android.util.SparseArray;

import app.emoji.MetadataNode;

/**
 * A node of the app's emoji trie as emoji2's processor walks it (emoji2's own node is private to
 * that library): {@link #a} holds the children by code point, {@link #b} the emoji ending here.
 */
public class n_2 extends MetadataNode {
    public final SparseArray<MetadataNode> a;
    public q_2 b;

    public n_2(int defaultChildrenSize) {
        super(defaultChildrenSize);
        this.a = children;
    }
}
