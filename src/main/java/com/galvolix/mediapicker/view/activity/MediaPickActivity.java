/*
 * A picker screen for audio or video that shows tabs of selection pages in a ViewPager and hands
 * the chosen paths either to a target activity or back to its caller as a result. Callers build
 * the launch Intent with the static factory methods; onCreate and the methods it calls read those
 * extras to decide the pages, the banner unit and whether several files may be chosen. Selected
 * files arrive from the pages through onFilesSelected. A banner ad appears only when ads are
 * enabled, a unit id was passed and the network is up, and it is rebuilt whenever an ad-status
 * event arrives.
 */
package com.galvolix.mediapicker.view.activity;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import adfree.AdFreeManager;

import app.toolbar.ToolbarActivity;

import com.galvolix.mediapicker.view.widget.PagerSlidingTabStrip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import events.AdStatusChangedEvent;

import app.mediaselect.CaptureFragment;
import app.mediaselect.FilePickFragment;
import app.mediaselect.MediaListFragment;
import app.mediaselect.MediaPickFragment;
import app.mediaselect.MediaSelectFragment;

import app.media.AdsUtils;
import helpers.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import res.Colors;
import res.Layouts;
import res.MediaPickerIds;
import res.Strings;

public class MediaPickActivity extends ToolbarActivity implements MediaSelectFragment.OnMediaSelectListener {

    private PagerSlidingTabStrip tabStrip;
    private AdView adView;
    private boolean setupDone = false;

    /**
     * Same as buildIntent with a null banner id, so the picker opens without an ad.
     */
    public static Intent createIntent(Context context, int mediaType, int placeHolder, Class targetClass, Bundle args,
            boolean multiSelect) {
        return buildIntent(context, mediaType, placeHolder, targetClass, args, multiSelect, null);
    }

    /**
     * Packs each launch option as an extra under the keys read back in setupViewPager,
     * loadBannerAd and onFilesSelected; targetClass is stored as a Serializable and args as a
     * Bundle, and both may be null.
     */
    public static Intent buildIntent(Context context, int mediaType, int placeHolder, Class targetClass, Bundle args,
            boolean multiSelect, String bannerId) {
        if (context == null) throw new IllegalArgumentException("context should not be null");
        Intent intent = new Intent(context, MediaPickActivity.class);
        intent.putExtra("ARG_MEDIA_TYPE", mediaType);
        intent.putExtra("ARG_TARGET_CLASS", targetClass);
        intent.putExtra("ARG_TARGET_EXTRAS", args);
        intent.putExtra("ARG_BANNER_ID", bannerId);
        intent.putExtra("ARG_MULTI_SELECT", multiSelect);
        intent.putExtra("ARG_PLACE_HOLDER", placeHolder);
        return intent;
    }

    private void loadAdIfEnabled() {
        // Also called from onEvent, so the container is shown or hidden again each time the ad
        // status changes.
        if (AdFreeManager.getInstance(this).shouldShowAds()) {
            loadBannerAd();
        } else {
            findViewById(MediaPickerIds.adContainer).setVisibility(View.GONE);
        }
    }

    private boolean canRecordAudio() {
        // Recording is offered only when some installed app handles the sound-recording action.
        Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return intent.resolveActivity(getPackageManager()) != null;
    }

    private boolean canCaptureVideo() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Needs both an app that handles video capture and a camera of any facing.
        return (takeVideoIntent.resolveActivity(getPackageManager()) != null) && getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    private void loadBannerAd() {
        String bannerId = getIntent().getStringExtra("ARG_BANNER_ID");
        // An empty or absent id, or no network, hides the container and creates no AdView.
        if (TextUtils.isEmpty(bannerId) || !isNetworkAvailable(this)) {
            findViewById(MediaPickerIds.adContainer).setVisibility(View.GONE);
            return;
        }
        findViewById(MediaPickerIds.adContainer).setVisibility(View.VISIBLE);
        // Any earlier banner is destroyed before a new one replaces it, since this method can run
        // several times in one activity lifetime.
        if (adView != null) {
            adView.destroy();
        }
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(bannerId);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        FrameLayout bannerContainer = (FrameLayout) findViewById(MediaPickerIds.adContainer);
        // loadAdIfEnabled runs again on every AdStatusChangedEvent, so the previous banner,
        // destroyed above, is removed before the new one is added.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView, params);

        // The listener passed in has an empty onAdLoaded, so nothing extra happens here when the
        // ad arrives.
        AdsUtils.setBannerListener(adView, new AdListener() {
            @Override
            public void onAdLoaded() {
            }
        });
    }

