/*
 * Drives MediaPickActivity through Robolectric activity controllers, starting it from intents made
 * by createIntent or buildIntent. Every controller started is recorded so tearDown can destroy it,
 * and the ad-free purchase is cleared on the BillingService afterwards. installHandler and
 * setCamera shape what the shadow package manager reports, which decides the tabs; tabTitles reads
 * the tab strip, and page finds a pager fragment so tests can call dispatchSelection on it. The
 * tests then check the result or follow-up intent the activity produces, and when its ad banner
 * appears.
 */
package com.galvolix.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import adfree.AdFreeManager;
import app.mediaselect.MediaSelectFragment;
import billing.BillingService;
import com.galvolix.mediapicker.view.activity.MediaPickActivity;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import res.MediaPickerIds;

@RunWith(RobolectricTestRunner.class)
public class MediaPickActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, so tearDown can take each one through pause, stop and
     * destroy.
     */
    private final List<ActivityController<MediaPickActivity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MediaPickActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        // The purchase flag is set through the same BillingService.getInstance call the tests use;
        // clearing it keeps one test's purchase out of the next.
        BillingService.getInstance(context).setPurchased(AdFreeManager.PRODUCT_AD_FREE, false);
    }

    /** Gives the device an app answering the action (a camera app, a sound recorder). */
    public static void installHandler(String action) {
        // A match for an intent with this action is what makes the package manager report a
        // handler; the package and class names only need to be filled in.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "host.recorder";
        info.activityInfo.name = "host.recorder.Record";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action), info);
    }

    public static void setCamera(boolean present) {
        // The video Record tab also depends on this feature, as the first test shows.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, present);
    }

    private MediaPickActivity start(Intent intent) {
        ActivityController<MediaPickActivity> controller =
                Robolectric.buildActivity(MediaPickActivity.class, intent).setup();
        started.add(controller);
        // Runs work the activity posted during setup before the test inspects it.
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    private MediaPickActivity start(int type, Class target, Bundle args, boolean multi) {
        return start(MediaPickActivity.createIntent(context, type, 0, target, args, multi));
    }

    private static List<String> tabTitles(MediaPickActivity activity) {
        // The tabs view holds one LinearLayout row whose children are the TextView tabs, in order.
        LinearLayout row = (LinearLayout) ((FrameLayout) activity.findViewById(MediaPickerIds.tabs)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            titles.add(((TextView) row.getChildAt(i)).getText().toString());
        }
        return titles;
    }

    public static MediaSelectFragment page(MediaPickActivity activity, int position) {
        ViewPager pager = activity.findViewById(MediaPickerIds.pager);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // fragment, so a page is found without reaching the adapter.
        return (MediaSelectFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
    }

    @Test
    public void showsTheDefaultTitleAndOneTabPerSourceTheDeviceOffers() {
        // Type 0 lists videos; type 1, further down, lists audio.
        MediaPickActivity videos = start(0, null, null, false);
        Toolbar toolbar = videos.findViewById(app.resids.KeywordIdsFull.toolbar);
        assertEquals("Media", toolbar.getTitle().toString());
        // a camera app alone is not enough: the device needs a camera too
        assertEquals(Arrays.asList("Videos", "Files"), tabTitles(videos));

        // With a capture handler installed, the Record tab appears for videos only once the camera
        // feature is on too.
        installHandler(MediaStore.ACTION_VIDEO_CAPTURE);
        setCamera(false);
        assertEquals(Arrays.asList("Videos", "Files"), tabTitles(start(0, null, null, false)));
        setCamera(true);
        assertEquals(Arrays.asList("Videos", "Files", "Record"), tabTitles(start(0, null, null, false)));

        // Audio needs only a RECORD_SOUND_ACTION handler: the camera is still on here, yet no
        // Record tab shows until that handler is installed.
        assertEquals(Arrays.asList("Audios", "Files"), tabTitles(start(1, null, null, false)));
        installHandler(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        assertEquals(Arrays.asList("Audios", "Files", "Record"), tabTitles(start(1, null, null, false)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownMediaTypeThrows() {
        // A type of 2 is expected to throw during setup.
        start(2, null, null, false);
    }

    @Test
    public void tabsFollowThePagerAndATapMovesIt() {
        MediaPickActivity activity = start(0, null, null, false);
        ViewPager pager = activity.findViewById(MediaPickerIds.pager);
        LinearLayout row = (LinearLayout) ((FrameLayout) activity.findViewById(MediaPickerIds.tabs)).getChildAt(0);
        assertTrue(row.getChildAt(0).isSelected());

        // Clicking a tab moves the pager and the selected state; setting the pager directly moves
        // the selection back.
        row.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(row.getChildAt(1).isSelected());
        assertFalse(row.getChildAt(0).isSelected());

        pager.setCurrentItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(row.getChildAt(0).isSelected());
    }

    @Test
    public void aSingleSelectionIsReturnedAsTheDataUri() {
        MediaPickActivity activity = start(0, null, null, false);
        // Page 1 is the Files tab; one path without multi-selection finishes the activity with the
        // path as the result's data URI.
        page(activity, 1).dispatchSelection("/media/a.mp4");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.parse("/media/a.mp4"), shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void aMultiSelectionIsReturnedAsTheDataList() {
        MediaPickActivity activity = start(1, null, null, true);
        // With multi-selection on, the paths come back in order in the "data" string list, and the
        // data URI stays unset.
        page(activity, 1).dispatchSelection("/media/a.mp3", "/media/b.mp3");
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/media/a.mp3", "/media/b.mp3"), result.getStringArrayListExtra("data"));
        assertNull(result.getData());
    }

    @Test
    public void aTargetClassIsStartedWithTheSelectionAndTheTargetExtras() {
        Bundle args = new Bundle();
        args.putString("project", "p1");
        MediaPickActivity activity = start(0, Activity.class, args, false);
        // With a target class the picker does not finish; it starts the target with the caller's
        // extras, ARG_RETURN_DATA set to true and the chosen path as data.
        page(activity, 1).dispatchSelection("/media/a.mp4");

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("p1", next.getStringExtra("project"));
        assertTrue(next.getBooleanExtra("ARG_RETURN_DATA", false));
        assertEquals(Uri.parse("/media/a.mp4"), next.getData());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void leavingWithoutASelectionReportsCancelled() {
        MediaPickActivity activity = start(0, null, null, false);
        // Going back without a selection finishes with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    private static View adContainer(Activity activity) {
        return activity.findViewById(MediaPickerIds.adContainer);
    }

    @Test
    public void aBannerShowsOnlyWhenDueWithAnIdAndANetwork() {
        // The last buildIntent argument is the banner's ad unit id; with it and a network, the
        // container shows one AdView carrying that id.
        MediaPickActivity withBanner = start(MediaPickActivity.buildIntent(context, 0, 0, null, null, false, "banner-1"));
        FrameLayout container = (FrameLayout) adContainer(withBanner);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals("banner-1", ((AdView) container.getChildAt(0)).getAdUnitId());

        // createIntent passes no id, so no banner appears.
        assertEquals(View.GONE, adContainer(start(0, null, null, false)).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow reports a network by default; removing it hides the
        // banner even when an id is given.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(View.GONE, adContainer(start(
                MediaPickActivity.buildIntent(context, 0, 0, null, null, false, "banner-1"))).getVisibility());
    }

    @Test
    public void theAdFreePurchaseHidesTheBannerAndAStatusChangeChoosesAgain() {
        BillingService billing = BillingService.getInstance(context);
        // Purchased before start: the container stays GONE and no AdView is added.
        billing.setPurchased(AdFreeManager.PRODUCT_AD_FREE, true);
        MediaPickActivity activity = start(MediaPickActivity.buildIntent(context, 0, 0, null, null, false, "banner-1"));
        FrameLayout container = (FrameLayout) adContainer(activity);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());

        // The running activity follows purchase changes: clearing the purchase adds and shows the
        // banner at once, and buying again hides it.
        billing.setPurchased(AdFreeManager.PRODUCT_AD_FREE, false);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());

        billing.setPurchased(AdFreeManager.PRODUCT_AD_FREE, true);
        assertEquals(View.GONE, container.getVisibility());
    }
}
