/*
 * Records touch gestures as Shape objects and paints them over an optional background bitmap
 * through an offscreen ARGB buffer sized to the view. In graffiti mode a press creates a shape of
 * the selected type, moves append points clamped to the view, and lift or cancel adds it to the
 * shape list and reports it to the callback. In erase mode each press or move removes the shapes
 * whose hit test meets a small square under the finger, reports them and wipes the buffer. onDraw
 * paints the background, updates the buffer for the current mode, then copies the buffer to the
 * screen.
 */
package com.zenberix.livecore.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.context.LiveRoom;
import com.zenberix.livecore.graffiti.shape.DoodleShape;
import com.zenberix.livecore.graffiti.shape.OvalShape;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.listener.OnShapeChangeCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WzzbGraffitiView extends View {

    /**
     * One Paint is passed to every new shape and is also used to copy the background and buffer
     * bitmaps to the screen, so the colour and width setters affect both.
     */
    private Paint paint;
    private LPConstants.GraffitiMode mode;
    private LPConstants.ShapeType shapeType;
    /**
     * Committed shapes in the order they were finished; the buffer is rebuilt from this list after
     * a resize or an erase.
     */
    private LinkedList<Shape> shapes;
    /**
     * Shape of the current gesture, or the last one created; in graffiti mode onDraw paints only
     * this one into the buffer.
     */
    private Shape shape;
    private int width, height;
    /**
     * canvasBg is the offscreen buffer that mCanvas draws into and drawContent copies to the
     * screen; graffitiBg is the caller's background, drawn beneath it.
     */
    private Bitmap canvasBg,graffitiBg;

    private boolean isInterceptAction = true;
    private Canvas mCanvas;
    /**
     * Eraser hit box, a 20 by 20 square centred on the latest touch; init builds it around (0, 0)
     * and each erase event moves it.
     */
    private Rect eraseRect;
    private int eraseStartX;
    private int eraseStartY;
    /**
     * Latest touch position, written at the start of every intercepted event.
     */
    private float nowX,nowY;
    private static final float ERASE_THRESHOLD = 50.f;

    /*绘制背景图片标志*/
    private boolean hasDrawBg = false;

    /*橡皮擦删除的路径集合*/
    private List<Shape> deleteShapes = new ArrayList<>();

    private OnShapeChangeCallBack callBack;


    public WzzbGraffitiView(Context context) {
        this(context, null);
    }

    public WzzbGraffitiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WzzbGraffitiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(5.f);

        mode = LPConstants.GraffitiMode.GRAFFITI;
        shapeType  = LPConstants.ShapeType.Doodle;
        shapes = new LinkedList<>();

        // Starting with a doodle gives onDraw in graffiti mode a shape to paint before the first
        // touch.
        shape = new DoodleShape(paint);

        eraseRect = new Rect((int) nowX - 10, (int) nowY - 10, (int) nowX + 10, (int) nowY + 10);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        // A size change to a non-empty size allocates a buffer of the new size and redraws the
        // stored shapes into it.
        createCanvas();
    }

    /**
     * 构建画布，双缓冲
     */
    private void createCanvas() {
        // Because && binds tighter than ||, the first call always creates the buffer, and later
        // calls replace it only when both sizes are positive and differ from the current bitmap.
        if (mCanvas == null || width > 0 && height > 0 && (canvasBg.getWidth() != width || canvasBg.getHeight() != height)){
            canvasBg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(canvasBg);
            // A new bitmap starts empty, so every committed shape is drawn again to restore the
            // picture.
            for (Shape s : shapes) {
                s.onDraw(mCanvas);
            }
        }
    }

    /**
     * 设置背景图
     */
    public void setBackGround(Bitmap bitmap){
        if (bitmap == null) {
            Log.d("WzzbGraffitiView", "bitmap == null, please confirm");
            return;
        }
        // The new background is only stored and no invalidate is issued; it appears on the next
        // onDraw.
        hasDrawBg = false;
        graffitiBg = bitmap;
    }

    /**
     * 改变画笔的粗细
     */
    public void changeStrokeWidth(float width){
        // Changes the shared paint, so shapes created afterwards and the bitmap copies use the new
        // width.
        paint.setStrokeWidth(width);
    }

    public int getViewWidth(){
        return width;
    }

    public int getViewHeight(){
        return height;
    }

    /**
     * 改变笔的颜色
     */
    public void changePaintColor(int color){
        paint.setColor(color);
    }

    /**
     * 改变笔的类型
     */
    public void changeShapeType(LPConstants.ShapeType type){
        // Read only by createNewShape, so the new type applies from the next press.
        shapeType = type;
    }

    /**
     * 改变模式
     */
    public void changeGraffitiMode(LPConstants.GraffitiMode mode){
        this.mode = mode;
    }

    public void setInterceptAction(boolean interceptAction){
        isInterceptAction = interceptAction;
    }

    public Paint getPaint() {
        return paint;
    }

    public LPConstants.GraffitiMode getMode() {
        return mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The background goes first, then the buffer. Shapes are drawn into mCanvas before the
        // buffer is copied to the screen, so their marks appear in the same frame.
        drawBackground(canvas);
        // Erase mode repaints every remaining shape because erase events wipe the buffer; graffiti
        // mode paints only the live shape, since earlier shapes are already in the buffer.
        if (mode == LPConstants.GraffitiMode.ERASE ) {
            for (Shape shape : shapes) {
                shape.onDraw(mCanvas);
            }
        } else if (mode == LPConstants.GraffitiMode.GRAFFITI){
            shape.onDraw(mCanvas);
        }
        drawContent(canvas);
    }

    private void drawBackground(Canvas canvas){
        if (graffitiBg != null) {
            hasDrawBg = true;
            canvas.drawBitmap(graffitiBg, 0, 0, paint);
        }
    }

    private void drawContent(Canvas canvas){
        canvas.drawBitmap(canvasBg, 0, 0, paint);
    }

    private void drawEraseArea(Canvas canvas){
        paint.setStrokeWidth(10.f);
        canvas.drawPoint(eraseStartX,eraseStartY,paint);
        canvas.drawPoint(nowX,nowY,paint);
        canvas.drawPoint(eraseStartX,nowY,paint);
        canvas.drawPoint(nowX,eraseStartY,paint);
        paint.setStrokeWidth(3.f);
        canvas.drawLine(eraseStartX,eraseStartY,nowX,eraseStartY,paint);
        canvas.drawLine(nowX,eraseStartY,nowX,nowY,paint);
        canvas.drawLine(nowX,nowY,eraseStartX,nowY,paint);
        canvas.drawLine(eraseStartX,nowY,eraseStartX,eraseStartY,paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to views underneath; when intercepting, every event is
        // consumed.
        if(!isInterceptAction){
            return false;
        }
        nowX = event.getX();
        nowY = event.getY();
        if (mode == LPConstants.GraffitiMode.ERASE) {
            handleEraseAction(event);
        } else {
            handleGraffitiAction(event);
        }

        //关闭弹出窗口
        if(callBack != null) {
            // Runs on every intercepted event, moves included.
            callBack.dismissPopUpWindow();
        }
        return true;
    }

    /**
     * 处理画笔的逻辑
     */
    private void handleGraffitiAction(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleShapeActionDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleShapeActionMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handleShapeActionUp(event);
                break;
        }
        // Redrawing after each event makes the stroke grow on screen while the finger moves.
        invalidate();
    }

    private void handleShapeActionDown(MotionEvent event) {
        // The press point is taken unclamped, unlike the move points.
        shape = createNewShape();
        // Clearing the path before setSourcePoint makes the stroke begin at the press point.
        shape.getPath().reset();
        shape.setSourcePoint(new Point((int) event.getX(), (int) event.getY()));
    }

    private void handleShapeActionMove(MotionEvent event) {
        // Clamping keeps a stroke dragged past the edge on the border.
        shape.appendPoint(new Point(getWithinX(event), getWithinY(event)));
    }

    private int getWithinY(MotionEvent event) {
        // Clamps y to 0..height inclusive and truncates the rest: -4 gives 0, height + 7 gives
        // height, 120.6 gives 120.
        if (event.getY() <= 0) {
            return 0;
        } else if (event.getY() >= height) {
            return height;
        } else {
            return (int) event.getY();
        }
    }

    private int getWithinX(MotionEvent event) {
        // Same clamp on the x axis, against width.
        if (event.getX() <= 0) {
            return 0;
        } else if (event.getX() >= width) {
            return width;
        } else {
            return (int) event.getX();
        }
    }

    private void handleShapeActionUp(MotionEvent event) {
        // Lift and cancel both commit, with no isValid check, so a tap without moves is still
        // added and reported.
        shapes.add(shape);
        if(callBack != null){
            callBack.shapeAdd(shape);
        }
    }

    /**
     * 处理橡皮擦的逻辑
     */
    private void handleEraseAction(MotionEvent event) {
        if (eraseRect != null) {
            // Example: a touch at (100, 50) gives the square (90, 40, 110, 60).
            eraseRect.left = (int) nowX - 10;
            eraseRect.top = (int) nowY - 10;
            eraseRect.right = (int) nowX + 10;
            eraseRect.bottom = (int) nowY + 10;
        } else {
            eraseRect = new Rect((int) nowX - 10, (int) nowY - 10, (int) nowX + 10, (int) nowY + 10);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The same list object is reused and cleared on every press or move, so a callback
                // that keeps it sees its contents replaced.
                if (deleteShapes != null) {
                    deleteShapes.clear();
                } else {
                    deleteShapes = new ArrayList<>();
                }
                // Walking from the last index down means a removal only shifts positions already
                // visited.
                for (int index = shapes.size() - 1; index >= 0 ; index--) {
                    Shape shape ;
                    shape = shapes.get(index);
                    // measureRect runs before each hit test; for a doodle the hit test compares
                    // against the shape's rect.
                    shape.measureRect();
                    if (shape.isEraseSelected(eraseRect)) {
                        shapes.remove(shape);
                        deleteShapes.add(shape);
                    }
                }
                // The buffer is wiped on every press or move, even when nothing was removed;
                // invalidate makes onDraw repaint the remaining shapes into it.
                clearCanvas();
                invalidate();
                // Listeners hear only about events that removed at least one shape.
                if(callBack != null && deleteShapes.size() > 0) {
                    callBack.shapeDelete(deleteShapes);
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    private void clearCanvas() {
        // CLEAR mode sets every buffer pixel to transparent whatever colour is passed.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    private Shape createNewShape(){
        // Any shape type other than Doodle and Oval falls back to a doodle.
        switch (shapeType){
            case Doodle:
                return new DoodleShape(paint);
            case Oval:
                return new OvalShape(paint);
            default:
                return new DoodleShape(paint);
        }
    }

    public void bindRoom(LiveRoom liveRoom){

    }

    public void destroy() {
        hasDrawBg = false;
    }

    /**
     * 注册监听器
     * @param callBack
     */
    public void addShapeChangeCallback(OnShapeChangeCallBack callBack) {
        // Only one callback is kept; a new registration replaces the previous one.
        this.callBack = callBack;
    }

}
