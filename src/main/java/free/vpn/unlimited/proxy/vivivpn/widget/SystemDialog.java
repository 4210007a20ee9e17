/*
 * Builds its buttons in onCreate, which runs on the first show, so setClick and hideClose take
 * effect only if they are called before the dialog is first shown.
 */
package free.vpn.unlimited.proxy.vivivpn.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog with a title, a message, a confirm button that runs the listener given to setClick
 * (it does not close the dialog by itself), and a close button that hideClose hides.
 */
public class SystemDialog extends AlertDialog {
    private View.OnClickListener click;
    private boolean showClose = true;

    public SystemDialog(Context context) {
        super(context);
    }

    public void setClick(View.OnClickListener click) {
        this.click = click;
    }

    public void hideClose() {
        showClose = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This no-op listener only makes AlertDialog create the confirm button; the real handler
        // is set after super.onCreate, once the button view exists.
        setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok), (d, w) -> { });
        if (showClose) {
            setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel), (d, w) -> dismiss());
        }
        super.onCreate(savedInstanceState);
        // Replacing the button view's own listener skips AlertDialog's dismiss after a click, so
        // the dialog stays up until the listener closes it.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (click != null) {
                click.onClick(v);
            }
        });
    }
}
