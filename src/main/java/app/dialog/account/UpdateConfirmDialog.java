/*
 * Confirmation dialog for an app update: it shows a description and two buttons, one that installs
 * the APK in apkFile through the app's FileProvider authority and one that ends the process.
 * description must be set before onCreate runs, while apkFile is read only when OK is clicked.
 * When the dialog stops it records a refused-update flag and drops its references to views, file
 * and context.
 */
package app.dialog.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.rendara.utils.AppAdapter;
import com.rendara.utils.Utils;
import com.sotv.cr.vod.R;

import java.io.File;

public class UpdateConfirmDialog extends Dialog {

    public TextView descriptionView;
    public Context context;
    public Button okButton;
    public Button cancelButton;
    public String description;
    public File apkFile;

    public UpdateConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmwindowfordescription);

        okButton = findViewById(R.id.ok);
        cancelButton = findViewById(R.id.cancel);

        descriptionView = (TextView) findViewById(R.id.updateDes);
        descriptionView.setText(description);
        // Falls back to the update_or_not string when the description is null or empty.
        if (!TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
        }
        if (TextUtils.isEmpty(descriptionView.getText())) {
            descriptionView.setText(context.getString(R.string.update_or_not));
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.installAPKF(context, "com.sotv.cr.vod.fileprovider", apkFile);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(-1);
            }
        });
    }

    @Override
    public void onStop() {
        // Stored as true on every stop, whichever button was pressed, or none.
        AppAdapter.getInstance(context).saveB("KEY_USR_REFUSE_UPDATE", true);
        // Releasing listeners and references lets the context and views be collected once the
        // dialog is gone.
        okButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        descriptionView.setText(null);
        okButton = null;
        cancelButton = null;
        apkFile = null;
        context = null;
        descriptionView = null;
        description = null;
        super.onStop();

    }
}
