/*
 * Draws the pieces of a chart on an Android Canvas: text, bars, bitmaps, rotated paths, thin lines
 * and a filled area under a polyline. A single TextPaint in the accent color serves text and most
 * other shapes. configureTextPaint changes its size and typeface only when the requested values
 * differ from the last ones, so measuring and then drawing with the same arguments share one
 * setup. Text sizes are given in dp and converted to pixels through Style.
 */
package torsavik.time.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

import torsavik.ui.Style;

public class Painter {
    private TextPaint textPaint;
    private RectF bounds;
    private Paint barPaint;
    private Paint linePaint;
    private Paint gradientPaint;
    /**
     * textSize and bold record what textPaint was last set to; they start at 0 and false.
     */
    private int textSize;
    private boolean bold;

    public Painter() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Style.accentColor);

        bounds = new RectF();

        // drawBar sets barPaint's color on each call.
        barPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        linePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Style.accentColor);
        linePaint.setStrokeWidth(Style.getInstance().scaleFloat(0.75f));

        // drawArea gives gradientPaint a new shader on each call.
        gradientPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    }

    private TextPaint configureTextPaint(int textSizeDp, boolean boldText) {
        if (textSize != textSizeDp) {
            Style style = Style.getInstance();
            textSize = textSizeDp;
            textPaint.setTextSize(style.dpToPx(textSizeDp));
        }
        if (bold != boldText) {
            bold = boldText;
            Typeface typeface = boldText ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
            textPaint.setTypeface(typeface);
        }
        return textPaint;
    }

    /**
     * Cuts text at the end with an ellipsis so it fits targetWidth pixels at the given size and
     * weight.
     */
    private String ellipsize(String text, int textSizeDp, boolean boldText, float targetWidth) {
        TextPaint paint = configureTextPaint(textSizeDp, boldText);
        CharSequence sequence = TextUtils.ellipsize(text, paint, targetWidth, TextUtils.TruncateAt.END);
        return sequence.toString();
    }

    /**
     * ascent is negative above the baseline, so the sum is the full line height in pixels at
     * regular weight.
     */
    public float getTextHeight(int textSizeDp) {
        configureTextPaint(textSizeDp, false);
        return -textPaint.ascent() + textPaint.descent();
    }

    public float measureText(String text, int textSizeDp, boolean boldText) {
        if (text == null)
            return 0;
        else
            return configureTextPaint(textSizeDp, boldText).measureText(text);
    }

    /**
     * Draws a filled rectangle one pixel wide, running down from y for height pixels.
     */
    public void drawLine(Canvas canvas, float x, float y, float height) {
        canvas.drawRect(x, y, x + 1, y + height, textPaint);
    }

    /**
     * x is the bar's centre and y its bottom. For x 50 and width 10, the bar spans 45 to 55 and
     * rises height pixels above y.
     */
    public void drawBar(Canvas canvas, int color, float x, float y, float width, float height) {
        barPaint.setColor(color);
        x -= width / 2;
        canvas.drawRect(x, y - height, x + width, y, barPaint);
    }

    public void drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, float width, float height) {
        if (bitmap == null)
            return;
        // The bitmap is drawn as a height-by-height square centred across width. For width 40 and
        // height 20, x moves right by 10.
        x += (width - height) / 2;
        bounds.set(x, y, x + height, y + height);
        canvas.drawBitmap(bitmap, null, bounds, textPaint);
    }

    /**
     * The path is drawn around the origin after moving it to (x, y) and rotating clockwise by
     * angle plus 180 degrees. Save and restore keep that transform from affecting later drawing.
     */
    public void drawRotatedPath(Canvas canvas, Path path, float x, float y, float angle) {
        canvas.save();
        canvas.translate(x, y);
        canvas.rotate(angle + 180);
        canvas.drawPath(path, textPaint);
        canvas.restore();
    }

    public void drawText(Canvas canvas, String text, int textSize, boolean bold, float x, float y) {
        TextPaint textPaint = configureTextPaint(textSize, bold);
        // y is the top of the text, and adding the ascent turns it into the baseline that drawText
        // expects.
        y += -textPaint.ascent();
        canvas.drawText(text, x, y, textPaint);
    }

    public void drawTextFitted(Canvas canvas, String text, int textSizeDp, boolean boldText, float x, float y, int boundsWidth) {
        float textWidth = measureText(text, textSizeDp, boldText);
        if (textWidth > boundsWidth) {
            text = ellipsize(text, textSizeDp, boldText, boundsWidth);
            textWidth = measureText(text, textSizeDp, boldText);
        }
        // Centres the text, ellipsized if it was too wide, within boundsWidth starting at x.
        x += (boundsWidth - textWidth) / 2;
        // The ascent is taken from the paint as measureText above already configured it.
        y += -textPaint.ascent();
        TextPaint textPaint = configureTextPaint(textSizeDp, boldText);
        canvas.drawText(text, x, y, textPaint);
    }

    /**
     * points holds x,y pairs, with absolute x values and y values as offsets from y. The outline
     * starts at the left edge x at the first point's height and ends at x plus width at the last
     * point's height, so it spans the full width. At least one pair is needed, or the indexing
     * throws.
     */
    public void drawArea(Canvas canvas, float[] points, int x, float y, int width, int height) {
        Path top = new Path();
        top.moveTo(x, y + points[1]);
        for (int pointIndex = 0; pointIndex < points.length; pointIndex += 2) {
            top.lineTo(points[pointIndex], y + points[pointIndex + 1]);
        }
        top.lineTo(x + width, y + points[points.length - 1]);
        // The fill copies the outline and closes it along the bottom edge at y plus height.
        Path fill = new Path(top);
        fill.lineTo(x + width, y + height);
        fill.lineTo(x, y + height);
        fill.close();
        // The vertical gradient fades the accent color from alpha 32 at the top to 0 at the
        // bottom. The outline is drawn after the fill so it stays on top.
        gradientPaint.setShader(new LinearGradient(0, y, 0, y + height,
                Style.withAlpha(Style.accentColor, 32),
                Style.withAlpha(Style.accentColor, 0),
                Shader.TileMode.CLAMP));
        canvas.drawPath(fill, gradientPaint);
        canvas.drawPath(top, linePaint);
    }
}
