package adfree;

import android.content.Context;

import billing.BillingService;

import events.AdStatusChangedEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells whether ads are due: they are, unless the ad-free product was bought. A change of the
 * purchase is posted on EventBus as an AdStatusChangedEvent to the registered subscribers.
 */
public class AdFreeManager implements BillingService.PurchaseListener {

    public static final String PRODUCT_AD_FREE = "ad_free";

    private static AdFreeManager instance;

    private final BillingService billing;

    private AdFreeManager(Context context) {
        billing = BillingService.getInstance(context.getApplicationContext());
        billing.setPurchaseListener(this);
    }

    public static synchronized AdFreeManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdFreeManager(context);
        }
        return instance;
    }

    public boolean shouldShowAds() {
        return !billing.isPurchased(PRODUCT_AD_FREE);
    }

    @Override
    public void onPurchaseChanged(String productId, boolean purchased) {
        if (PRODUCT_AD_FREE.equals(productId)) {
            EventBus.getDefault().post(new AdStatusChangedEvent());
        }
    }

    /**
     * Subscribes to AdStatusChangedEvent (a method annotated with EventBus's Subscribe).
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
