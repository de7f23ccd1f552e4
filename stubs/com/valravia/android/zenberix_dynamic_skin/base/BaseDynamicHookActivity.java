// Stand-in for the dynamic skin library (com.valravia.android.zenberix_dynamic_skin), not in the sources: the base of
// activities that follow the skin.
package com.valravia.android.zenberix_dynamic_skin.base;

import androidx.appcompat.app.AppCompatActivity;

import com.valravia.android.zenberix_dynamic_skin.dynamic.SkinManager;

/**
 * Base of the activities that follow the skin: once gone, SkinManager no longer refreshes them.
 */
public class BaseDynamicHookActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        SkinManager.getInstance().detach(this);
        super.onDestroy();
    }
}
