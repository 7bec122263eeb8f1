package f.e.a;

import com.coorchice.library.SuperTextView;

public class a implements Runnable {
    public final SuperTextView b;

    public a(SuperTextView view) {
        this.b = view;
    }

    @Override
    public void run() {
        // posts the frame runnable a0 times per second while the animation runs
        while (b.z) {
            synchronized (b.b0) {
                b.post(b.b0);
            }
            try {
                // a0 must not be 0. For example, a0 = 25 gives 40 ms between posts.
                Thread.sleep(1000 / b.a0);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop.
                b.z = false;
            }
        }
        // B is cleared only after the loop stops, and b() runs only if A is set.
        b.B = null;
        if (b.A) {
            b.b();
        }
    }
}
