/*
 * Records the language in force when a screen is created and compares it on every resume, so a
 * change made on another screen refreshes this screen's texts once.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;

/**
 * Every screen's base: when a screen shows again after the language was changed, its SwitchLang
 * shows its texts in the new language.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private String language;

    /**
     * Called only when the saved language differs from the one last seen; subclasses set their
     * texts again here.
     */
    abstract void SwitchLang();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        language = SPUtil.getString("key.language", "US");
    }

    @Override
    protected void onResume() {
        super.onResume();
        String now = SPUtil.getString("key.language", "US");
        if (!now.equals(language)) {
            language = now;
            SwitchLang();
        }
    }
}
