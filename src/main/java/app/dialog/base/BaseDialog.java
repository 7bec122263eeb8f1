package app.dialog.base;

import android.app.Dialog;
import android.content.Context;

/**
 * this is BaseDialog that overall app's dialog can be inherited from. 
 */
public abstract class BaseDialog extends Dialog {

    /**
     * Subclasses pass a style resource id as the theme for the dialog window.
     */
    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }
    
}
