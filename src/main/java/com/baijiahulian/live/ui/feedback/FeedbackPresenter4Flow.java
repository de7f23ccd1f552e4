/*
 * Replaces showInput so this presenter builds and configures the keyboard input dialog itself. The
 * input type and current text go in as arguments, the dialog's presenter adapter is tied to the
 * same router, and the view is asked to show it. Text saved there returns to the view's saveInput.
 */
package com.baijiahulian.live.ui.feedback;

import android.os.Bundle;

import com.baijiahulian.live.ui.keyboardinput.FixIssueKeyBoardInputDialogFragment;
import com.baijiahulian.live.ui.keyboardinput.KeyboardInputPresenterAdapter;
import com.zenberix.livecore.context.LPConstants;

public class FeedbackPresenter4Flow extends FeedbackPresenter {
    public FeedbackPresenter4Flow(FeedbackContract.View view) {
        super(view);
    }

    @Override
    public void showInput(LPConstants.InputType type, String content) {
        FixIssueKeyBoardInputDialogFragment fixIssueKeyBoardInputDialogFragment = new FixIssueKeyBoardInputDialogFragment();
        KeyboardInputPresenterAdapter keyboardInputPresenterAdapter = new KeyboardInputPresenterAdapter(fixIssueKeyBoardInputDialogFragment){
            @Override
            public void saveInput(String msg, LPConstants.InputType type) {
                // Saved text goes straight back to the feedback view, which puts it in the field
                // for that input type.
                FeedbackPresenter4Flow.this.mView.saveInput(msg,type);
            }
        };
        Bundle arguments = new Bundle();
        arguments.putSerializable("input_type", type);
        arguments.putString("input_msg", content);
        fixIssueKeyBoardInputDialogFragment.setArguments(arguments);
        // The adapter shares this presenter's router, so setRouter should have run first.
        keyboardInputPresenterAdapter.setRouter(mRouterListener);
        fixIssueKeyBoardInputDialogFragment.setPresenter(keyboardInputPresenterAdapter);
        // The view decides how to attach the dialog; FeedbackDialogFragment adds it only once per
        // instance.
        mView.showDialogFragment(fixIssueKeyBoardInputDialogFragment);
    }
}
