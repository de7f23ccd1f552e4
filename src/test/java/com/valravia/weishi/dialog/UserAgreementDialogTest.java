/*
 * Tests UserAgreementDialog on a bare Activity. Before each test, showDialog builds the dialog,
 * installs a listener that records each answer together with whether the dialog was still showing
 * at that moment, and shows it. One test checks that back leaves it open and in which order each
 * button answers and dismisses; the other finds the two clickable spans in the content text and
 * checks which page each one opens.
 */
package com.valravia.weishi.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.valravia.weishi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAgreementDialogTest {
    private Activity activity;
    private UserAgreementDialog dialog;
    /**
     * Filled by the listener and compared through its toString, so the order of the calls matters.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void showDialog() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new UserAgreementDialog(activity);
        dialog.setUserAgreementInterface(new UserAgreementDialog.UserAgreementInterface() {
            @Override
            public void userAgree() {
                answers.add("agree, showing=" + dialog.isShowing());
            }

            @Override
            public void userReject() {
                answers.add("reject, showing=" + dialog.isShowing());
            }
        });
        dialog.show();
    }

    @Test
    public void onlyTheButtonsCloseItAgreeAnswersBeforeClosingRejectAfter() {
        // true means the dialog consumed the back key; it must stay open afterwards.
        assertTrue(dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.dialog_user_agreement_positive_bt).performClick();
        assertFalse(dialog.isShowing());
        // Shown again because the positive click dismissed it, so the negative button is tried on
        // the same dialog in the same state.
        dialog.show();
        dialog.findViewById(R.id.dialog_user_agreement_negative_bt).performClick();
        assertFalse(dialog.isShowing());
        // The recorded flags show that userAgree ran while the dialog was still open and
        // userReject after it was dismissed.
        assertEquals("[agree, showing=true, reject, showing=false]", answers.toString());
    }

    @Test
    public void theTwoLinksOpenTheAgreementAndThePrivacyPages() {
        TextView content = dialog.findViewById(R.id.dialog_user_agreement_content_tv);
        Spanned text = (Spanned) content.getText();
        // Spans come back in order of position, so links[0] is the first link in the text.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《微识用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《微识隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // Robolectric records started intents instead of opening them; getNextStartedActivity
        // takes the oldest unread one, so each link's intent is read right after its own click.
        links[0].onClick(content);
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, agreement.getAction());
        assertEquals("https://www.app.example/user_agreement/", agreement.getDataString());
        links[1].onClick(content);
        assertEquals("https://www.app.example/privacy/", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
