package com.oblarel.net.apache;

/**
 * Static helpers for equals and hashCode. The private constructor blocks instances.
 */
public final class LangUtils {

    private LangUtils()
    {
    }

    /**
     * Obtains hash code of the given object and merges with the hash code given.
     *
     * @param seed the hash code.
     * @param obj the object (may be {@code null})
     *
     * @return merged hash code.
     */
    public static int hash(final int seed, final Object obj)
    {
        // A null object contributes 0, so it still advances the seed.
        return hash(seed, obj != null ? obj.hashCode() : 0);
    }

    /**
     * Compares two objects for equality.
     *
     * @param obj1 first object, may be {@code null}.
     * @param obj2 second object, may be {@code null}.
     *
     * @return {@code true} if both objects are {@code null} or equal.
     */
    public static boolean equal(final Object obj1, final Object obj2)
    {
        return obj1 == null ? obj2 == null : obj1.equals(obj2);
    }

    /**
     * Merges a new hash value with the accumulated hash code.
     *
     * @param seed the accumulated hash code.
     * @param hashcode the hash code of a new value.
     *
     * @return merged hash code.
     */
    public static int hash(final int seed, final int hashcode)
    {
        // Example: seed 17 with hashcode 5 gives 634. Large values wrap around silently in int
        // arithmetic.
        return seed * 37 + hashcode;
    }
}
