/*
 * Converts HTML to a Spanned in compact mode and turns a custom <bullet> tag into a bullet
 * paragraph whose dot size and gap come from dimension resources. The opening tag places a
 * zero-length INCLUSIVE_EXCLUSIVE marker span. The closing tag finds the most recent marker, ends
 * the paragraph with a newline and replaces the marker with a span over the bullet's text.
 * BulletSpan reserves the left margin and draws the dot on the first line of its paragraph.
 */
package com.velvalio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

import androidx.core.text.HtmlCompat;

import nl.fenterex.versterkjeenkel.R;

import org.xml.sax.XMLReader;

public class HtmlUtil {

    public static Spanned fromHtml(Context context, String source) {
        //  Changing size of the bullet-point
        float bulletRadius = context.getResources().getDimension(R.dimen.bullet_size);
        float bulletGapWidth = context.getResources().getDimension(R.dimen.bullet_gap_width);
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_COMPACT, null, new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                // Every tag other than "bullet" is left to the default handling.
                if (!"bullet".equals(tag)) return;
                if (opening) {
                    // A zero-length INCLUSIVE_EXCLUSIVE span at the end grows as text is appended
                    // after it, so it ends up marking where this bullet's text starts.
                    output.setSpan(new BulletSpan(bulletRadius, bulletGapWidth), output.length(), output.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    // Finds the marker span still open for this bullet. Without one, the closing
                    // tag is ignored.
                    BulletSpan bullet = this.getLastSpan(output, BulletSpan.class);
                    if (bullet == null) return;
                    // The newline ends the paragraph, so the leading-margin span covers whole
                    // lines.
                    output.append("\n");
                    int start = output.getSpanStart(bullet);
                    output.removeSpan(bullet);
                    if (start < output.length()) {
                        output.setSpan(new BulletSpan(bulletRadius, bulletGapWidth), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // Walks the spans from last to first and returns the first one whose flags are exactly
            // INCLUSIVE_EXCLUSIVE. Finished bullets carry EXCLUSIVE_EXCLUSIVE, so they are
            // skipped.
            private <T> T getLastSpan(Editable text, Class<T> kind) {
                T[] objs = text.getSpans(0, text.length(), kind);
                if (objs.length == 0) return null;
                for (int i = objs.length; i > 0; i--)
                    if (text.getSpanFlags(objs[i - 1]) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                        return objs[i - 1];
                return null;
            }
        });

    }

    // Bullet span with a configurable radius and gap width
    private static class BulletSpan implements LeadingMarginSpan {

        private float bulletRadius;
        private float gapWidth;
        /**
         * Circle path built on the first hardware-accelerated draw and reused for later draws.
         */
        private Path mBulletPath = null;

        BulletSpan(float bulletRadius, float gapWidth) {
            this.bulletRadius = bulletRadius;
            this.gapWidth = gapWidth;
        }

        /**
         * Margin equals the dot's diameter plus the gap: a radius of 4 and a gap of 8 give 16 px.
         */
        public int getLeadingMargin(boolean first) {
            return (int) (2 * this.bulletRadius + this.gapWidth);
        }

        public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
                                      int top, int baseline, int bottom,
                                      CharSequence text, int start, int end,
                                      boolean first, Layout layout) {
            // Draws only for the line where the span starts, so wrapped lines get the indent but
            // no dot.
            if (((Spanned) text).getSpanStart(this) == start) {
                Paint.Style style = p.getStyle();
                p.setStyle(Paint.Style.FILL);
                float yPosition;
                if (layout != null) {
                    final int line = layout.getLineForOffset(start);
                    // With a layout, the dot's centre sits two radii above the line's baseline.
                    // Without one, it is centred between top and bottom.
                    yPosition = layout.getLineBaseline(line) - bulletRadius * 2;
                } else {
                    yPosition = (top + bottom) / 2f;
                }
                // dir is +1 or -1, so the centre lies one radius inside the margin edge for either
                // text direction.
                float xPosition = x + dir * bulletRadius;
                // On a hardware canvas, the cached path is drawn at the origin after translating
                // the canvas, and save and restore undo the translation.
                if (c.isHardwareAccelerated()) {
                    if (mBulletPath == null) {
                        mBulletPath = new Path();
                        mBulletPath.addCircle(0.0f, 0.0f, this.bulletRadius, Path.Direction.CW);
                    }
                    c.save();
                    c.translate(xPosition, yPosition);
                    c.drawPath(mBulletPath, p);
                    c.restore();
                } else {
                    c.drawCircle(xPosition, yPosition, this.bulletRadius, p);
                }
                // The paint is shared with text drawing, so its original style is put back.
                p.setStyle(style);
            }
        }
    }
}
