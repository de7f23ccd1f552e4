/*
 * Hosts a drawing surface with a draggable toolbar of pen, eraser and pen-color icons, plus a
 * popup for choosing stroke width and color. setPresenter must run before init, which checks that
 * the presenter is non-null. setDrawBoardBitmap and setScreenSize should be called first so the
 * background and the drag and popup bounds are set. A touch on a toolbar icon either drags the
 * toolbar sideways through moveDraw or, if it moves less than the threshold, acts as a tap that
 * switches between erase and draw mode. Shapes added or deleted on the surface come back through
 * the shape callbacks and go to the presenter, and most user choices are reported through
 * onClickEvent.
 */
package com.baijiahulian.live.ui.drawboard;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiahulian.live.ui.R;
import com.baijiahulian.live.ui.utils.DisplayUtils;
import com.valravia.android.zenberix_basesdk.util.Precondition;
import com.valravia.android.zenberix_basesdk.fragment.BaseFragment;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zenberix.livecore.context.LPConstants;
import com.zenberix.livecore.graffiti.WzzbGraffitiView;
import com.zenberix.livecore.graffiti.shape.Shape;
import com.zenberix.livecore.listener.OnShapeChangeCallBack;

import java.util.List;
import java.util.Objects;

public class DrawBoardFragment extends BaseFragment implements DrawBoardContract.View, View.OnClickListener, OnShapeChangeCallBack {

    /**
     * Drawing surface that takes color, width and mode changes and calls this fragment back when
     * shapes change.
     */
    private WzzbGraffitiView wzzbGraffitiView;

    private DrawBoardContract.Presenter presenter;

    /**
     * Raw screen coordinates of the last applied touch point, shared by all three touch listeners.
     * They are set on ACTION_DOWN and updated only when moveDraw really moves the toolbar, so
     * moves below the threshold add up from the down point.
     */
    private int lastX;
    private int lastY;
    /**
     * Per-move offsets worked out in moveDraw; distanceY is always reset to 0, so drags are
     * horizontal only.
     */
    private int distanceX;
    private int distanceY;
    /**
     * Width and color picker, built in initPopUpWindows and released in onDestroy.
     */
    private PopupWindow popupWindow;

    private RelativeLayout toolBarRL;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageViewTriangle;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private ImageView eraserIV;
    private ImageView penIV;
    private ImageView penColor;
    /**
     * Bounds used to clamp the toolbar and to choose where the popup goes; both stay 0 until
     * setScreenSize is called.
     */
    private int screenHeight, screenWidth;

    /**
     * Vertical popup offset in dp, converted with dip2px before each show; being negative, it
     * shifts the popup up from the default drop-down spot below the anchor.
     */
    private int POPUPWINDOW_MARGE_BOTTOM = -91;

