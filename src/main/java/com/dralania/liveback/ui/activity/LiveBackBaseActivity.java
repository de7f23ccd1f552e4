/*
 * Base activity of the liveback screens; it adds dialog fragments without adding the same instance
 * twice.
 */
package com.dralania.liveback.ui.activity;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;

/**
 * Base of the liveback screens: shows their dialogs, each instance once.
 */
public class LiveBackBaseActivity extends AppCompatActivity {

    protected void showDialogFragment(BaseDialogFragment dialogFragment) {
        if (dialogFragment == null || dialogFragment.isAdded()) {
            return;
        }
        // The tag joins the class name and the hash code, so two dialogs of one class can both
        // show while an instance already tagged is skipped; the commit allows state loss instead
        // of throwing after state is saved.
        String tag = dialogFragment.getClass().getSimpleName() + dialogFragment.hashCode();
        Fragment added = getSupportFragmentManager().findFragmentByTag(tag);
        if (added == null) {
            getSupportFragmentManager().beginTransaction().add(dialogFragment, tag).commitAllowingStateLoss();
        }
    }
}