    private void setupViewPager() {
        // -1 when the extra is missing, which falls into the default branch below and throws.
        int mediaType = getIntent().getIntExtra("ARG_MEDIA_TYPE", -1);
        tabStrip = (PagerSlidingTabStrip) findViewById(MediaPickerIds.tabs);

        // get the viewpager
        ViewPager pager = (ViewPager) findViewById(MediaPickerIds.pager);
        // set the viewpager adapter for the pager
        final FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager());

        Bundle args = new Bundle();
        // Only the multi-select flag is shared with the first page; the audio page also gets the
        // placeholder extra.
        args.putBoolean("ARG_MULTI_SELECT", getIntent().getBooleanExtra("ARG_MULTI_SELECT", false));
        // add the fragments
        Fragment fragment;
        String fragmentTitle;
        // Type 1 builds an audio page and type 0 a video page; that page is followed by a files
        // page and, when the device can record, a record page. For example type 0 on a device with
        // a camera and a capture app gives three pages: videos, files, record.
        switch (mediaType) {
            case 1:
                fragment = new MediaPickFragment();
                fragmentTitle = getString(Strings.audios);
                args.putInt("ARG_PLACE_HOLDER", getIntent().getIntExtra("ARG_PLACE_HOLDER", 0));
                fragment.setArguments(args);
                break;
            case 0:
                fragment = new MediaListFragment();
                fragmentTitle = getString(Strings.videos);
                fragment.setArguments(args);
                break;
            default:
                throw new IllegalArgumentException(mediaType + " is unknown data type");
        }
        adapter.addFragment(fragment, fragmentTitle);
        adapter.addFragment(FilePickFragment.newInstance(mediaType), getString(Strings.files));
        if (mediaType == 0 && canCaptureVideo()) {
            fragment = CaptureFragment.newInstance(0);
            adapter.addFragment(fragment, getString(Strings.record));
        } else if (mediaType == 1 && canRecordAudio()) {
            fragment = CaptureFragment.newInstance(1);
            adapter.addFragment(fragment, getString(Strings.record));
        }

        // The limit equals the page count, so with three pages all of them stay alive off screen
        // and keep their state when the user swaps tabs.
        pager.setOffscreenPageLimit(adapter.getCount());
        pager.setAdapter(adapter);

        // bind tabs with the pager
        tabStrip.setViewPager(pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                UiHelper.hideKeyboard(MediaPickActivity.this);
                // Every page, not only the selected one, gets onSelectionStart on each page
                // change, after the keyboard is hidden; the cast treats each page added above as a
                // MediaSelectFragment.
                for (MediaSelectFragment f : (List<MediaSelectFragment>) adapter.getFragments()) {
                    f.onSelectionStart();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // getItem here returns the fragment held in the adapter's own list, so onSelectionEnd
        // reaches the same instance the pager shows.
        tabStrip.setOnTabClickListener(new PagerSlidingTabStrip.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                // finish selection when user reclick when that position tab is already selected.
                if (pager.getCurrentItem() == position) {
                    ((MediaSelectFragment) adapter.getItem(position)).onSelectionEnd();
                }
            }
        });

