/*
 * Builds the language list from the files in assets/lang when the screen is created. Each file
 * name without .json is the code that gets saved, and the label is the table's name entry, or the
 * code when that entry is missing. Saving the code makes other screens see a change in onResume
 * and refresh their texts.
 */
package free.vpn.unlimited.proxy.vivivpn.ui;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import free.vpn.unlimited.proxy.vivivpn.util.AppLanguage;
import free.vpn.unlimited.proxy.vivivpn.util.common.SPUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the languages that have a text table; a tap saves the choice under key.language and
 * closes.
 */
public class LangActivity extends BaseActivity {
    private final List<String> codes = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // codes and names are filled in the same order, so a list position indexes both.
            for (String file : getAssets().list("lang")) {
                String code = file.replace(".json", "");
                codes.add(code);
                names.add(AppLanguage.table(code).optString("name", code));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            SPUtil.putString("key.language", codes.get(position));
            finish();
        });
        setContentView(list);
    }

    /**
     * The names are each language's own, the same in every language.
     */
    @Override
    void SwitchLang() {
    }
}
