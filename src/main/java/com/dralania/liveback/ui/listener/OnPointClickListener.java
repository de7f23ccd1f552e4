package com.dralania.liveback.ui.listener;

import com.zenberix.player.bean.CloudMarkPointModel;

/**
 * A mark on the seek bar was tapped.
 */
public interface OnPointClickListener {
    void click(int position, float clickX, CloudMarkPointModel.MarkPoint markPoint);
}