    /**
     * Background given to the drawing surface in init, so it must be set before init runs.
     */
    private Bitmap drawBoardBitmap;

    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draw_board;
    }

    /**
     * Keeps the presenter both in the base class and locally; this must happen before init, whose
     * checkNotNull fails otherwise.
     */
    @Override
    public void setPresenter(DrawBoardContract.Presenter presenter) {  super.setBasePresenter(presenter);
        this.presenter = presenter;
    }

    public void setDrawBoardBitmap(Bitmap drawBoardBitmap) {
        this.drawBoardBitmap = drawBoardBitmap;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        Precondition.checkNotNull(presenter);
        toolBarRL = $.id(R.id.fragment_draw_board_toolbar).viewT();
        eraserIV = $.id(R.id.fragment_draw_board_eraser).viewT();
        penIV = $.id(R.id.fragment_draw_board_pen).viewT();
        penColor = $.id(R.id.fragment_draw_board_pen_color).viewT();
        wzzbGraffitiView = $.id(R.id.fragment_draw_board_wzzbgraffitiview).viewT();
        // The default red color and 2 dp stroke set below match the first color and width views
        // that initPopUpWindows marks as selected.
        wzzbGraffitiView.setBackGround(drawBoardBitmap);
        /** 初始化画笔颜色 和 宽度 **/
        wzzbGraffitiView.changePaintColor(getResources().getColor(R.color.live_mentoring_draw_board_pen_red));
        wzzbGraffitiView.changeStrokeWidth(DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 2));
        // Registers this fragment so the drawing surface calls shapeAdd and shapeDelete.
        wzzbGraffitiView.addShapeChangeCallback(this);

        // Shows the pen icon as active and the eraser as inactive.
        isChooseEraser(false);
        initListener();
        initPopUpWindows();
        if (null != presenter) {
            presenter.onClickEvent("5858560201287680", "1", 1);
        }
    }

    private void initListener() {
        // Dragging the toolbar background moves it. ACTION_DOWN returns true so the later MOVE
        // events arrive here. MOVE falls through to default and returns false.
        toolBarRL.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = (int) event.getRawX();
                    lastY = (int) event.getRawY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    moveDraw(event, 5);
                default:
                    break;

            }
            return false;
        });
        // The eraser icon also serves as a drag handle. The first move must reach 5 px to count as
        // a drag; after that, threshold 0 makes each move follow the finger. An UP with no drag is
        // a tap that switches to erase mode. Example: down at rawX 100, a move to 103 (3 px) is
        // ignored, a move to 106 (6 px) drags and sets isMove, so the UP selects nothing.
        eraserIV.setOnTouchListener(new View.OnTouchListener() {

            // Per-gesture flag, reset on each ACTION_DOWN.
            boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the eraser closes the width and color popup first.
                if (null != popupWindow && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (isMove) {
                            moveDraw(event, 0);
                        } else {
                            isMove = moveDraw(event, 5);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isMove) {
                            isChooseEraser(true);
                            wzzbGraffitiView.changeGraffitiMode(LPConstants.GraffitiMode.ERASE);
                            if (null != presenter) {
                                presenter.onClickEvent("5858571939047424", null, 0);
                            }
                        }
                        break;
                    default:
                }
                return false;
            }
        });
        // Uses the same drag-or-tap handling as the eraser icon. A tap toggles the popup, restores
        // the pen icons and switches the surface to graffiti mode.
        penIV.setOnTouchListener(new View.OnTouchListener() {

            boolean isMove = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        isMove = false;
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        if (isMove) {
                            moveDraw(event, 0);
                        } else {
                            isMove = moveDraw(event, 5);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!isMove) {
                            showPopWindow(penIV);
                            isChooseEraser(false);
                            wzzbGraffitiView.changeGraffitiMode(LPConstants.GraffitiMode.GRAFFITI);
                            if (null != presenter) {
                                presenter.onClickEvent("5858564965099520", null, 0);
                            }
                        }
                        break;
                    default:
                }
                return false;
            }
        });
    }

    /**
     * Toggles the popup. If it is showing, it is dismissed. Otherwise it is shown below the
     * anchor, with a horizontal offset and triangle margin chosen by which third of the screen
     * holds the toolbar's right edge. Does nothing before initPopUpWindows runs or after
     * onDestroy.
     */
    private void showPopWindow(View anchor) {
        if (null == popupWindow) {
            return;
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageViewTriangle.getLayoutParams();

        if (!popupWindow.isShowing()) {

            // The thirds use integer division. With screenWidth 1080 the limits are 360 and 720,
            // so a right edge of 300 takes this branch, 900 takes the next, and exactly 360 or 720
            // takes the middle one.
            if (toolBarRL.getRight() < screenWidth / 3) {
                params.rightMargin = DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 282);
                int xOff = DisplayUtils.dip2px(getContext(), 0);
                int yOff = DisplayUtils.dip2px(getContext(), POPUPWINDOW_MARGE_BOTTOM);
                popupWindow.showAsDropDown(anchor, xOff, yOff);
                VdsAgent.showAsDropDown(popupWindow, anchor, xOff, yOff);
            } else if (toolBarRL.getRight() > screenWidth / 3 * 2) {
                params.rightMargin = DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 72);
                int xOff = DisplayUtils.dip2px(getContext(), -210);
                int yOff = DisplayUtils.dip2px(getContext(), POPUPWINDOW_MARGE_BOTTOM);
                popupWindow.showAsDropDown(anchor, xOff, yOff);
                VdsAgent.showAsDropDown(popupWindow, anchor, xOff, yOff);
            } else {
                params.rightMargin = DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 155);
                int xOff = DisplayUtils.dip2px(getContext(), -127);
                int yOff = DisplayUtils.dip2px(getContext(), POPUPWINDOW_MARGE_BOTTOM);
                popupWindow.showAsDropDown(anchor, xOff, yOff);
                VdsAgent.showAsDropDown(popupWindow, anchor, xOff, yOff);
            }

            // The triangle's new right margin is applied only on the showing path.
            imageViewTriangle.setLayoutParams(params);
        } else {
            popupWindow.dismiss();
        }
    }

    /**
     * Inflates the popup at 309 x 46 dp, lets touches outside it dismiss it, and hooks every width
     * and color view to onClick.
     */
    private void initPopUpWindows() {
        View inflate = View.inflate(getContext(), R.layout.fragment_draw_board_pop, null);

        popupWindow = new PopupWindow(inflate,
                DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 309),
                DisplayUtils.dip2px(getContext(), 46));
        popupWindow.setOutsideTouchable(true);
        // Touches on the pen icon are intercepted so they don't reach the popup's outside-dismiss handling
        popupWindow.setTouchInterceptor((v, event) -> {
            int[] location = new int[2];
            penIV.getLocationOnScreen(location);
            int width = penIV.getWidth();
            int height = penIV.getHeight();
            int left = location[0];
            int right = left + width;
            int top = location[1];
            int bottom = top + height;
            // Example: a pen icon at screen (100, 200) sized 40 x 40 gives bounds 100 to 140 and
            // 200 to 240. A touch at raw (120, 210) is inside and returns true; one at (150, 210)
            // returns false and normal handling runs.
            boolean isX = event.getRawX() < left || event.getRawX() > right;
            boolean isY = event.getRawY() < top || event.getRawY() > bottom;
            if (isX || isY) {
                return false;
            }
            return true;
        });

        imageView1 = inflate.findViewById(R.id.fragment_draw_board_pen_width_1);
        imageView2 = inflate.findViewById(R.id.fragment_draw_board_pen_width_2);
        imageView3 = inflate.findViewById(R.id.fragment_draw_board_pen_width_3);
        imageViewTriangle = inflate.findViewById(R.id.fragment_draw_board_triangle);
        textView1 = inflate.findViewById(R.id.fragment_draw_board_color1);
        textView2 = inflate.findViewById(R.id.fragment_draw_board_color2);
        textView3 = inflate.findViewById(R.id.fragment_draw_board_color3);
        textView4 = inflate.findViewById(R.id.fragment_draw_board_color4);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);
        textView1.setOnClickListener(this);
        textView2.setOnClickListener(this);
        textView3.setOnClickListener(this);
        textView4.setOnClickListener(this);

        // Flips the selection state of the first color and width views to mark the defaults that
        // init applied.
        textView1.setSelected(!textView1.isSelected());
        imageView1.setSelected(!imageView1.isSelected());
    }

    /**
     * Width views set a 2, 4 or 6 dp stroke and report value 1 to 3 with type 1. Color views
     * change the surface color and the pen color icon and report value 1 to 4 with type 2. The
     * selection helper runs first, so one view in each group shows as selected.
     */
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        int id = v.getId();
        if (id == R.id.fragment_draw_board_pen_width_1) {
            penWidthSelect(imageView1);
            wzzbGraffitiView.changeStrokeWidth(DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 2));
            if (null != presenter) {
                presenter.onClickEvent("5858567577364480", "1", 1);
            }
        } else if (id == R.id.fragment_draw_board_pen_width_2) {
            penWidthSelect(imageView2);
            wzzbGraffitiView.changeStrokeWidth(DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 4));
            if (null != presenter) {
                presenter.onClickEvent("5858567577364480", "2", 1);
            }
        } else if (id == R.id.fragment_draw_board_pen_width_3) {
            penWidthSelect(imageView3);
            wzzbGraffitiView.changeStrokeWidth(DisplayUtils.dip2px(Objects.requireNonNull(getContext()), 6));
            if (null != presenter) {
                presenter.onClickEvent("5858567577364480", "3", 1);
            }
        } else if (id == R.id.fragment_draw_board_color1) {
            penColorSelect(textView1);
            penColor.setImageResource(R.drawable.shape_bg_red_180p);
            wzzbGraffitiView.changePaintColor(getResources().getColor(R.color.live_mentoring_draw_board_pen_red));
            if (null != presenter) {
                presenter.onClickEvent("5858569826035712", "1", 2);
            }
        } else if (id == R.id.fragment_draw_board_color2) {
            penColorSelect(textView2);
            penColor.setImageResource(R.drawable.shape_bg_yellow_180p);
            wzzbGraffitiView.changePaintColor(getResources().getColor(R.color.live_mentoring_draw_board_pen_yellow));
            if (null != presenter) {
                presenter.onClickEvent("5858569826035712", "2", 2);
            }
        } else if (id == R.id.fragment_draw_board_color3) {
            penColorSelect(textView3);
            penColor.setImageResource(R.drawable.shape_bg_green_180p);
            wzzbGraffitiView.changePaintColor(getResources().getColor(R.color.live_mentoring_draw_board_pen_green));
            if (null != presenter) {
                presenter.onClickEvent("5858569826035712", "3", 2);
            }
        } else if (id == R.id.fragment_draw_board_color4) {
            penColorSelect(textView4);
            penColor.setImageResource(R.drawable.shape_bg_blue_180p);
            wzzbGraffitiView.changePaintColor(getResources().getColor(R.color.live_mentoring_draw_board_pen_blue));
            if (null != presenter) {
                presenter.onClickEvent("5858569826035712", "4", 2);
            }
        }
    }

    /**
     * Clears all four color views, then flips the given one; since it was just cleared, it always
     * ends up selected.
     */
    private void penColorSelect(View view) {
        textView1.setSelected(false);
        textView2.setSelected(false);
        textView3.setSelected(false);
        textView4.setSelected(false);
        view.setSelected(!view.isSelected());
    }

    /**
     * Same clear-then-flip pattern for the three width views.
     */
    private void penWidthSelect(View view) {
        imageView1.setSelected(false);
        imageView2.setSelected(false);
        imageView3.setSelected(false);
        view.setSelected(!view.isSelected());
    }

    /**
     * Moves the toolbar by the horizontal distance from lastX once that distance reaches threshold
     * px, keeps it inside the screen, and returns whether it moved. Vertical movement is ignored
     * because distanceY is 0, so the top and bottom clamp only pulls back a toolbar that already
     * lies outside the screen height.
     */
    private boolean moveDraw(MotionEvent event, int threshold) {
        boolean isMove = false;
        distanceX = (int) event.getRawX() - lastX;
        distanceY = 0;

        if ((Math.abs(distanceX) >= threshold || Math.abs(distanceY) >= threshold)) {

            int l = toolBarRL.getLeft() + distanceX;
            int r = toolBarRL.getRight() + distanceX;
            int t = toolBarRL.getTop() + distanceY;
            int b = toolBarRL.getBottom() + distanceY;

            // Example: with screenWidth 1080 and the toolbar spanning 700 to 1000 (width 300), a
            // drag of +100 gives 800 to 1100. r is then clamped to 1080 and l to 780, which keeps
            // the width.
            if (l <= 0) {
                l = 0;
                r = toolBarRL.getWidth();
            } else if (r >= screenWidth) {
                r = screenWidth;
                l = screenWidth - toolBarRL.getWidth();
            }

            if (t <= 0) {
                t = 0;
                b = toolBarRL.getHeight();
            } else if (b >= screenHeight) {
                b = screenHeight;
                t = screenHeight - toolBarRL.getHeight();
            }

            // Places the view directly at these bounds, not through its layout params.
            toolBarRL.layout(l, t, r, b);
            // lastX and lastY advance only here, so the next delta is measured from the position
            // just applied.
            lastX = (int) event.getRawX();
            lastY = (int) event.getRawY();
            isMove = true;

            // An open popup is closed while the toolbar moves, since it was placed against the
            // anchor's old position.
            popupWindow.dismiss();
        }
        return isMove;
    }

    /**
     * Only swaps the open and closed icons; callers change the surface mode separately.
     */
    private void isChooseEraser(boolean choose) {

        if (choose) {
            eraserIV.setImageResource(R.drawable.live_ic_draw_board_eraser_open);
            penIV.setImageResource(R.drawable.live_ic_draw_board_pen_close);
        } else {
            penIV.setImageResource(R.drawable.live_ic_draw_board_pen_open);
            eraserIV.setImageResource(R.drawable.live_ic_draw_board_eraser_close);
        }
    }

    /**
     * Called by the drawing surface for a new shape. The surface's current width and height are
     * passed along so the presenter can build the shape model against them. Skipped once onDestroy
     * has cleared the presenter.
     */
    @Override
    public void shapeAdd(Shape shape) {
        if (null != presenter) {
            presenter.requestBrushAuthAdd(shape, wzzbGraffitiView.getViewWidth(), wzzbGraffitiView.getViewHeight());
        }
    }

    /**
     * Passes the selected shapes straight through; the presenter turns them into an array of ids.
     */
    @Override
    public void shapeDelete(List<Shape> selectedList) {
        if (null != presenter) {
            presenter.requestBrushAuthDelete(selectedList);
        }
    }

    /**
     * Does nothing after onDestroy, because popupWindow is null then.
     */
    @Override
    public void dismissPopUpWindow() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Closes and drops the popup and drops the presenter. The presenter null checks in the
     * callbacks and click handlers then skip their calls.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        presenter = null;
    }
}
