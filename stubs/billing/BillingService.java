/*
 * Stand-in for the store's billing service (Google Play Billing, which no registry here serves)
 * behind the ad-free purchase. Nothing can be bought here: every product answers unpaid. Only a
 * test's own call to setPurchased marks one paid (or unpaid again); each change of status is told
 * to the listener.
 */
package billing;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseChanged(String productId, boolean purchased);
    }

    private static final BillingService INSTANCE = new BillingService();

    private final Set<String> purchased = new HashSet<>();
    private PurchaseListener listener;

    private BillingService() {
    }

    public static BillingService getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    public void setPurchased(String productId, boolean paid) {
        PurchaseListener target;
        synchronized (this) {
            boolean changed = paid ? purchased.add(productId) : purchased.remove(productId);
            target = changed ? listener : null;
        }
        if (target != null) {
            target.onPurchaseChanged(productId, paid);
        }
    }

    public synchronized void setPurchaseListener(PurchaseListener listener) {
        this.listener = listener;
    }
}
