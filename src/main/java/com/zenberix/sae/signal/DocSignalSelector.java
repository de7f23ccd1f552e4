/*
 * Tracks document state for replay: added documents, page changes and a synthetic whiteboard
 * document. doSelector parses doc_add, page_change and wb messages into signals. A wb message
 * becomes a fabricated doc_add, kept alone in whiteBoardSignal, plus a page_change to doc "0" page
 * 0. slice builds one result in order: the whiteboard on a negative offset, then the doc_add
 * signals not yet handed out (tracked by sentDocAddCount), then the single page change that
 * SignalUtil.searchNearBySignal picks for liveTime. getAllDocs and getCurrentDoc return the same
 * pieces without touching sentDocAddCount.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DocSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_DOC_ADD_RES = "doc_add";
    private static final String LP_ROOM_SERVER_DOC_DEL_RES = "doc_del";
    private static final String LP_ROOM_SERVER_PAGE_CHANGE_RES = "page_change";
    private static final String LP_ROOM_SERVER_WHITE_BOARD = "wb";
    /**
     * Template for the synthetic whiteboard doc_add. doSelector replaces the {board_url_height},
     * {board_url_width} and {real_board_url} placeholders, and the doc id "0" matches the
     * page_change in DOC_PAGE_CHANTE_WHITE_BOARD.
     */
    private final String DOC_WHITE_BOARD = "{\n" +
            "  \"agent_id\": 0,\n" +
            "  \"agent_policy\": 3,\n" +
            "  \"doc\": {\n" +
            "    \"ext\": \".jpg\",\n" +
            "    \"id\": \"0\",\n" +
            "    \"name\": \"whiteboard\",\n" +
            "    \"page_info\": {\n" +
            "      \"height\": {board_url_height},\n" +
            "      \"is_doc\": false,\n" +
            "      \"total_pages\": 0,\n" +
            "      \"url\": \"{real_board_url}\",\n" +
            "      \"url_prefix\": \"{real_board_url}\",\n" +
            "      \"width\": {board_url_width}\n" +
            "    }\n" +
            "  },\n" +
            "  \"message_type\": \"doc_add\",\n" +
            "  \"offset_timestamp\": -1,\n" +
            "  \"timestamp\": 0\n" +
            "}";
    /**
     * Fixed page_change pointing at the whiteboard doc "0", page 0, with offset -1.
     */
    private final String DOC_PAGE_CHANTE_WHITE_BOARD = "{\n" +
            "  \"agent_id\": 0,\n" +
            "  \"agent_policy\": 3,\n" +
            "  \"doc_id\": \"0\",\n" +
            "  \"message_type\": \"page_change\",\n" +
            "  \"offset_timestamp\": -1,\n" +
            "  \"page\": 0,\n" +
            "  \"timestamp\": 0,\n" +
            "  \"user_id\": \"0\"\n" +
            "}";


    private List<DocSignal> docAddSignals = new ArrayList<>();
    /**
     * Holds only the most recent whiteboard; each wb message overwrites it.
     */
    private Signal whiteBoardSignal;
    private List<DocSignal> docDelSignals = new ArrayList<>();
    private List<DocSignal> pageChangeSignals = new ArrayList<>();

    /**
     * Number of doc_add signals already handed out. A slice from a negative offset (start, seek)
     * hands out every doc_add up to liveTime, a later slice only those not handed out yet.
     */
    private int sentDocAddCount;

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if (LP_ROOM_SERVER_DOC_ADD_RES.equals(messageType)) {
            // A doc_add without a doc object is declined rather than stored. When the object is
            // present, doc.id is read as the signal's doc id.
            if(!jsonObject.has("doc")) return false;
            DocSignal docSignal = new DocSignal(jsonObject.toString(), offsetTimestamp, messageType);
            docSignal.setDocId(jsonObject.get("doc").getAsJsonObject().get("id").getAsString());
            docAddSignals.add(docSignal);
            return true;
        } else if (LP_ROOM_SERVER_DOC_DEL_RES.equals(messageType)) {
            // doc_del messages are declined and not stored.
            return false;

        } else if (LP_ROOM_SERVER_PAGE_CHANGE_RES.equals(messageType)) {
            DocSignal docSignal = new DocSignal(jsonObject.toString(), offsetTimestamp, messageType);
            docSignal.setDocId(jsonObject.get("doc_id").getAsString());
            docSignal.setPage(jsonObject.get("page").getAsInt());
            pageChangeSignals.add(docSignal);
            return true;
        } else if (LP_ROOM_SERVER_WHITE_BOARD.equals(messageType)) {
            // Only the first entry of doc.page_list supplies the size and URL. For example, width
            // 1024 and height 768 put 768 and 1024 into the template, and the URL goes into both
            // url and url_prefix.
            JsonObject boardJsonObject = jsonObject.get("doc").getAsJsonObject().get("page_list").getAsJsonArray().get(0).getAsJsonObject();
            int boardWidth = boardJsonObject.get("width").getAsInt();
            int boardHeight = boardJsonObject.get("height").getAsInt();
            String boardUrl = boardJsonObject.get("url").getAsString();
            String boardDocAddStr = DOC_WHITE_BOARD
                    .replace("{board_url_height}", String.valueOf(boardHeight))
                    .replace("{board_url_width}", String.valueOf(boardWidth))
                    .replace("{real_board_url}", boardUrl);
            // Both synthetic signals use offset -1. The whiteboard doc_add is not put into
            // docAddSignals, so callers get it only from slice with a negative offset and from
            // getAllDocs.
            whiteBoardSignal = new Signal(boardDocAddStr, -1, LP_ROOM_SERVER_DOC_ADD_RES);
            DocSignal docSignal = new DocSignal(DOC_PAGE_CHANTE_WHITE_BOARD, -1, LP_ROOM_SERVER_PAGE_CHANGE_RES);
            docSignal.setDocId("0");
            docSignal.setPage(0);
            pageChangeSignals.add(docSignal);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        List<Signal> result = new LinkedList<Signal>();
        if (offsetTimestamp<0) {
            if (whiteBoardSignal != null) {
                result.add(whiteBoardSignal);
            }
        }

        // A negative offset (start or seek) restarts from the index found for -1; otherwise the
        // search resumes at sentDocAddCount. For example, with five doc_adds already sent and two
        // more at or before liveTime, it resumes at index 5.
        int from = offsetTimestamp < 0 ? SignalUtil.searchSignal(docAddSignals, -1, false)
                : sentDocAddCount;
        int to = SignalUtil.searchSignal(docAddSignals, liveTime, false);
        // Taking the max keeps the sent count from moving backwards when the liveTime index is
        // below the resume point.
        sentDocAddCount = Math.max(from, to);
        List<DocSignal> addDocs = SignalUtil.subList(docAddSignals, from, to);
        result.addAll(addDocs);

        // Only one page change is emitted: the one searchNearBySignal returns for liveTime,
        // guarded against an index past the end.
        int currentPage = SignalUtil.searchNearBySignal(pageChangeSignals, liveTime);
        if (pageChangeSignals.size() > currentPage) {
            result.add(pageChangeSignals.get(currentPage));
        }
        return result;
    }

    @Override
    public void clear() {
        docAddSignals.clear();
        docDelSignals.clear();
        pageChangeSignals.clear();
    }

    /**
     * Full document list up to liveTime, whiteboard first. It does not read or change
     * sentDocAddCount, so calling it has no effect on later slices.
     */
    public List<? extends Signal> getAllDocs(int liveTime) {
        List<Signal> result = new LinkedList<Signal>();
        if (whiteBoardSignal != null) {
            result.add(whiteBoardSignal);
        }
        int from = SignalUtil.searchSignal(docAddSignals, -1, false);
        int to = SignalUtil.searchSignal(docAddSignals, liveTime, false);
        List<DocSignal> addDocs = SignalUtil.subList(docAddSignals, from, to);
        result.addAll(addDocs);
        return result;
    }

    /**
     * Returns the page change picked for liveTime, or null when that index is not below the list
     * size.
     */
    public Signal getCurrentDoc(int liveTime) {
        int currentPage = SignalUtil.searchNearBySignal(pageChangeSignals, liveTime);
        if (pageChangeSignals.size() > currentPage) {
            return pageChangeSignals.get(currentPage);
        }
        return null;
    }
}
