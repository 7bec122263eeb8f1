package f.d.a.s.k;

import java.util.ArrayList;

/**
 * Makes a new empty list when the list pool has none to hand out.
 */
public class b implements a.b {

    @Override
    public Object a() {
        return new ArrayList();
    }
}
