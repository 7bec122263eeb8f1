package f.d.a.s.k;

/**
 * Tells whether a pooled object is back in its pool; DefaultStateVerifier keeps it in the flag isReleased.
 */
public abstract class StateVerifier {

    public static class DefaultStateVerifier extends StateVerifier {
        /**
         * Set true by FactoryPool.release and false by FactoryPool.acquire.
         */
        public boolean isReleased;
    }
}
