/*
 * Rescales view sizes, margins, padding and text laid out for a 1080x1920 portrait screen at 420
 * dpi to fit the current display. attach or initialize must run first to read the screen size,
 * density and orientation into shared static fields; until then every factor is 1 and views stay
 * unchanged. scaleView walks a view tree and rewrites each node's layout values in place.
 */
package support.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class DisplayScaler {

  private static double screenDpi = 420;
  private static double densityScale = 1;
  private static boolean portrait = true;
  private static WeakReference<Activity> activity;
  private static double screenWidth = 1080;
  private static double screenHeight = 1920;
  private static double widthScale = 1;
  private static double heightScale = 1;

  private static int[] getScreenSize(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    Point size = new Point();
    try {
      display.getSize(size);
    } catch (NoSuchMethodError e) {
      size.x = display.getWidth();
      size.y = display.getHeight();
    }
    return new int[] {size.x, size.y};
  }

  public static void initialize(Context context) {
    int[] size = getScreenSize(context);
    screenWidth = size[0];
    screenHeight = size[1];

    screenDpi = context.getResources().getDisplayMetrics().densityDpi;
    // Cancels out density relative to 420 dpi; for example 1440x2560 at 560 dpi gives widthScale
    // 1440/1080 and heightScale 2560/1920, both 1.333, and densityScale 0.75, so scaleWidth(100)
    // returns 100.
    densityScale = 420.0 / screenDpi;
    portrait = context.getResources().getConfiguration().orientation
        == Configuration.ORIENTATION_PORTRAIT;

    // The factors come from the portrait sides; scaleWidth and scaleHeight swap them in landscape.
    widthScale = Math.min(screenWidth, screenHeight) / 1080.0;
    heightScale = Math.max(screenWidth, screenHeight) / 1920.0;
  }

  public static double scaleWidth(double width) {
    // Portrait uses the short-side factor for widths and landscape the long-side one. For example
    // 720x1280 at 320 dpi gives 0.667 * 1.3125, so 100 becomes 87.5.
    return width * (portrait ? widthScale : heightScale) * densityScale;
  }

  public static double scaleHeight(double height) {
    return height * (portrait ? heightScale : widthScale) * densityScale;
  }

  public static void scaleView(View view) {
    scaleViewTree(view);
  }

  public static void attach(Activity activity) {
    DisplayScaler.activity = new WeakReference<>(activity);
    initialize(activity.getApplicationContext());
  }

  public static void scaleViewTree(View view) {
    scaleViewLayout(view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) scaleViewTree(group.getChildAt(i));
    }
  }

  /**
   * Each call multiplies the current values again, so running it twice on the same view scales it
   * twice.
   */
  public static void scaleViewLayout(View view) {
    LayoutParams params = view.getLayoutParams();
    // Only explicit positive sizes are scaled; MATCH_PARENT, WRAP_CONTENT and zero keep their
    // meaning.
    if (params.width != LayoutParams.MATCH_PARENT
        && params.width != LayoutParams.FILL_PARENT
        && params.width != LayoutParams.WRAP_CONTENT
        && params.width > 0) params.width = (int) scaleWidth(params.width);

    if (params.height != LayoutParams.MATCH_PARENT
        && params.height != LayoutParams.FILL_PARENT
        && params.height != LayoutParams.WRAP_CONTENT
        && params.height > 0) params.height = (int) scaleHeight(params.height);

    if (params instanceof MarginLayoutParams) {
      MarginLayoutParams margins = (MarginLayoutParams) params;
      if (margins.leftMargin > 0) margins.leftMargin = (int) scaleWidth(margins.leftMargin);
      if (margins.rightMargin > 0) margins.rightMargin = (int) scaleWidth(margins.rightMargin);
      if (margins.topMargin > 0) margins.topMargin = (int) scaleHeight(margins.topMargin);
      if (margins.bottomMargin > 0) margins.bottomMargin = (int) scaleHeight(margins.bottomMargin);
      // Copies the scaled left and right margins into the relative start and end margins; any
      // exception here is ignored and the left and right values stay as set.
      try {
        margins.setMarginStart(margins.leftMargin);
        margins.setMarginEnd(margins.rightMargin);
      } catch (Exception ignored) {
      }
    }

    // Reassigning the params makes the view apply the changed values.
    view.setLayoutParams(params);

    view.setPadding(
        (int) scaleWidth(view.getPaddingLeft()),
        (int) scaleHeight(view.getPaddingTop()),
        (int) scaleWidth(view.getPaddingRight()),
        (int) scaleHeight(view.getPaddingBottom()));

    if (view instanceof TextView) {
      TextView text = (TextView) view;
      // getTextSize is in pixels, so the scaled value is set with the pixel unit and truncated to
      // a whole pixel.
      text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) scaleHeight(text.getTextSize()));
    }
  }
}
