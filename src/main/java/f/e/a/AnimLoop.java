package f.e.a;

import com.coorchice.library.SuperTextView;

/**
 * Runs on its own thread until animating turns false. It then calls startAnim again if a restart
 * was asked for.
 */
public class AnimLoop implements Runnable {
    public final SuperTextView view;

    public AnimLoop(SuperTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // posts the frame runnable frameRate times per second while the animation runs
        while (view.animating) {
            synchronized (view.invalidateRunnable) {
                view.post(view.invalidateRunnable);
            }
            try {
                // frameRate must not be 0. For example, frameRate = 25 gives 40 ms between posts.
                Thread.sleep(1000 / view.frameRate);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the loop.
                view.animating = false;
            }
        }
        // animThread is cleared only after the loop stops, and startAnim() runs only if restartAnim is set.
        view.animThread = null;
        if (view.restartAnim) {
            view.startAnim();
        }
    }
}
