package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Helper class for image manipulation, conversion and others.
 *
 */
public class BitmapUtils {

  /**
   * FIT keeps the whole image and shrinks the output to match the source's aspect ratio. CROP
   * fills the exact target size and trims the source.
   */
  public static enum ScaleType {
    FIT, CROP
  }

  /**
   * Helper method to convert dp values to absolute pixel values
   */
  public static int dpToPx(Context context, float dp) {
    // The 0.5 rounds to the nearest pixel. For example, 3dp at density 1.33 gives 3.99 + 0.5,
    // which truncates to 4.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  /**
   * Scale bitmap to specified dimension and scale type
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int destWidth, int destHeight,
      ScaleType scaleType) {
    // The source and destination rects are worked out separately, so CROP gives a bitmap of
    // exactly destWidth by destHeight. With FIT the output bitmap itself takes the fitted, smaller
    // size.
    Rect source = computeCropRect(bitmap.getWidth(), bitmap.getHeight(),
        destWidth, destHeight, scaleType);
    Rect destination = computeFitRect(bitmap.getWidth(), bitmap.getHeight(),
        destWidth, destHeight, scaleType);
    Bitmap dstBmp = Bitmap.createBitmap(destination.width(),
        destination.height(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(dstBmp);
    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    canvas.drawBitmap(bitmap, source, destination, paint);

    return dstBmp;
  }

  /**
   * Compute the drawing area that will be used for fitting bitmap within image
   * view
   */
  public static Rect computeFitRect(int srcWidth, int srcHeight, int dstWidth,
      int dstHeight, ScaleType scaleType) {
    // All four sizes must be non-zero, or the ratios divide by zero.
    if (scaleType == ScaleType.FIT) {
      float sourceRatio = (float) srcWidth / (float) srcHeight;
      float destRatio = (float) dstWidth / (float) dstHeight;

      // For a 400x200 source in a 100x100 target, the ratio 2 is greater than 1. The width stays
      // 100 and the height becomes 100 / 2 = 50.
      if (sourceRatio > destRatio) {
        int rectHeight = (int) ((float) dstWidth / sourceRatio);
        return new Rect(0, 0, dstWidth, rectHeight);
      } else {
        int rectWidth = (int) ((float) dstHeight * sourceRatio);
        return new Rect(0, 0, rectWidth, dstHeight);
      }
    } else {
      return new Rect(0, 0, dstWidth, dstHeight);
    }
  }

  /**
   * Compute the rectangle needed to crop the bitmap to its largest extend defined by given destination size and scale type
   */
  public static Rect computeCropRect(int srcWidth, int srcHeight,
      int dstWidth, int dstHeight, ScaleType scaleType) {
    if (scaleType == ScaleType.CROP) {
      float sourceRatio = (float) srcWidth / (float) srcHeight;
      float destRatio = (float) dstWidth / (float) dstHeight;
      // For a 400x200 source and a 100x100 target, the kept width is 200 * 1 = 200. The left
      // border is (400 - 200) / 2 = 100, giving Rect(100, 0, 300, 200), a centered square.
      if (sourceRatio > destRatio) {
        int widthToRemove = (int) (srcHeight * destRatio);
        int leftBorder = (srcWidth - widthToRemove) / 2;

        return new Rect(leftBorder, 0, widthToRemove + leftBorder, srcHeight);
      } else {
        int heightToRemove = (int) (srcWidth / destRatio);
        int topBorder = (srcHeight - heightToRemove) / 2;

        return new Rect(0, topBorder, srcWidth, heightToRemove + topBorder);
      }
    } else {
      return new Rect(0, 0, srcWidth, srcHeight);
    }
  }

}
