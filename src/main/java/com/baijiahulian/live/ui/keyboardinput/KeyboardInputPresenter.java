package com.baijiahulian.live.ui.keyboardinput;

import com.zenberix.livecore.context.LPConstants;

/**
 * Hands the typed text to the room (saveKeyBoardInput), which routes it by input type.
 */
public class KeyboardInputPresenter extends KeyboardInputPresenterAdapter {

    public KeyboardInputPresenter(KeyboardInputContract.View view) {
        super(view);
    }

    @Override
    public void saveInput(String msg, LPConstants.InputType type) {
        if (routerListener != null) {
            routerListener.saveKeyBoardInput(msg, type);
        }
    }
}
