package f.d.a.s.k;

import java.util.ArrayList;

/**
 * Makes a new empty list when the list pool has none to hand out.
 */
public class ListFactory implements FactoryPools.Factory {

    @Override
    public Object create() {
        // A raw list. The pool's type parameter fixes the element type where it is used.
        return new ArrayList();
    }
}
