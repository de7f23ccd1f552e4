/*
 * Hosts the render views of a stream session in one RelativeLayout, keyed by stream id.
 * addSnapView stacks each view by its source type and binds it to its stream through the
 * RenderManager. release later unbinds and destroys those renders. takeSnapShot reads bitmaps from
 * the mapped views and lays paint over whiteboard, and pause and resume are passed to every mapped
 * view.
 */
package com.zenberix.livecore.wrapper.impl.xstream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.norsaro.rendermanager.RenderManager;
import com.zenberix.livecore.LiveSDK;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.listener.OnSnapshotListener;

import java.util.HashMap;

public class LPXStreamVideoViews extends RelativeLayout {

    private final RenderManager renderManager;

    private LPXStreamPlayerViewType viewType = LPXStreamPlayerViewType.VIEW_TYPE_FULL;
    /**
     * Maps stream id to view; HashMap iteration order is unspecified, so which view of a source
     * type the loops below pick is arbitrary.
     */
    private final HashMap<String, LPXStreamSnapView> viewMap = new HashMap<>();

    private View newLogView;

    LPXStreamVideoViews(Context context, RenderManager renderManager) {
        super(context);
        this.renderManager = renderManager;
    }

    public LPXStreamSnapView getSnapViewByStreamId(String streamId) {
        return viewMap.get(streamId);
    }

    /**
     * Detaches the view from whatever parent holds it; for an unknown id it returns null and
     * changes nothing.
     */
    public LPXStreamSnapView removeSnapViewByStreamId(String streamId) {
        LPXStreamSnapView snapView = viewMap.remove(streamId);
        if (null != snapView && snapView.getParent() instanceof ViewGroup) {
            ((ViewGroup) snapView.getParent()).removeView(snapView);
        }

        return snapView;
    }

    /**
     * A view already mapped to the same id is replaced in the map but stays in the layout.
     */
    public void addSnapView(String streamId, LPXStreamSnapView xStreamSnapView, RelativeLayout.LayoutParams layoutParams) {
        viewMap.put(streamId, xStreamSnapView);
        // addView throws if the child still has a parent, so it is detached first.
        if(xStreamSnapView.getParent()!=null && xStreamSnapView.getParent() instanceof ViewGroup){
            ((ViewGroup)xStreamSnapView.getParent()).removeView(xStreamSnapView);
        }
        // Child order is drawing order: index 0 is drawn first, at the bottom.
        if(LiveSDK.getTemplateType()== LPConstants.ClassTemplateType.FLOW){
            if(xStreamSnapView.getSourceType()== LPXStreamSourceType.WHITEBOARD){
                addView(xStreamSnapView,0,layoutParams);
            }else if(xStreamSnapView.getSourceType()==LPXStreamSourceType.PAINT){
                LPXStreamSnapView whiteBoardView=null;
                for(LPXStreamSnapView view : viewMap.values()){
                    if(view.getSourceType()==LPXStreamSourceType.WHITEBOARD){
                        whiteBoardView=view;
                        break;
                    }
                }
                // indexOfChild also gives -1 for a view not attached here, so with no whiteboard,
                // paint goes to index 0; with the whiteboard at index 0, paint goes to index 1,
                // just above it.
                int whiteIndex=-1;
                if(whiteBoardView!=null){
                   whiteIndex = indexOfChild(whiteBoardView);
                }
                addView(xStreamSnapView, whiteIndex+1,layoutParams);
            }else{
                // Other sources are appended last, on top.
                addView(xStreamSnapView,layoutParams);
            }
        }else{
            // Outside the flow template, paint gets no special slot and is appended like any other
            // source.
            if(xStreamSnapView.getSourceType()== LPXStreamSourceType.WHITEBOARD){
                addView(xStreamSnapView,0,layoutParams);
            }else{
                addView(xStreamSnapView,layoutParams);
            }
        }
        renderManager.bindRenderWithStream(xStreamSnapView, streamId);
    }

    public View getNewLogView() {
        return newLogView;
    }

    void setViewType(LPXStreamPlayerViewType viewType) {
        this.viewType = viewType;
    }

    public LPXStreamPlayerViewType getViewType() {
        return viewType;
    }

    /**
     * In full mode the listener may be called twice, first with a fullscreen bitmap and then with
     * the whiteboard composite. With neither whiteboard nor paint view there is no composite call,
     * and other view types get no call.
     */
    public void takeSnapShot(OnSnapshotListener listener) {
        switch (viewType) {
            case VIEW_TYPE_FULL:
                for (LPXStreamSnapView view : viewMap.values()) {
                    if (view.getSourceType() == LPXStreamSourceType.FULLSCREEN) {
                        listener.onSnapshotRenderOver(view.getBitmap());
                        break;
                    }
                }
                // falls through: whiteboard and paint views are combined as well
            case VIEW_TYPE_SPLIT:
                LPXStreamSnapView whiteboardView = null;
                LPXStreamSnapView paintView = null;
                for (LPXStreamSnapView snapView : viewMap.values()) {
                    if (snapView.getSourceType() == LPXStreamSourceType.WHITEBOARD) {
                        whiteboardView = snapView;
                    } else if (snapView.getSourceType() == LPXStreamSourceType.PAINT) {
                        paintView = snapView;
                    }
                }

                if (whiteboardView != null && whiteboardView.isAvailable()) {
                    Bitmap whiteboardBitMap = whiteboardView.getBitmap();
                    if (whiteboardBitMap != null) {
                        // This canvas writes the paint bitmap into the whiteboard bitmap itself,
                        // at the top-left corner with no scaling.
                        Canvas canvas = new Canvas(whiteboardBitMap);
                        if (paintView != null && paintView.isAvailable()) {
                            Bitmap paintViewBitMap = paintView.getBitmap();
                            if (paintViewBitMap != null) {
                                canvas.drawBitmap(paintViewBitMap, 0, 0, new Paint());
                            }
                        }
                    }
                    // Sent even when getBitmap returned null.
                    listener.onSnapshotRenderOver(whiteboardBitMap);
                } else if (paintView != null) {
                    listener.onSnapshotRenderOver(paintView.getBitmap());
                }

                break;
        }
    }

    /**
     * Each render is unbound before it is destroyed, and the map is cleared afterwards; the views
     * stay children of this layout.
     */
    public void release() {
        for (LPXStreamSnapView view : viewMap.values()) {
            renderManager.unbindRenderWithStream(view);
            renderManager.destroyRender(view);
        }
        viewMap.clear();
    }

    public void onPause(){
        for (LPXStreamSnapView view : viewMap.values()) {
           view.onPause();
        }
    }

    public void onResume(){
        for (LPXStreamSnapView view : viewMap.values()) {
            view.onResume();
        }
    }

    /**
     * A null view is ignored; a later call replaces the stored reference without removing the
     * earlier view.
     */
    public void addNewLogView(View newlogView){
        if(newlogView==null){
            return;
        }
        if(newlogView.getParent()!=null && newlogView.getParent() instanceof ViewGroup){
            ((ViewGroup)newlogView.getParent()).removeView(newlogView);
        }
        newLogView = newlogView;
        addView(newLogView);
        newLogView.setVisibility(VISIBLE);
        // Passes the same visibility change to VdsAgent.
        VdsAgent.onSetViewVisibility(newLogView, VISIBLE);
    }


    /**
     * Appended at the end of the child list, so it draws above children added before it.
     */
    public void addBackGroundView(View view){
        if(view==null){
            return;
        }
        if(view.getParent()!=null && view.getParent() instanceof ViewGroup){
            ((ViewGroup)view.getParent()).removeView(view);
        }
        addView(view);
    }

}
