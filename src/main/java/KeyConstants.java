/**
 * Exposes a public three-element byte array as a static constant.
 */
public final class KeyConstants {
    public static final byte[] keyBytes = {'x', 'd', '<'};
}
