/*
 * Empties a pooled list on release by calling clear() on it.
 */
package f.d.a.s.k;

import java.util.List;

public class ListResetter implements FactoryPools.Resetter {
    
    @Override
    public void reset(Object object) {
        ((List) object).clear();
    }
}
