/*
 * An indeterminate spinner dialog that neither the back key nor an outside tap can close, so
 * whoever shows it must dismiss it.
 */
package free.vpn.unlimited.proxy.vivivpn.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that the user cannot cancel; setTitle sets its title.
 */
public class Loading extends ProgressDialog {
    public Loading(Context context) {
        super(context);
        setCancelable(false);
        setIndeterminate(true);
    }
}
