/*
 * Pattern-lock input: touches collect pad points in order, and onDraw renders the pad from that
 * list. A gesture runs DOWN, which clears the pad and tells listeners to redraw, then MOVE, which
 * adds each point the finger enters. UP adds a last point, reports the string and clears; CANCEL
 * clears without reporting. The point list and last touch position are the only state, shared by
 * the touch handler and onDraw.
 */
package garbage.phones.cleans.widgetview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import garbage.phones.cleans.lockappdata.IAppLockPassWordBack;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. Point i sits in row i / 3 and column i % 3, at the centre of its cell. A drawn
 * pattern is reported to every IAppLockPassWordBack that ImageLockBack holds, as the joined
 * indices ("0148"), or as "" when fewer than four points were joined.
 */
public class ImageLockPatternPasswordView extends View {
    private static final int MIN_POINT_COUNT = 4;
    /**
     * Indices in the order joined; each appears at most once.
     */
    private final List<Integer> mSelectedPoints = new ArrayList<>();
    private final Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTouchX, mTouchY;
    /**
     * True from ACTION_DOWN until the pattern is reported or cleared; MOVE and UP do nothing while
     * it is false.
     */
    private boolean isDrawing;

    public ImageLockPatternPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Clears the pad so that a new pattern can be drawn.
     */
    public void noVerificationPassWord() {
        isDrawing = false;
        mSelectedPoints.clear();
        invalidate();
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    private float pointX(int index) {
        return (index % 3 + 0.5f) * cellWidth();
    }

    private float pointY(int index) {
        return (index / 3 + 0.5f) * cellHeight();
    }

    /**
     * Touches within a third of the smaller cell side from a point's centre hit it.
     */
    private float hitRadius() {
        // On a 300x300 view each cell is 100 wide, so the radius is 33.3.
        return Math.min(cellWidth(), cellHeight()) / 3f;
    }

    /**
     * Adds at most one point per event, the first unselected one hit. A point the finger crosses
     * between two samples is not added, and revisiting a selected point adds nothing. Touching
     * (170,160) on a 300x300 view is 22.4 from point 4 at (150,150), inside 33.3, so 4 is added.
     */
    private void selectPointAt(float x, float y) {
        float radius = hitRadius();
        for (int i = 0; i < 9; i++) {
            float dx = x - pointX(i);
            float dy = y - pointY(i);
            if (dx * dx + dy * dy <= radius * radius && !mSelectedPoints.contains(i)) {
                mSelectedPoints.add(i);
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mTouchX = event.getX();
        mTouchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mSelectedPoints.clear();
                isDrawing = true;
                // A copy, because a listener may remove itself from ImageLockBack while called.
                for (IAppLockPassWordBack back : new ArrayList<>(ImageLockBack.getmImageLockBack().getAllImageBackData())) {
                    back.reDrawImageBack(true);
                }
                selectPointAt(mTouchX, mTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDrawing) {
                    selectPointAt(mTouchX, mTouchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isDrawing) {
                    break;
                }
                selectPointAt(mTouchX, mTouchY);
                StringBuilder passWord = new StringBuilder();
                // Indices are single digits, so each point adds one character and "0148" means
                // four points.
                if (mSelectedPoints.size() >= MIN_POINT_COUNT) {
                    for (int point : mSelectedPoints) {
                        passWord.append(point);
                    }
                }
                // Cleared before the listeners run, so the pad is already blank and isDrawing
                // false whatever they do.
                noVerificationPassWord();
                for (IAppLockPassWordBack back : new ArrayList<>(ImageLockBack.getmImageLockBack().getAllImageBackData())) {
                    back.imageCheckBack(passWord.toString());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                noVerificationPassWord();
                break;
            default:
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the MOVE and UP events of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots are half the hit radius and the line a quarter of it: 16.7 and 8.3 on a 300x300
        // view.
        float radius = hitRadius() / 2f;
        mLinePaint.setStrokeWidth(radius / 2f);
        for (int i = 1; i < mSelectedPoints.size(); i++) {
            int from = mSelectedPoints.get(i - 1);
            int to = mSelectedPoints.get(i);
            canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), mLinePaint);
        }
        // Only while drawing does a line follow the finger from the last selected point.
        if (isDrawing && !mSelectedPoints.isEmpty()) {
            int last = mSelectedPoints.get(mSelectedPoints.size() - 1);
            canvas.drawLine(pointX(last), pointY(last), mTouchX, mTouchY, mLinePaint);
        }
        for (int i = 0; i < 9; i++) {
            mPointPaint.setColor(mSelectedPoints.contains(i) ? Color.rgb(0x21, 0x96, 0xF3) : Color.GRAY);
            canvas.drawCircle(pointX(i), pointY(i), radius, mPointPaint);
        }
    }
}
