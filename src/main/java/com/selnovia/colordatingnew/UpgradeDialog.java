/*
 * Shows a premium-upgrade dialog with a five-page feature carousel, three plan buttons (1, 6 and
 * 12 months), a restore button and a dismiss button, and drives in-app billing through an
 * IabHelper. onCreate builds the views and picks regular or discounted prices and SKUs from
 * DiscountManager. While a discount is active, it starts a one-second Timer that redraws the
 * countdown header and prices on the UI thread. Purchase and restore run setupPurchase when the
 * helper is not yet set up, then query inventory. A successful purchase or restore upgrades
 * CurrentUser for the plan's months, saves the profile and reports analytics, and customDismiss
 * releases the helper and the timer.
 */
package com.selnovia.colordatingnew;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.selnovia.colordatingnew.util.IabHelper;
import com.selnovia.colordatingnew.util.IabResult;
import com.selnovia.colordatingnew.util.Inventory;
import com.selnovia.colordatingnew.util.Purchase;
import com.viewpagerindicator.CirclePageIndicator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Timer;
import java.util.TimerTask;

public class UpgradeDialog extends Dialog implements
        View.OnClickListener {

    /**
     * Set from the startSetup result, so it is true only after a successful setup; purchase and
     * restore read it to decide whether setupPurchase must run first.
     */
    private Boolean mHelperSetup = false;
    /**
     * True while a startSetup call is pending, so a second click cannot start another setup in
     * parallel.
     */
    private Boolean mHelperSetupProcessing = false;
    /**
     * Product IDs: the three discount IDs are offered while a discount is active, the three
     * regular ones otherwise, and restore queries all six.
     */
    private static String SKU12Discount = "premium_subscription_12_months_discount";
    private static String SKU6Discount = "premium_subscription_6_months_discount";
    private static String SKUDiscount = "premium_subscription_discount";
    private static String SKU12 = "premium_subscription_12_months";
    private static String SKU6 = "premium_subscription_6_months";
    private static String SKU = "premium_subscription";
    /**
     * Currently offered SKU per plan; updatePremiumDesign switches these between the regular and
     * discount sets each time it runs, and processPurchase reads them at click time.
     */
    private String premiumSKU12 = SKU12;
    private String premiumSKU6 = SKU6;
    private String premiumSKU = SKU;

    public Activity mActivity;
    public Dialog d;
    public TextView restoreButton, twelve, six, one, not_now, textHeader;
    public IabHelper mHelper;

    private DiscountManager discountManager;
    /**
     * Created only when a discount is active at onCreate; cancelled in customDismiss.
     */
    private Timer timer;

    // Pager
    private PagerAdapter mPagerAdapter;
    private ViewPager viewPager;

    public UpgradeDialog(Activity activity) {
        super(activity);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window attributes are set before setContentView so the pop-in animation and the 0.8 dim
        // apply when the dialog first shows.
        this.getWindow().getAttributes().windowAnimations = R.style.PopIn_Window;
        this.getWindow().setDimAmount(0.8f);
        // Android requires requestWindowFeature before setContentView and throws if content was
        // already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.premium_dialog);
        twelve = (TextView) findViewById(R.id.twelve_months_button);
        six = (TextView) findViewById(R.id.six_months_button);
        one = (TextView) findViewById(R.id.one_months_button);
        not_now = (TextView) findViewById(R.id.not_now);
        textHeader = (TextView) findViewById(R.id.textHeader);
        restoreButton = (TextView) findViewById(R.id.restore_button);
        twelve.setOnClickListener(this);
        six.setOnClickListener(this);
        one.setOnClickListener(this);
        not_now.setOnClickListener(this);
        restoreButton.setOnClickListener(this);

        // Instantiate a ViewPager and a PagerAdapter.
        viewPager = (ViewPager) findViewById(R.id.upgrade_view_pager);
        mPagerAdapter = new UpgradeSlidePagerAdapter(getContext());
        viewPager.setAdapter(mPagerAdapter);

        // Indicator
        CirclePageIndicator circleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator is bound after the adapter is set so it can read the page count of 5.
        circleIndicator.setViewPager(viewPager);
        circleIndicator.setBackgroundColor(Color.WHITE);
        circleIndicator.setRadius(15);
        circleIndicator.setPageColor(Color.WHITE);
        circleIndicator.setFillColor(0xFFEB5F5F);
        circleIndicator.setStrokeColor(0xFF999999);
        String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        mHelper = new IabHelper(getContext(), base64EncodedPublicKey);
        // The discount manager must exist before the update methods below, since each of them
        // calls isDiscountActive.
        discountManager = new DiscountManager(getContext());
        discountManager.enableDiscount();
        updatePremiumDesign();
        updateDiscountHeader();
        updateRestoreDesign();
        // Schedules the countdown only if a discount is active right now; otherwise no timer is
        // ever created for this dialog.
        setupTimer();
    }

    /**
     * Hides the restore button for premium users and shows it for others; with no current user the
     * button keeps its layout visibility.
     */
    private void updateRestoreDesign() {
        CurrentUser currentUser = CurrentUser.getCurrentUser(getContext());
        if(currentUser != null)
            restoreButton.setVisibility(currentUser.premium ? View.GONE : View.VISIBLE);
    }

    /**
     * Also refreshes the header, then either shows the discounted price line above the
     * struck-through regular one and selects the discount SKUs, or restores the plain text and
     * regular SKUs. Running every second keeps buttons and SKUs in step with the discount
     * expiring.
     */
    private void updatePremiumDesign() {
        String oneOldText = "1 MONTH FOR $9.99/MO";
        String sixOldText = "6 MONTHS FOR $5.83/MO";
        String twelveOldText = "12 MONTHS FOR $4.15/MO";
        updateDiscountHeader();
        if(discountManager.isDiscountActive()) {
            String oneText = "1 MONTH FOR $8.99/MO\n" + oneOldText;
            String sixText = "6 MONTHS FOR $5.25/MO\n" + sixOldText;
            String twelveText = "12 MONTHS FOR $3.75/MO\n" + twelveOldText;

            upgradeDiscountOption(one, oneOldText, oneText);
            upgradeDiscountOption(six, sixOldText, sixText);
            upgradeDiscountOption(twelve, twelveOldText, twelveText);
            premiumSKU = SKUDiscount;
            premiumSKU6 = SKU6Discount;
            premiumSKU12 = SKU12Discount;
        } else {
            one.setText(oneOldText);
            six.setText(sixOldText);
            twelve.setText(twelveOldText);
            premiumSKU = SKU;
            premiumSKU6 = SKU6;
            premiumSKU12 = SKU12;
        }
    }

    /**
     * Strikes through and shrinks to 70% the part of text equal to oldText. For the 1-month
     * button, text is "1 MONTH FOR $8.99/MO\n1 MONTH FOR $9.99/MO", the new line plus newline is
     * 21 characters, so index is 21 and the spans cover 21 to 41. oldText must occur in text: an
     * index of -1 would make setSpan throw.
     */
    private void upgradeDiscountOption(TextView textView, String oldText, String text) {
        int index = text.indexOf(oldText);
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        Editable spannableText = new SpannableStringBuilder(text);
        spannableText.setSpan(STRIKE_THROUGH_SPAN, index, index + oldText.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableText.setSpan(new RelativeSizeSpan(0.7f), index, index + oldText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannableText, TextView.BufferType.EDITABLE);
    }

    /**
     * While a discount is active, the header shows the remaining time from discountActiveTime and
     * colours only that time string. The fixed prefix "Special discount\nexpires in " is 28
     * characters, so the time normally starts at index 28; indexOf returns the first match.
     */
    private void updateDiscountHeader() {
        if(discountManager.isDiscountActive()) {
            String time = discountManager.discountActiveTime();
            String header = "Special discount\nexpires in " + time;
            int index = header.indexOf(time);
            SpannableString spannable = new SpannableString(header);
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#EB5F5F")),index, index + time.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            textHeader.setText(spannable);
        } else {
            textHeader.setText("VIP Account");
        }
    }

    private void setupTimer() {
        if(discountManager.isDiscountActive()) {

            // TimerTask runs on the Timer's own background thread, so it only forwards to
            // updateTimer.
            TimerTask myTask = new TimerTask() {
                @Override
                public void run() {
                    updateTimer();
                }
            };

            timer = new Timer();
            // No initial delay, then repeats every 1000 ms until customDismiss cancels the timer.
            timer.schedule(myTask, 0, 1000);
        }
    }

    public void updateTimer() {
        if(this != null) {
            // The views may only be touched on the UI thread, so the redraw is posted to the
            // owning activity.
            mActivity.runOnUiThread(new Runnable() {
                public void run() {
                    updateDiscountHeader();
                    updatePremiumDesign();
                }
            });
        }
    }

    /**
     * Queries all six SKUs and restores the first owned one in list order, discount 12, 6, 1
     * months, then regular 12, 6, 1, mapping it to its month count. An already premium user is
     * left unchanged without a message, and a failed query shows the not-bought toast.
     */
    public void restorePurchase() {
        final ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(SKU12Discount);
        skuList.add(SKU6Discount);
        skuList.add(SKUDiscount);
        skuList.add(SKU12);
        skuList.add(SKU6);
        skuList.add(SKU);
        // One progress dialog is shared: restoreQueryInventory shows it after starting the query,
        // and the listener hides it first thing.
        final ProgressManager progressManager = new ProgressManager(getContext());

        IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                progressManager.hideProgressDial();
                if (result.isSuccess()) {
                    CurrentUser currentUser = CurrentUser.getCurrentUser(getContext());
                    if(currentUser.premium) return;

                    for (final String sku : skuList) {
                        if (inventory.hasPurchase(sku)) {
                            // Defaults to 1 month; every SKU in the list matches one of the
                            // branches below.
                            int months = 1;
                            if(sku.equals(SKU) || sku.equals(SKUDiscount)) {
                                months = 1;
                            } else if(sku.equals(SKU6) || sku.equals(SKU6Discount)) {
                                months = 6;
                            } else if(sku.equals(SKU12) || sku.equals(SKU12Discount)) {
                                months = 12;
                            }
                            final int final_months = months;
                            final String final_sku = sku;

                            MixpanelWrapper mixpanelWrapper = new MixpanelWrapper(getContext());
                            mixpanelWrapper.trackPremiumAction(PremiumAction.Restored);

                            // The local premium flag, saved profile and restore button change only
                            // after upgradeAccount reports success.
                            currentUser.upgradeAccount(final_months, new Callback() {
                                @Override
                                public void onSuccess() {
                                    trackExtraAnalytics(final_months, final_sku);
                                    currentUser.premium = true;
                                    currentUser.saveLocalProfile();
                                    updateRestoreDesign();
                                    Toast.makeText(mActivity, "Success! Your purchase has been restored.", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Stops after the first owned SKU so one restore upgrades the account
                            // only once.
                            break;

                        }
                    }
                } else {
                    Toast.makeText(mActivity, "Seems that you haven't bought premium account yet.", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Without a finished setup, the inventory query runs from the setup callback; if setup
        // fails the restore is dropped, and setupPurchase shows the error.
        if(!mHelperSetup) {
            setupPurchase(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if(!result.isSuccess())
                        return;
                    restoreQueryInventory(skuList, mQueryFinishedListener, progressManager);
                }
            });
        } else {
            restoreQueryInventory(skuList, mQueryFinishedListener, progressManager);
        }
    }

    /**
     * Passes the same list as both item and subscription SKUs. If starting the query throws, a
     * toast is shown and the dialog is hidden.
     */
    private void restoreQueryInventory(ArrayList<String> skuList, IabHelper.QueryInventoryFinishedListener mQueryFinishedListener, ProgressManager progressManager) {
        try {
            mHelper.queryInventoryAsync(true, skuList, skuList, mQueryFinishedListener);
            progressManager.showProgressDial("Restoring purchase...");
        } catch (Exception e) {
            Toast.makeText(mActivity, "", Toast.LENGTH_SHORT).show();
            hide();
        }
    }

    /**
     * Shows a progress dialog and starts IabHelper setup unless one is already running; in that
     * case the given callback is never called. The flags are updated before the callback runs, so
     * it sees the final mHelperSetup value.
     */
    private void setupPurchase(final IabHelper.OnIabSetupFinishedListener callback) {
        if(!mHelperSetupProcessing) {
            final ProgressManager progressManager = new ProgressManager(getContext());
            progressManager.showProgressDial("Preparing purchase...");
            mHelperSetupProcessing = true;
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    progressManager.hideProgressDial();
                    mHelperSetup = result.isSuccess();
                    mHelperSetupProcessing = false;
                    if(callback != null) {
                        callback.onIabSetupFinished(result);
                    }
                    if(!result.isSuccess()) {
                        Toast toast = Toast.makeText(getContext(), result != null ? result.getMessage() : "Something gone wrong.", Toast.LENGTH_SHORT);
                        if (toast != null) {
                            toast.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Queries the three SKUs currently offered and calls callback.onSuccess only if the query
     * succeeds; on failure it only logs, so no purchase flow starts.
     */
    public void queryIAP(String SKU, final IAPCallback callback)
    {
        ArrayList<String> skuList = new ArrayList<String> ();
        skuList.add(premiumSKU12);
        skuList.add(premiumSKU6);
        skuList.add(premiumSKU);

        IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

                if (result.isFailure()) {
                    MyLog.d("fail", "ok");
                } else {
                    if(callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        };

        try {
            mHelper.queryInventoryAsync(true, skuList, skuList, mQueryFinishedListener);
        } catch (Exception e) {
            Toast.makeText(mActivity, "Something gone wrong, please try again.", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Maps the clicked plan button to its SKU, month count and analytics action, choosing the
     * discount action while a discount is active. onClick sends only the three plan buttons here,
     * since they are the only other views registered.
     */
    private void processPurchase(View v) {
        String SKU = null;
        int upgrade_months = 0;
        PremiumAction premiumAction = PremiumAction.Fail;
        // PURCHASE 12
        if (v == twelve) {
            SKU = premiumSKU12;
            upgrade_months = 12;
            if(discountManager == null) {
                premiumAction = PremiumAction.YearSub;
            } else if(discountManager.isDiscountActive()) {
                premiumAction = PremiumAction.YearSubDiscount;
            } else {
                premiumAction = PremiumAction.YearSub;
            }
        }

        // PURCHASE 6
        else if (v == six) {
            SKU = premiumSKU6;
            upgrade_months = 6;
            if(discountManager == null) {
                premiumAction = PremiumAction.HalfYearSub;
            } else if(discountManager.isDiscountActive()) {
                premiumAction = PremiumAction.HalfYearSubDiscount;
            } else {
                premiumAction = PremiumAction.HalfYearSub;
            }
        }

        // PURCHASE 1
        else if (v == one) {
            SKU = premiumSKU;
            upgrade_months = 1;
            if(discountManager == null) {
                premiumAction = PremiumAction.MonthSub;
            } else if(discountManager.isDiscountActive()) {
                premiumAction = PremiumAction.MonthSubDiscount;
            } else {
                premiumAction = PremiumAction.MonthSub;
            }
        }

        MixpanelWrapper mixpanelWrapper = new MixpanelWrapper(getContext());
        mixpanelWrapper.trackPremiumAction(premiumAction);

        // Copied into final locals so the anonymous setup listener can capture them.
        final int final_months = upgrade_months;
        final String final_sku = SKU;

        // Kept in a field because the purchase listener in processPurchaseFlow reads it when
        // billing finishes.
        currentUser = CurrentUser.getCurrentUser(getContext());
        if(!mHelperSetup) {
            // The setup callback calls processPurchaseFlow whatever the setup result.
            setupPurchase(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    processPurchaseFlow(final_sku, final_months);
                }
            });
        } else {
            processPurchaseFlow(final_sku, final_months);
        }
    }

    private CurrentUser currentUser;
    /**
     * Runs queryIAP first; once that succeeds, launches the billing flow for the chosen SKU. The
     * purchase listener then either logs a failure and shows the billing message, or upgrades the
     * account for final_months and saves it.
     */
    private void processPurchaseFlow(final String final_sku, final int final_months) {
        // Inside the anonymous classes below, this refers to them, so the dialog is captured here.
        final UpgradeDialog dialog = this;

        queryIAP(final_sku, new IAPCallback() {

            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    if (result.isFailure()) {
                        MixpanelWrapper mixpanelWrapper = new MixpanelWrapper(getContext());
                        mixpanelWrapper.trackPremiumAction(PremiumAction.Fail);

                        Toast toast = Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT);
                        if (toast != null) {
                            toast.show();
                        }
                    } else {

                        MixpanelWrapper mixpanelWrapper = new MixpanelWrapper(getContext());
                        mixpanelWrapper.trackPremiumAction(PremiumAction.Success);

                        currentUser.upgradeAccount(final_months, new Callback() {
                            @Override
                            public void onSuccess() {
                                trackExtraAnalytics(final_months, final_sku);
                                currentUser.premium = true;
                                currentUser.saveLocalProfile();
                                Toast.makeText(mActivity, "Success! Welcome to your VIP Account! Please restart the app to apply the changes.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Hides the dialog after success or failure; hide keeps the helper and timer
                    // alive until customDismiss.
                    dialog.hide();
                }
            };

            @Override
            public void onSuccess() {
                try {
                    // Launching can throw, for example while another billing operation is running,
                    // so the error becomes a toast.
                    mHelper.launchPurchaseFlow(mActivity, final_sku, 10001, mPurchaseFinishedListener, "YOUR_DEVELOPER_PAYLOAD");
                } catch (Exception e) {
                    Toast.makeText(mActivity, "Something gone wrong, please try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reports a completed upgrade with fixed USD prices: 1 month is 10.00, 6 months 35.00, 12
     * months 50.00, each with its own AdWords conversion label. Any other month count still logs
     * an Answers event with price 0 and an empty name, and skips AdWords. All exceptions are
     * swallowed so analytics cannot break the upgrade callback.
     */
    private void trackExtraAnalytics(int months, String SKU) {
        try {
            Context context = getContext();
            if (context != null) {
                double price = 0;
                String itemName = "";
                if (months == 1) {
                    price = 10.00;
                    itemName = "1 Month";
                    AdWordsConversionReporter.reportWithConversionId(context, Global.ACT_CONVERSION_ID, Global.ACT_1MONTH_ID, Double.toString(price), true);
                } else if (months == 6) {
                    price = 35.00;
                    itemName = "6 Months";
                    AdWordsConversionReporter.reportWithConversionId(context, Global.ACT_CONVERSION_ID, Global.ACT_6MONTHS_ID, Double.toString(price), true);
                } else if (months == 12) {
                    price = 50.00;
                    itemName = "12 Months";
                    AdWordsConversionReporter.reportWithConversionId(context, Global.ACT_CONVERSION_ID, Global.ACT_12MONTHS_ID, Double.toString(price), true);
                }

                Answers.getInstance().logPurchase(new PurchaseEvent()
                        .putItemPrice(BigDecimal.valueOf(price))
                        .putCurrency(Currency.getInstance("USD"))
                        .putItemName(itemName)
                        .putItemType("Premium")
                        .putItemId(SKU)
                        .putSuccess(true));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases billing resources and stops the countdown before dismissing; exceptions are ignored
     * so dismiss always runs. Nulling mHelper keeps a repeat call from disposing it again.
     */
    public void customDismiss() {
        try {
            if(mHelper != null) {
                mHelper.dispose();
            }
            if(timer != null) {
                timer.cancel();
                // purge drops the cancelled task from the timer's queue.
                timer.purge();
            }
        } catch (Exception e) {}
        mHelper = null;
        dismiss();
    }

    /**
     * Routes back presses through customDismiss so the helper and timer are released too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        customDismiss();
    }

    /**
     * not_now closes, restoreButton restores, and every other registered view is a plan button
     * handled by processPurchase.
     */
    @Override
    public void onClick(View v) {
        if(v == not_now) {
            customDismiss();
        } else if(v == restoreButton) {
            restorePurchase();
        } else {
            processPurchase(v);
        }
    }

    /**
     * Builds the five feature pages on demand, each from premium_dialog_inner with a fixed image,
     * title and subtitle chosen by position.
     */
    private class UpgradeSlidePagerAdapter extends PagerAdapter {

        private Context mContext;

        public UpgradeSlidePagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated with attachToRoot false because the pager needs the page added explicitly
            // below and returned as the key object.
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.premium_dialog_inner,
                    collection, false);

            // Get views
            ImageView imageView = (ImageView) layout.findViewById(R.id.upgrade_image);
            TextView title = (TextView) layout.findViewById(R.id.upgrade_title);
            TextView subtitle = (TextView) layout.findViewById(R.id.upgrade_subtitle);

            final String titleString;
            final String subtitleString;
            switch(position) {
                case 0:
                    titleString = "Unlimited Likes";
                    subtitleString = "Never run out of likes. Like as many people as you want.";
                    imageView.setImageResource(R.drawable.diamond);
                    break;
                case 1:
                    titleString = "Undo";
                    subtitleString = "Made a mistake? Rewind your skip to a like.";
                    imageView.setImageResource(R.drawable.repeat);
                    break;
                case 2:
                    titleString = "Change Your Location";
                    subtitleString = "Match and chat with people from anywhere in the world.";
                    imageView.setImageResource(R.drawable.map_location);
                    break;
                case 3:
                    titleString = "Find Out Who Liked You";
                    subtitleString = "Find out the users who liked you so you like them back.";
                    imageView.setImageResource(R.drawable.search);
                    break;
                case 4:
                    titleString = "Be More Visible";
                    subtitleString = "Get a fancy badge on your profile and show off that you\u2019re a VIP.";
                    imageView.setImageResource(R.drawable.binoculars);
                    break;
                // Only reached for positions outside 0 to 4, which getCount rules out.
                default:
                    titleString = "";
                    subtitleString = "";
            }

            title.setText(titleString);
            subtitle.setText(subtitleString);

            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The object is the view returned by instantiateItem, so it can be removed directly.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            // Must match the number of cases in instantiateItem.
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the match.
            return view == object;
        }
    }
}
