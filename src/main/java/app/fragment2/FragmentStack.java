/*
 * Keeps one shared list of distinct, non-null fragments, with a counter that moves with it.
 * getInstance creates the shared object lazily under a class lock, and add and remove change the
 * counter only when the list actually changes.
 */
package app.fragment2;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class FragmentStack {

    public static FragmentStack instance;

    public ArrayList<Fragment> fragments = new ArrayList<>();
    public int size;

    public FragmentStack() {
    }

    public static FragmentStack getInstance() {
        if (instance == null) {
            synchronized (FragmentStack.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new FragmentStack();
                }
            }
        }
        return instance;
    }

    public void removeFragment(Fragment f) {
        if (f != null) {
            if (fragments.contains(f)) {
                fragments.remove(f);
                this.size--;
            }
        }
    }

    public void addFragment(Fragment f) {
        if (f != null && !fragments.contains(f)) {
            fragments.add(f);
            this.size++;
        }
    }

}
