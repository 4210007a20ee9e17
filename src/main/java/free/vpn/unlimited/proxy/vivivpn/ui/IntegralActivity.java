/*
 * Shows the points screen's title in the current language. SwitchLang sets it at creation, and
 * BaseActivity calls it again after a language change.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;
import android.widget.TextView;

import free.vpn.unlimited.proxy.vivivpn.R;
import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;

/**
 * The points screen: its title and a back control that closes it.
 */
public class IntegralActivity extends BaseActivity {
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        tv_title = findViewById(R.id.tv_title);
        findViewById(R.id.llBack).setOnClickListener(v -> finish());
        // Needed once here, because BaseActivity calls SwitchLang only when the language changes.
        SwitchLang();
    }

    @Override
    void SwitchLang() {
        tv_title.setText(AppLanguage.getString("a1"));
    }
}
