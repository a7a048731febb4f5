package androidx.emoji2.text;

/** Static helper that starts a config's metadata loader (the loader getter is package-protected). */
public final class l_2 {
    private l_2() {
    }

    public static void load(EmojiCompat.Config config, EmojiCompat.MetadataRepoLoaderCallback callback) {
        config.getMetadataRepoLoader().load(callback);
    }
}
