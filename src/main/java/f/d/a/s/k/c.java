package f.d.a.s.k;

import java.util.List;

/**
 * Clears each list as it goes back to the pool so the next user gets it empty.
 */
public class c implements a.e_2 {
    
    @Override
    public void a(Object object) {
        ((List) object).clear();
    }
}
