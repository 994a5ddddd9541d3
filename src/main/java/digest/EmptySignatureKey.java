/*
 * A single shared Glide Key whose updateDiskCacheKey feeds no bytes into the digest, so adding it
 * to a cache key leaves the computed digest unchanged.
 */
package digest;

import com.bumptech.glide.load.Key;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * A key that adds nothing to the disk cache key.
 */
public final class EmptySignatureKey implements Key {
  private static final EmptySignatureKey INSTANCE = new EmptySignatureKey();

  private EmptySignatureKey() { }

  @SuppressWarnings("WeakerAccess")
  public static EmptySignatureKey getInstance() {
    return INSTANCE;
  }

  @Override public void updateDiskCacheKey(MessageDigest messageDigest)
      throws UnsupportedEncodingException {
  }
}
