package f.d.a.s.k;

import android.util.Log;

import java.util.List;

public final class a {

    /**
     * Pooled objects implement d_2 and are not reset on release.
     */
    public static <T extends d_2> androidx.core.util.Pools.Pool<T> a(int size, b<T> factory) {
        androidx.core.util.Pools.Pool<T> pool = new androidx.core.util.Pools.SynchronizedPool<T>(size);
        e_2<Object> resetter = (e_2<Object>) a.a_3;
        return new c<T>(pool, factory, (e_2<T>) (e_2) resetter);
    }

    /**
     * Pool of up to 20 lists. Each list is cleared by c on release, so it comes back empty.
     */
    public static <T> androidx.core.util.Pools.Pool<List<T>> a() {
        androidx.core.util.Pools.Pool<List<T>> pool =  new androidx.core.util.Pools.SynchronizedPool<List<T>>(20);
        f.d.a.s.k.b factory = new f.d.a.s.k.b();
        f.d.a.s.k.c resetter = new f.d.a.s.k.c();
        return new c<List<T>>(pool, factory,  resetter);
    }

    public static final e_2<Object> a_3 = new e_2<Object>() {
        @Override
        public void a(Object object) {
            // do nothing
        }
    };

    public interface b<T> {
        T a();
    }

    public interface e_2<T> {
        void a(T object);
    }

    public interface d_2 {
        f.d.a.s.k.d_2 a();
    }

    /**
     * Wraps a pool. When the pool is empty, acquire falls back to the factory, and release runs
     * the resetter before handing the object back.
     */
    public static final class c<T> implements androidx.core.util.Pools.Pool<T> {
        public final androidx.core.util.Pools.Pool<T> c;
        public final b<T> a_3;
        public final e_2<T> b;

        public c(androidx.core.util.Pools.Pool<T> pool, b<T> factory, e_2<T> resetter) {
            this.c = pool;
            this.a_3 = factory;
            this.b = resetter;
        }

        @Override
        public T acquire() {
            T result = c.acquire();
            if(result == null) {
                result = a_3.a();
                if(Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    new StringBuilder().append("Created new ").append(result.getClass()).toString();
                }
            }
            // The d_2.b flag a is cleared on acquire and set again on release.
            if(result instanceof d_2) {
                ((f.d.a.s.k.d_2.b) ((d_2) result).a()).a = false;
            }
            return result;
        }

        @Override
        public boolean release(T instance) {
            if(instance instanceof d_2) {
                ((f.d.a.s.k.d_2.b) ((d_2) instance).a()).a = true;
            }
            this.b.a(instance);
            // The return value is the inner pool's answer on whether it kept the instance.
            return c.release(instance);
        }
    }
}