        setupDone = true;
    }

    boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        boolean isNetworkAvailable;
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            isNetworkAvailable = networkInfo != null && networkInfo.isConnected();
        } catch (RuntimeException e) {
            isNetworkAvailable = true;
        }
        return isNetworkAvailable;
    }

    /**
     * Reverses the colours used in startSupportActionMode: the tab strip background fades over 300
     * ms from the action-mode colour to primary, while the status bar is set at once to
     * primaryDark on API 21 and up, where Window.setStatusBarColor exists.
     */
    public void animateStatusBarColor() {
        int colorFrom = ContextCompat.getColor(this, Colors.actionMode);
        int colorTo = ContextCompat.getColor(this, Colors.primary);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(300);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tabStrip.setBackgroundColor((Integer) animator.getAnimatedValue());
            }

        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            if (window != null) {
                window.setStatusBarColor(ContextCompat.getColor(this, Colors.primaryDark));
            }
        }
        colorAnimation.start();
    }

    @Override
    public void onFilesSelected(String... files) {

        UiHelper.hideKeyboard(this);

        // A null array means nothing was chosen; the activity closes with the RESULT_CANCELED set
        // in onCreate.
        if (files == null) {
            finish();
            return;
        }

        Class targetClazz = (Class) getIntent().getSerializableExtra("ARG_TARGET_CLASS");
        // With a target class the files go on to that activity, started with the caller's extra
        // Bundle copied in and ARG_RETURN_DATA set true; this activity itself stays open.
        if (targetClazz != null) {
            Bundle targetExtra = getIntent().getBundleExtra("ARG_TARGET_EXTRAS");

            Intent intent = new Intent(this, targetClazz);
            if (targetExtra != null) intent.putExtras(targetExtra);
            // Single select sends only the first path, parsed as a Uri into the intent data; multi
            // select sends all paths as a string list under "data".
            if (!getIntent().getBooleanExtra("ARG_MULTI_SELECT", false)) {
                intent.setData(Uri.parse(files[0]));
            } else {
                intent.putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(files)));
            }
            intent.putExtra("ARG_RETURN_DATA", true);

            startActivity(intent);
        } else {
            // Without a target the paths go back to the caller as an OK result in the same single
            // or multi form, and the picker closes.
            Intent intent = new Intent();
            if (!getIntent().getBooleanExtra("ARG_MULTI_SELECT", false)) {
                intent.setData(Uri.parse(files[0]));
            } else {
                intent.putStringArrayListExtra("data", new ArrayList<>(Arrays.asList(files)));
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Delivered on the main thread because loadAdIfEnabled changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AdStatusChangedEvent event) {
        loadAdIfEnabled();
    }

    /**
     * Method provides functionality for ActionMode starting.
     *
     * @param callback - interface callback for ActionMode managing.
     */
    @Override
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        // The colour change runs only when the superclass actually started a mode; a null mode is
        // returned unchanged.
        final ActionMode actionMode = super.startSupportActionMode(callback);
        if (actionMode != null) {
            int colorFrom = ContextCompat.getColor(this, Colors.primary);
            int colorTo = ContextCompat.getColor(this, Colors.actionMode);
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
            colorAnimation.setDuration(300);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    tabStrip.setBackgroundColor((Integer) animator.getAnimatedValue());
                }

            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                if (window != null) {
                    window.setStatusBarColor(ContextCompat.getColor(this, Colors.actionModeDark));
                }
            }
            colorAnimation.start();
        }
        return actionMode;
    }

    @Override
    public boolean populateMenu(Menu menu) {
        // The activity has no menu of its own: each page adds its items through its fragment.
        return true;
    }

    @Override
    public void finish() {
        // Overriding finish hides the keyboard on each exit path through finish, including the
        // null-files case in onFilesSelected.
        UiHelper.hideKeyboard(this);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activityMediaPick);
        // Sets the default result before anything else, so leaving without a selection reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        // Paired with unregister in onDestroy; the ad check runs after setContentView because it
        // looks up the ad container in the inflated layout.
        AdFreeManager.register(this);
        loadAdIfEnabled();
        // setupViewPager throws for an unknown media type, which aborts creation.
        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        AdFreeManager.unregister(this);
        // The banner is destroyed before the superclass teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume are forwarded to the banner only when one was created.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Holds pages and their tab titles in two parallel lists filled in the same order by
     * addFragment, so index i in one matches index i in the other.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        final private List<Fragment> fragments = new ArrayList<>();
        final private List<String> titles = new ArrayList<>();

        FragmentAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager treat every page as changed, so a data-set change
            // would rebuild all pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int i) {
            // An index past the end returns null instead of throwing; a negative index still
            // throws from List.get.
            if (i >= fragments.size()) return null;
            return fragments.get(i);
        }

        /**
         * Returns the live list, not a copy, which the page-change listener iterates.
         */
        private List getFragments() {
            return fragments;
        }
    }


}
