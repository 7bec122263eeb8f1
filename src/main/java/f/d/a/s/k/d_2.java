package f.d.a.s.k;

/**
 * Tells whether a pooled object is back in its pool; b keeps it in the flag a.
 */
public abstract class d_2 {

    public static class b extends d_2 {
        public boolean a;
    }
}
