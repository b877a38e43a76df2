/*
 * Checks under Robolectric that DisplayScaler, once attached to a started activity, shrinks a view
 * tree's layout sizes, margins, paddings and text size by separate width and height factors taken
 * from the screen each test's qualifiers set, and that a landscape screen gets one factor on both
 * axes.
 */
package support.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DisplayScalerTest {

    /**
     * 640x960 px at 320 dpi: widths scale by 640/1080 * 420/320 = 0.778, heights by
     * 960/1920 * 420/320 = 0.656.
     */
    @Test
    @Config(qualifiers = "w320dp-h480dp-port-xhdpi")
    public void scaleViewScalesSizesMarginsPaddingsAndText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DisplayScaler.attach(activity);
        LinearLayout root = new LinearLayout(activity);
        TextView text = new TextView(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(100, 100);
        params.setMargins(10, 10, 0, 0);
        text.setPadding(20, 20, 20, 20);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        root.addView(text, params);
        // The root gets MATCH_PARENT width and a fixed 50 px height: the constant must stay as it
        // is, while 50 × 0.656 = 32.8 becomes 32.
        activity.setContentView(root, new LayoutParams(LayoutParams.MATCH_PARENT, 50));

        DisplayScaler.scaleView(root);

        assertEquals(LayoutParams.MATCH_PARENT, root.getLayoutParams().width);
        assertEquals(32, root.getLayoutParams().height);
        // 100 × 0.778 = 77.8 is kept as 77, so fractions are cut off rather than rounded.
        assertEquals(77, params.width);
        assertEquals(65, params.height);
        // Each margin 10 gives 7 across (7.78) but 6 down (6.56).
        assertEquals(7, params.leftMargin);
        assertEquals(6, params.topMargin);
        // The start margin follows the scaled left margin.
        assertEquals(7, params.getMarginStart());
        // A zero margin stays zero.
        assertEquals(0, params.rightMargin);
        assertEquals(15, text.getPaddingLeft());
        assertEquals(13, text.getPaddingTop());
        // Text size follows the height factor: 20 × 0.656 = 13.1, cut to 13.
        assertEquals(13f, text.getTextSize(), 0f);
    }

    /** 1920x1080 px at 480 dpi: both factors are 420/480, as on the same screen in portrait. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void landscapeScalesLikePortrait() {
        DisplayScaler.attach(Robolectric.buildActivity(Activity.class).setup().get());
        // 300 × 0.875 = 262.5, cut to 262 by the int cast.
        assertEquals(262, (int) DisplayScaler.scaleWidth(300));
        assertEquals(262, (int) DisplayScaler.scaleHeight(300));
    }
}
