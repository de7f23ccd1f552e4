package com.zenberix.pbvm.models;

/**
 * A doc_library_list_res signal.
 */
public class LPResRoomDocLibraryListModel extends LPResRoomModel {
}
