/*
 * Draws a gauge whose angle grows linearly with the value, clockwise from the lower left at 0 to
 * the lower right at maxSpeed. Each setter only stores its value and calls invalidate, so onDraw
 * rebuilds everything from the current fields: range arcs, then ticks and labels, then the needle
 * and its hub. Nothing is checked when set. onDraw clips ranges and the needle to 0..maxSpeed and
 * draws nothing when maxSpeed or the view size is zero or less.
 */
package gpstracker.lexusingenierie.com.lexustrack.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Speed gauge: a 270 degree dial from 0 to the maximum speed, with its coloured ranges, major and
 * minor ticks, a label at each major tick and a needle at the speed last set.
 */
public class SpeedometerView extends View {

    /** Gives the text shown at a major tick. */
    public interface LabelConverter {
        String getLabelFor(double progress, double maxProgress);
    }

    /**
     * Canvas angles run clockwise from 3 o'clock. So 135 puts 0 at the lower left, and 135 + 270 =
     * 405, that is 45, puts the maximum at the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private double maxSpeed = 100;
    private double majorTickStep = 20;
    private int minorTicks = 1;
    private double speed = 0;
    private LabelConverter labelConverter;
    /**
     * Each entry is {begin, end, colour}. The colour int is held in a double, which stores any
     * 32-bit int exactly, and is cast back when drawn.
     */
    private final List<double[]> coloredRanges = new ArrayList<double[]>();

    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public SpeedometerView(Context context) {
        this(context, null);
    }

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rangePaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.DKGRAY);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        needlePaint.setColor(Color.RED);
    }

    public void setLabelConverter(LabelConverter labelConverter) {
        this.labelConverter = labelConverter;
        invalidate();
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setMajorTickStep(double majorTickStep) {
        this.majorTickStep = majorTickStep;
        invalidate();
    }

    public void setMinorTicks(int minorTicks) {
        this.minorTicks = minorTicks;
        invalidate();
    }

    public void addColoredRange(double begin, double end, int color) {
        coloredRanges.add(new double[]{begin, end, color});
        invalidate();
    }

    /** Moves the needle; it stops at 0 and at the maximum. */
    public void setSpeed(double speed) {
        this.speed = speed;
        invalidate();
    }

    /**
     * With maxSpeed 100, a value of 50 gives 135 + 135 = 270, the needle straight up.
     */
    private float angleFor(double value) {
        return START_ANGLE + (float) (SWEEP_ANGLE * value / maxSpeed);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // maxSpeed <= 0 would make angleFor divide by zero or run backwards.
        if (radius <= 0 || maxSpeed <= 0) return;
        float band = radius * 0.08f;

        // Coloured ranges, cut to the dial.
        rangePaint.setStrokeWidth(band);
        // Inset by half the stroke width, so the band's outer edge lies on the radius instead of
        // spilling past it.
        oval.set(cx - radius + band / 2, cy - radius + band / 2, cx + radius - band / 2, cy + radius - band / 2);
        for (double[] range : coloredRanges) {
            double begin = Math.max(0, range[0]);
            double end = Math.min(maxSpeed, range[1]);
            // A range fully outside 0..maxSpeed, or reversed, is empty after clipping and skipped.
            if (end <= begin) continue;
            rangePaint.setColor((int) range[2]);
            canvas.drawArc(oval, angleFor(begin), angleFor(end) - angleFor(begin), false, rangePaint);
        }

        // Ticks, with a label at each major one.
        if (majorTickStep > 0) {
            // Ticks are counted in minor steps. majorTickStep 20 with minorTicks 1 gives a step of
            // 10 and ticks at 0, 10, ..., 100 for maxSpeed 100. Every second tick (i % 2 == 0) is
            // major and labelled.
            double minorStep = majorTickStep / (minorTicks + 1);
            // The tolerance keeps the last tick when rounding puts the summed steps just past
            // maxSpeed.
            for (int i = 0; i * minorStep <= maxSpeed + 1e-9; i++) {
                double value = i * minorStep;
                boolean major = i % (minorTicks + 1) == 0;
                double a = Math.toRadians(angleFor(value));
                float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
                float inner = radius - (major ? band * 2 : band);
                tickPaint.setStrokeWidth(major ? band / 3 : band / 6);
                canvas.drawLine(cx + cos * radius, cy + sin * radius, cx + cos * inner, cy + sin * inner, tickPaint);
                if (major && labelConverter != null) {
                    String label = labelConverter.getLabelFor(value, maxSpeed);
                    float at = radius - band * 3.5f;
                    // Subtracting half of ascent plus descent centres the text on the point
                    // instead of putting its baseline there.
                    canvas.drawText(label, cx + cos * at, cy + sin * at - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
                }
            }
        }

        // Needle.
        double a = Math.toRadians(angleFor(Math.max(0, Math.min(speed, maxSpeed))));
        float length = radius * 0.75f;
        needlePaint.setStrokeWidth(band / 3);
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * length, cy + (float) Math.sin(a) * length, needlePaint);
        canvas.drawCircle(cx, cy, band, needlePaint);
    }
}
