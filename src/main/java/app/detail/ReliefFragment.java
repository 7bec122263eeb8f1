/*
 * Shows a countdown, then agree and disagree buttons, and records the choice. CountdownTask runs
 * on the BaseActivity handler every 3000 ms, raising its count and updating the label until the
 * count passes 3, when it shows the buttons. onResume starts the chain only while the count is 0,
 * and execStop removes any pending run. ReliefClickListener stores the choice as a boolean, then
 * either sends message 24 or exits the app. Both helpers hold the fragment in plain fields that
 * execDestroy clears.
 */
package app.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.fragment.LifecycleFragment;
import com.base.BaseActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

public class ReliefFragment extends LifecycleFragment{
    public View rootView;
    public Button agreeButton;
    public Button disagreeButton;
    public TextView countView;//计时器

    public CountdownTask countdownTask;//计时器效验器。
    public ReliefClickListener agreeClickListener;//需置空

    @Override
    public void execDestroy() {
        super.execDestroy();
        // Nulling the task's fragment makes a run that is still queued return immediately. The
        // listener is cleared the same way.
        if(countdownTask != null){
            countdownTask.fragment = null;
            countdownTask = null;
        }
        if(agreeClickListener != null){
            agreeClickListener.fragment = null;
            agreeClickListener = null;
        }
    }

    @Override
    public void execStop() {
        super.execStop();
        if(countdownTask != null){
            // A count up to 3 is reset to 0 so the countdown restarts from the beginning on the
            // next resume. Once the buttons show (4), it is kept, and onResume then posts nothing.
            if(countdownTask.count <= 3){
                countdownTask.count = 0;
            }
            // run() reposts itself, so removing the queued callback is what stops the chain while
            // the fragment is stopped.
            Handler handler = ((BaseActivity)getActivity()).getHandler();
            if(handler != null){
                handler.removeCallbacks(countdownTask);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if(rootView == null){
            rootView = inflater.inflate(R.layout.relief_fragment,container,false);
        }
        if(agreeButton == null){
            agreeButton = (Button)rootView.findViewById(R.id.relief_agree_v);
        }
        if(disagreeButton == null){
            disagreeButton = (Button)rootView.findViewById(R.id.relief_disagree_v);
        }
        if(countView == null){
            countView = (TextView)rootView.findViewById(R.id.relief_count_v);
            // The initial "3" matches the label formula 3 - count at count 0. It is set only when
            // the view is first looked up.
            countView.setText(String.valueOf(3));
        }
        // Listener wiring sits inside the creation check because the buttons are cached with
        // rootView and keep their listener.
        if(agreeClickListener == null){
            agreeClickListener = new ReliefClickListener(this);
            agreeButton.setOnClickListener(agreeClickListener);
            disagreeButton.setOnClickListener(agreeClickListener);
        }
        if(countdownTask == null){
            countdownTask = new CountdownTask(this);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tick comes 3000 ms after resume. No post happens when the handler is null or
        // the count is above 0.
        if(countdownTask.count <= 0){
            Handler handler = ((BaseActivity)getActivity()).getHandler();
            if(handler != null){
                handler.postDelayed(countdownTask, 3000L);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    public static class CountdownTask implements  Runnable{
        public ReliefFragment fragment;
        public int count;

        public CountdownTask(ReliefFragment fragment){
            this.fragment = fragment;
        }
        @Override
        public void run() {
            if(fragment == null){
                return;
            }
            // With posts 3000 ms apart, the label reads 3, then 2, 1 and 0 as the count reaches 1
            // to 3. The fourth run (count 4) hides the label, shows both buttons and stops
            // reposting.
            count ++;
            if(count > 3){
                fragment.countView.setVisibility(View.GONE);
                fragment.agreeButton.setVisibility(View.VISIBLE);
                fragment.disagreeButton.setVisibility(View.VISIBLE);
                fragment.agreeButton.requestFocus();
                return;
            }
            fragment.countView.setVisibility(View.VISIBLE);
            fragment.agreeButton.setVisibility(View.GONE);
            fragment.disagreeButton.setVisibility(View.GONE);
            fragment.countView.setText(String.valueOf(3 - count));
            Handler handler = ((BaseActivity)fragment.getActivity()).getHandler();
            if(handler != null){
                handler.postDelayed(this, 3000L);
            }
        }
    }

   public static class ReliefClickListener implements  View.OnClickListener{
        public ReliefFragment fragment;

        public ReliefClickListener(ReliefFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
                if(fragment == null){
                    return;
                }
                // The same key records true for agree and false for disagree. The click is ignored
                // once the fragment reference or its activity is gone.
                String key = v.getContext().getString(R.string.relief_flag);
                BaseActivity activity = (BaseActivity) fragment.getActivity();
                if(activity == null){
                    return;
                }
                boolean agreed = v.getId() == R.id.relief_agree_v;
                AppAdapter.getInstance(v.getContext()).saveB(key,agreed);
                if(agreed){
                    postMessage(fragment,24,0L);
                }else{
                    activity.exitApp();
                }
        }
    }

    /**
     * Fetches the handler on each call and skips the send when it is null. The delay is passed
     * through to Utils.sendMsg.
     */
    public static void postMessage(ReliefFragment fragment,int what,long delayed){
        Handler handler = ((BaseActivity)fragment.getActivity()).getHandler();
        if(handler != null){
            Utils.sendMsg(handler,what,delayed);
        }
    }
}
