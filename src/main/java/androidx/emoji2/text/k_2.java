package androidx.emoji2.text;

/** Told of each emoji sequence found in a text; answers whether to keep looking. */
public interface k_2 {
    boolean o(CharSequence sequence, int start, int end, q_2 metadata);

    Object getResult();
}
