/*
 * Wraps a BillingProcessor for one MainActivity. The activity must call onCreate before
 * purchaseRemoveAds or onActivityResult, because bp is null until then. It must forward its
 * activity results here and call onDestroy to release the processor. After initialization and
 * after each purchase, ownership of remove_ads is looked up and the same answer goes to both
 * RenlalorApp and the activity.
 */
package renlalor.nathanhaze.com.renlalor.billing;

import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import renlalor.nathanhaze.com.renlalor.R;
import renlalor.nathanhaze.com.renlalor.RenlalorApp;
import renlalor.nathanhaze.com.renlalor.Views.MainActivity;

/**
 * Google Play billing for the remove-ads product. Whether it is owned goes to RenlalorApp and to
 * MainActivity.showInventory.
 */
public class MyBilling implements BillingProcessor.IBillingHandler {
    private static final String REMOVE_ADS = "remove_ads";
    private final MainActivity activity;
    private BillingProcessor bp;

    public MyBilling(MainActivity activity) {
        this.activity = activity;
    }

    public void onCreate() {
        bp = new BillingProcessor(activity, activity.getString(R.string.billing_key), this);
    }

    public void onDestroy() {
        if (bp != null) {
            bp.release();
        }
    }

    public void purchaseRemoveAds() {
        bp.purchase(activity, REMOVE_ADS);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the purchase flow's result to the processor, which reports a completed purchase
        // through onProductPurchased.
        bp.handleActivityResult(requestCode, resultCode, data);
    }

    private void showPremium() {
        // One lookup is used for both receivers, so the app flag and the screen cannot disagree.
        boolean isPremium = bp.isPurchased(REMOVE_ADS);
        RenlalorApp.getInstance().setPro(isPremium);
        activity.showInventory(isPremium);
    }

    @Override
    public void onBillingInitialized() {
        showPremium();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        showPremium();
    }

    /**
     * Restored history and billing errors leave the pro flag as it was.
     */
    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }
}
