/*
 * Shows a dialog with a single text view and starts a LinkClient.LogReadTask when the dialog is
 * created. The task receives this dialog, and TextUpdater writes text into the dialog's
 * logTextView.
 */
package app.dialog.account;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import app.dialog.base.BaseDialog;
import app.link.LinkClient;
import app.vod.VodLoader;
import com.sotv.cr.vod.R;

public class LogDetailsDialog extends BaseDialog {

    public TextView logTextView;
    public Context context;

    public LogDetailsDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.log_details_layout);
        logTextView = (TextView) findViewById(R.id.log_details_text_v);
        
        // logTextView is assigned before the task is submitted, so the view exists before the task
        // can reach it.
        LinkClient linkClient = VodLoader.getInstance();
        linkClient.submitTask(new LinkClient.LogReadTask(this.context, this));
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }

}
