/*
 * Sets the drawer home layout on creation and leaves everything else to the BaseConn parent, with
 * an empty SwitchLang override.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;

import free.vpn.unlimited.proxy.vivivpn.R;

public class NewHomeActivity extends BaseConn {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_drawerlayout);


    }

    @Override
    void SwitchLang() {

    }
}
