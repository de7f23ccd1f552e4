/*
 * Collects whiteboard shape add, delete and update messages into one list in arrival order and
 * returns them by time window or for a single document page. doSelector appends all three kinds to
 * shapeAddSignals. slice copies a window of that list, and getAllShapes narrows the copy to one
 * doc id and page.
 */
package com.zenberix.sae.signal;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ShapeSignalSelector implements SignalSelector {

    private static final String LP_ROOM_SERVER_SHAPE_ADD = "shape_add";
    private static final String LP_ROOM_SERVER_SHAPE_DEL = "shape_del";
    private static final String LP_ROOM_SERVER_SHAPE_UPDATE = "shape_update";

    /**
     * 白板激光笔，目前不支持回放
     */
    private static final String LP_ROOM_SERVER_SHAPE_LASER = "shape_laser";

    private List<ShapeSignal> shapeAddSignals = new ArrayList<>();

    @Override
    public boolean doSelector(String messageType, int offsetTimestamp, JsonObject jsonObject) {
        if(LP_ROOM_SERVER_SHAPE_ADD.equals(messageType)) {
            // A shape_add without a shape object is declined. With one, it must also carry doc_id,
            // page and shape.id, or the reads below throw.
            if(!jsonObject.has("shape")) return false;
            ShapeSignal shapeSignal = new ShapeSignal(jsonObject.toString(), offsetTimestamp, messageType);
            shapeSignal.setDocId(jsonObject.get("doc_id").getAsString());
            shapeSignal.setPage(jsonObject.get("page").getAsInt());
            shapeSignal.setShapeId(jsonObject.get("shape").getAsJsonObject().get("id").getAsString());
            shapeAddSignals.add(shapeSignal);
            return true;
        }else if(LP_ROOM_SERVER_SHAPE_DEL.equals(messageType)) {
            // Deletes and updates share the list with adds, so a window replays all three in the
            // order received; deletes and updates carry no shape id.
            ShapeSignal shapeSignal = new ShapeSignal(jsonObject.toString(), offsetTimestamp, messageType);
            shapeSignal.setDocId(jsonObject.get("doc_id").getAsString());
            shapeSignal.setPage(jsonObject.get("page").getAsInt());
            shapeAddSignals.add(shapeSignal);
            return true;
        }else if(LP_ROOM_SERVER_SHAPE_UPDATE.equals(messageType)) {
            ShapeSignal shapeSignal = new ShapeSignal(jsonObject.toString(), offsetTimestamp, messageType);
            shapeSignal.setDocId(jsonObject.get("doc_id").getAsString());
            shapeSignal.setPage(jsonObject.get("page").getAsInt());
            shapeAddSignals.add(shapeSignal);
            return true;
        }
        return false;
    }

    @Override
    public List<? extends Signal> slice(int offsetTimestamp, int liveTime) {
        // A fresh LinkedList is returned, so getAllShapes can remove entries through its iterator
        // without touching shapeAddSignals.
        List<ShapeSignal> result = new LinkedList<ShapeSignal>();
        int from = SignalUtil.searchSignal(shapeAddSignals, offsetTimestamp, false);
        // The upper bound is searched with the flag set to true, unlike the lower bound here and
        // the searches in the other selectors.
        int to = SignalUtil.searchSignal(shapeAddSignals, liveTime, true);
        List<ShapeSignal> signals = SignalUtil.subList(shapeAddSignals, from, to);
        result.addAll(signals);
        return result;
    }

    @Override
    public void clear() {
        shapeAddSignals.clear();
    }

    /**
     * Keeps only signals whose doc id equals docId and whose page equals page. For example, docId
     * "3" with page 2 drops a shape on doc "3" page 1.
     */
    public List<? extends Signal> getAllShapes(String docId, int page, int offsetTimestamp, int liveTime) {
        List<? extends Signal> result = slice(offsetTimestamp, liveTime);
        Iterator<? extends Signal> it = result.iterator();
        while (it.hasNext()) {
            // The cast holds because slice returns entries only from shapeAddSignals, which holds
            // only ShapeSignal objects.
            ShapeSignal shapeAddSignal = (ShapeSignal) it.next();
            if (!shapeAddSignal.getDocId().equals(docId) || shapeAddSignal.getPage() != page) {
                it.remove();
            }
        }
        return result;
    }
}
