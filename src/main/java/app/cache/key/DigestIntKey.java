/*
 * Glide cache key that pairs a wrapped Key with an int, so one source key can yield separate cache
 * entries per int value. The disk digest takes the wrapped key first and then the int; equals and
 * hashCode both use the two parts, so memory and disk lookups agree.
 */
package app.cache.key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

import packet.Hashing;

import com.bumptech.glide.load.Key;

public final class DigestIntKey implements Key {
    public final int hash;
    public final Key key;

    public DigestIntKey(int i, Key cacheKey) {
        this.hash = i;
        this.key = cacheKey;
    }

    @Override // com.bumptech.glide.load.Key
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        this.key.updateDiskCacheKey(messageDigest);
        // The int goes in as four big-endian bytes, so 1 is digested as 00 00 00 01; changing the
        // width or order would change every stored disk key.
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
        Key cacheKey = this.key;
        return Hashing.combine(i, cacheKey);
    }
}
