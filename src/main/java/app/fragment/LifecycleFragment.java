/*
 * Logs each lifecycle callback through MLog under the class's simple name and turns the stop and
 * destroy callbacks into guarded hooks that subclasses can override. onStart clears execStopped so
 * that the next onStop calls execStop once. onDestroy checks execDestroyed, removes the fragment
 * from the shared FragmentStack instance, sets the flag and then calls execDestroy. Because both
 * flags are public, code outside the class can set them to skip a hook.
 */
package app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.fragment2.FragmentStack;

import com.rendara.utils.MLog;

public class LifecycleFragment extends Fragment {

    public static final String TAG = LifecycleFragment.class.getSimpleName();
    /**
     * Cleared in onStart and set in onStop before execStop runs, so a second onStop without a
     * start in between skips the hook.
     */
    public boolean execStopped;
    /**
     * Never reset in this class: once set, later onDestroy calls neither remove the fragment from
     * the stack nor call execDestroy.
     */
    public boolean execDestroyed;

    // Runs once when the fragment is destroyed.
    public void execDestroy() {
        MLog.d(TAG, "execExStop");
    }

    // Runs once per start when the fragment is stopped.
    public void execStop() {
        MLog.d(TAG, "execExStop");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MLog.d(TAG, "onCreateView");
        // Returning null gives the fragment no view of its own.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MLog.d(TAG, "onCreate");
    }

    // Destroy callback: removes this fragment from the stack only once.
    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy");
        MLog.d(TAG, String.format("execDestroy %b", execDestroyed));
        // Removal comes before the hook, so execDestroy runs with the fragment already gone from
        // the stack.
        if(!execDestroyed) {
            FragmentStack.getInstance().removeFragment(this);
            execDestroyed = true;
            execDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MLog.d(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MLog.d(TAG, "onDetach");
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        MLog.d(TAG, "onStart");
        execStopped = false;
    }

    // Stop callback: runs execStop once until the next start.
    @Override
    public void onStop() {
        super.onStop();
        MLog.d(TAG, "onStop");
        MLog.d(TAG, String.format("execStop %b", execStopped));
        if(!execStopped) {
            execStopped = true;
            execStop();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MLog.d(TAG, "onViewCreated");
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        MLog.d(TAG, "onAttachFragment");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MLog.d(TAG, "onAttach");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(TAG, "onActivityCreated");
    }
}
