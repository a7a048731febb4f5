package app.cache.key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import packet.Hashing;

import app.cache.CacheKey;

/**
 * Cache key made of an int and a wrapped key.
 */
public final class DigestIntKey implements CacheKey {
    public final int hash;
    public final CacheKey key;

    public DigestIntKey(int i, CacheKey cacheKey) {
        this.hash = i;
        this.key = cacheKey;
    }

    @Override // app.cache.CacheKey
    public final void updateDigest(MessageDigest messageDigest) {
        this.key.updateDigest(messageDigest);
        messageDigest.update(ByteBuffer.allocate(4).putInt(this.hash).array());
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof DigestIntKey) {
            DigestIntKey digestIntKey = (DigestIntKey) obj;
            if (this.hash == digestIntKey.hash && this.key.equals(digestIntKey.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.hash;
        CacheKey cacheKey = this.key;
        return Hashing.combine(i, cacheKey);
    }
}
