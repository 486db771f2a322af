/*
 * Collects a QR picture's settings through Builder's chained setters, each of which returns the
 * builder, and produces the picture in encode. encode asks zxing's QRCodeWriter for a module
 * matrix using the chosen error correction, margin and UTF-8 text. It then paints each cell in the
 * foreground or background colour into an ARGB_8888 bitmap. If an overlay context and a positive
 * overlay size are both set, it decodes the drawable and draws it scaled into a centred square.
 * The outer class has only a private constructor, so Builder is the only way in.
 */
package me.taldevex.lib.qrmodule.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Makes a QR code picture with zxing: its content, size, quiet-zone margin, colours and error
 * correction, and an optional picture laid over its middle.
 */
public final class QrGenerator {

    private QrGenerator() {
    }

    public static class Builder {
        private String content;
        /**
         * This is the requested width and height in pixels; the writer can return a larger matrix
         * when the code needs more modules, and encode always uses the matrix's own size.
         */
        private int qrSize = 300;
        /**
         * The quiet-zone width in modules, passed to zxing as the MARGIN hint.
         */
        private int margin = 2;
        private int color = Color.BLACK;
        private int bgColor = Color.WHITE;
        /**
         * Error correction defaults to medium; a higher level lets a larger part of the code be
         * covered, for example by the overlay.
         */
        private ErrorCorrectionLevel ecc = ErrorCorrectionLevel.M;
        private Context overlayContext;
        /**
         * overlayId is read only when overlayContext is set. overlaySize defaults to 0, which
         * keeps the overlay off even after overlay() has been called.
         */
        private int overlayId;
        private int overlaySize;
        /**
         * Takes a value from 0 to 255 for Paint.setAlpha; 255 draws the overlay fully opaque.
         */
        private int overlayAlpha = 255;
        /**
         * SRC_OVER draws the overlay on top of the code with its own transparency respected.
         */
        private PorterDuff.Mode overlayXfermode = PorterDuff.Mode.SRC_OVER;

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder qrSize(int qrSize) {
            this.qrSize = qrSize;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder bgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }

        public Builder ecc(ErrorCorrectionLevel ecc) {
            this.ecc = ecc;
            return this;
        }

        public Builder overlay(Context context, int drawableId) {
            this.overlayContext = context;
            this.overlayId = drawableId;
            return this;
        }

        public Builder overlaySize(int overlaySize) {
            this.overlaySize = overlaySize;
            return this;
        }

        public Builder overlayAlpha(int overlayAlpha) {
            this.overlayAlpha = overlayAlpha;
            return this;
        }

        public Builder overlayXfermode(PorterDuff.Mode overlayXfermode) {
            this.overlayXfermode = overlayXfermode;
            return this;
        }

        public Bitmap encode() throws WriterException {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.ERROR_CORRECTION, ecc);
            hints.put(EncodeHintType.MARGIN, margin);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Empty content makes the writer throw an IllegalArgumentException, and content that
            // cannot be encoded throws WriterException to the caller.
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, qrSize, qrSize, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Cells are laid out row by row: cell (x, y) lands at index y * width + x, the
                    // order setPixels reads with stride width. For example, in a 300-wide matrix,
                    // cell (5, 2) is index 605.
                    pixels[y * width + x] = matrix.get(x, y) ? color : bgColor;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (overlayContext != null && overlaySize > 0) {
                Bitmap picture = BitmapFactory.decodeResource(overlayContext.getResources(), overlayId);
                // decodeResource gives null when it cannot decode the resource, and the code is
                // then returned without a picture.
                if (picture != null) {
                    // Filtering smooths the picture as it is scaled to overlaySize.
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    paint.setAlpha(overlayAlpha);
                    paint.setXfermode(new PorterDuffXfermode(overlayXfermode));
                    // Worked example: a 300px code with a 60px overlay gives left and top of 120,
                    // so the picture covers 120 to 180 on both axes.
                    int left = (width - overlaySize) / 2;
                    int top = (height - overlaySize) / 2;
                    // A null source rect scales the whole picture into the square, whatever its
                    // own size.
                    new Canvas(bitmap).drawBitmap(picture, null, new Rect(left, top, left + overlaySize, top + overlaySize), paint);
                }
            }
            return bitmap;
        }
    }
}
