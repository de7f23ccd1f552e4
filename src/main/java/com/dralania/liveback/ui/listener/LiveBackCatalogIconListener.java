/*
 * Lets the host build its own catalog dialog from the current play id, the lesson list and a
 * PBRoomRouterListener, and return it for display.
 */
package com.dralania.liveback.ui.listener;

import com.dralania.liveback.ui.activity.PBRoomRouterListener;
import com.valravia.android.zenberix_basesdk.fragment.BaseDialogFragment;
import com.dralania.liveback.ui.model.LiveBackItem;

import java.util.List;

/**
 * The host supplies its own catalog dialog.
 */
public interface LiveBackCatalogIconListener {
    BaseDialogFragment onClick(String currentPlayId, List<LiveBackItem> videoList, PBRoomRouterListener routerListener);
}
