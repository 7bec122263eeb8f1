/*
 * Builds object pools that make a new object whenever they are empty. FactoryPool wraps a
 * size-bounded SynchronizedPool. acquire takes a pooled object or asks the Factory for one, and
 * release runs the Resetter and then offers the object back. For Poolable objects, the verifier's
 * isReleased flag is set on release and cleared on acquire; this needs getVerifier to return a
 * DefaultStateVerifier, or the cast throws.
 */
package f.d.a.s.k;

import android.util.Log;

import java.util.List;

public final class FactoryPools {

    /**
     * Pooled objects implement Poolable and are not reset on release.
     */
    public static <T extends Poolable> androidx.core.util.Pools.Pool<T> simple(int size, Factory<T> factory) {
        // size caps how many released objects are kept. It never limits acquire.
        androidx.core.util.Pools.Pool<T> pool = new androidx.core.util.Pools.SynchronizedPool<T>(size);
        return new FactoryPool<T>(pool, factory, (Resetter<T>) (Resetter) EMPTY_RESETTER);
    }

    /**
     * Pool of up to 20 lists. Each list is cleared by ListResetter on release, so it comes back empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> threadSafeList() {
        androidx.core.util.Pools.Pool<List<T>> pool =  new androidx.core.util.Pools.SynchronizedPool<List<T>>(20);
        ListFactory factory = new ListFactory();
        ListResetter resetter = new ListResetter();
        return new FactoryPool<List<T>>(pool, factory,  resetter);
    }

    /**
     * Shared no-op resetter. simple casts it to the caller's type, which works for any T because
     * reset ignores its argument.
     */
    public static final Resetter<Object> EMPTY_RESETTER = new Resetter<Object>() {
        @Override
        public void reset(Object object) {
            // do nothing
        }
    };

    public interface Factory<T> {
        T create();
    }

    public interface Resetter<T> {
        void reset(T object);
    }

    public interface Poolable {
        StateVerifier getVerifier();
    }

    public static final class FactoryPool<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> pool;
        public final Factory<T> factory;
        public final Resetter<T> resetter;

        public FactoryPool(androidx.core.util.Pools.Pool<T> pool, Factory<T> factory, Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public T acquire() {
            T result = pool.acquire();
            if(result == null) {
                // An empty pool neither blocks nor returns null; the factory supplies a fresh
                // object.
                result = factory.create();
                if(Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    new StringBuilder().append("Created new ").append(result.getClass()).toString();
                }
            }
            // The DefaultStateVerifier flag isReleased is cleared on acquire and set again on release.
            if(result instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) result).getVerifier()).isReleased = false;
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if(instance instanceof Poolable) {
                ((StateVerifier.DefaultStateVerifier) ((Poolable) instance).getVerifier()).isReleased = true;
            }
            // The reset happens before the object goes back, so the next acquire gets it already
            // reset.
            this.resetter.reset(instance);
            // Returns false when the pool already holds size objects. The instance is then not
            // kept, though it has already been reset.
            return pool.release(instance);
        }
    }
}
