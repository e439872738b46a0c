package com.mironex.youlouk.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.zzce;
import com.google.android.gms.internal.play_billing.zzco;
import com.google.android.material.snackbar.Snackbar;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.VerifyUtil;
import com.mironex.youlouk.databinding.AppActivitySubscribeBinding;
import com.mironex.youlouk.databinding.AppItemSubscribeBinding;
import com.mironex.youlouk.ui.fragment.AppBannerFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paywall screen with rotating feature banners, a list of subscription offers for one product, and
 * a pay button that opens the Google Play purchase flow. Billing setup, the purchase query and
 * product loading all run through billingClientStateListener.
 */
@SuppressWarnings({  "unchecked"})
public class AppSubscribeActivity extends AppCompatActivity {

    // The product query in the billing listener uses the same literal, so change both together.
    private static final String SUBS_PRODUCT_ID = "product_demo_2";
    private static final int NEXT_BANNER = 1;
    // Milliseconds between automatic banner moves.
    private static final long BANNER_DURATION = 2500;

    // active is true from onCreate or onStart until onStop, and it gates banner auto-advance and
    // row taps. alive turns false in onDestroy, and billing callbacks return early once it is
    // false.
    private boolean active = false, alive = false;
    private AppActivitySubscribeBinding binding;
    private int currentBanner = 0;
    private Handler handler;
    private BannerAdapter bannerAdapter;
    private SubscribeProductAdapter adapter;
    // The offer the pay button buys. It is set when a row is tapped and defaults to the first row
    // once products load. While it is null the pay button does nothing.
    public SubscribeProducts activeSubscribeProducts = null;
    private ProgressDialog progressDialog;
    // Every branch sets payable back to true, so a new purchase can start whatever the outcome. A
    // branch that did not would leave pay() showing its toast from then on.
    public final PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) -> {
        // An OK result with a null list falls through to the error branch.
        if (billingResult.a == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            // Each returned purchase is acknowledged first if needed, then posted.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
            payable = true;
        } else if (billingResult.a == BillingClient.BillingResponseCode.USER_CANCELED) {
            Snackbar.make(AppSubscribeActivity.this, binding.getRoot(), getString(2131951649), Snackbar.LENGTH_SHORT)
                    .show();
            payable = true;
        } else {
            Snackbar.make(AppSubscribeActivity.this, binding.getRoot(), getString(2131951651) + billingResult.a, Snackbar.LENGTH_SHORT)
                    .show();
            payable = true;
        }
    };
    private BillingClient billingClient;

    private void handlePurchase(Purchase purchase) {
        // Reads "token", falling back to "purchaseToken".
        String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        AcknowledgePurchaseParams params = new AcknowledgePurchaseParams();
        params.a = purchaseToken;
        // Without a billing client the purchase is neither acknowledged nor posted.
        if (billingClient != null) {
            // A missing "acknowledged" key counts as already acknowledged, so such a purchase
            // skips acknowledgement and goes straight to postToServer.
            if (purchase.c.optBoolean("acknowledged", true)) {
                // Purchase acknowledged
                postToServer(purchase);
            } else {
                // Acknowledge purchase
                billingClient.acknowledgePurchase(params, billingResult -> {
                    // Only an OK acknowledgement forwards the purchase. Any other result leaves it
                    // unacknowledged here.
                    boolean ack = false;
                    ack = billingResult.a == BillingClient.BillingResponseCode.OK;
                    if (ack) {
                        postToServer(purchase);
                    }
                });
            }
        }
    }

    private void postToServer(@NonNull Purchase purchase) {
        String purchaseToken = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
    }

    // One selectable row: an offer of a product, its display text and the price used for sorting.
    // isActive holds the selection state, is false at creation and is changed only through
    // SubscribeProductAdapter.setActive.
    public static final class SubscribeProducts {
        public final ProductDetails productDetails;
        public final ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails;
        public final String text;
        public final long price;

        public boolean isActive;

        public SubscribeProducts(ProductDetails productDetails, ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails, String text, long price) {
            super();
            this.productDetails = productDetails;
            this.subscriptionOfferDetails = subscriptionOfferDetails;
            this.text = text;
            this.price = price;
            this.isActive = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content draws behind the system bars, so the insets listener below pads the header to
        // keep it uncovered.
        EdgeToEdge.enable(this);

        binding = AppActivitySubscribeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());


        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.app_subscribe_header), (v, insets) -> {
            return applyInsets(v,insets);
        });

        // Status bar shows white text over this background color.
        setStatusBarColorWithWhiteText(Color.parseColor("#BB0100"));
        // This main-looper handler drives banner auto-advance. At most one NEXT_BANNER message is
        // pending, because every scheduler removes the old one first. The billing listener also
        // posts its reconnect retry here.
        handler = new Handler(Looper.getMainLooper()) {

            // Schedules the next advance only while active, so a stopped screen stops cycling.
            private void nextBanner() {
                if (active) {
                    if (handler != null) {
                        handler.removeMessages(NEXT_BANNER);
                        handler.sendMessageDelayed(handler.obtainMessage(NEXT_BANNER), BANNER_DURATION);
                    }
                }
            }

            public void handleMessage(@NonNull Message message) {
                super.handleMessage(message);
                if (active) {
                    if (message.what == NEXT_BANNER) {
                        if (bannerAdapter != null && bannerAdapter.getItemCount() != 0) {

                            boolean smoothScroll = true;

                            // Advance one page, wrapping around. With 4 banners, page 3 becomes 4,
                            // which is out of range, so it jumps to 0 without animation rather
                            // than scrolling back across every page.
                            currentBanner = currentBanner + 1;
                            // Only reached if currentBanner was negative before the increment.
                            if (currentBanner <= 0) {
                                currentBanner = 0;
                            } else if (currentBanner >= bannerAdapter.getItemCount()) {
                                // 如果当前item是最后一项，需要切换到第一项，并不做动画
                                smoothScroll = false;
                                currentBanner = 0;
                            }
                            binding.bannerPager.setCurrentItem(currentBanner, smoothScroll);

                            // Rescheduled only after a real advance. With no banners the cycle
                            // stops until something schedules it again.
                            nextBanner();
                        }
                    }
                }
            }
        };

        progressDialog = new ProgressDialog(this);
        // Back can dismiss the dialog. Otherwise it closes once product details arrive, or when
        // the client is missing.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        binding.backButton.setOnClickListener(v -> goBack(v));

        bannerAdapter = new BannerAdapter(this);
        binding.bannerPager.setAdapter(bannerAdapter);
        // Keeps currentBanner in step with swipes, so auto-advance continues from the page the
        // user chose. It also moves the dot indicator.
        binding.bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentBanner = position;
                setDot(position);
            }
        });
        binding.bannerPager.setOffscreenPageLimit(1);
        binding.bannerPager.setUserInputEnabled(true);

        adapter = new SubscribeProductAdapter(this);
        // A tap both selects the row and starts the purchase at once. Taps while the screen is
        // stopped are ignored.
        adapter.subscribeListener = (view, products, position) -> {
            if (active) {
                // setActive returns null for an out-of-range position, but pay still receives the
                // tapped row.
                activeSubscribeProducts = adapter.setActive(position);

                pay(products);
            }
        };

        binding.productList.setAdapter(adapter);
        binding.productList.setLayoutManager(new LinearLayoutManager(AppSubscribeActivity.this, LinearLayoutManager.VERTICAL, false));

        binding.payButton.setOnClickListener(v -> payClicked(v));

        // The connection is asynchronous. Results arrive in billingClientStateListener, which
        // queries purchases and then product details.
        BillingClient.Builder builder = new BillingClient.Builder(this);
        builder.c = purchasesUpdatedListener;
        builder.a = new PendingPurchasesParams();
        billingClient = builder.build();
        billingClient.startConnection(billingClientStateListener);

        // Billing callbacks check alive, which is set true here after the connection starts.
        alive = true;
        active = true;

        // Auto-advance starts only when there are banners. The first move comes BANNER_DURATION
        // after creation.
        List<BannerEntry> entries = getBannerEntries();
        if (entries != null && !entries.isEmpty()) {
            if (alive) {
                if (bannerAdapter != null) {
                    bannerAdapter.setBannerEntries(entries);
                }
            }

            if (active) {
                if (handler != null) {
                    handler.removeMessages(NEXT_BANNER);
                    handler.sendMessageDelayed(handler.obtainMessage(NEXT_BANNER), BANNER_DURATION);
                }
            }
        }
    }

    // This initializer runs during construction, before onCreate uses the listener. The same
    // instance is reused for reconnects, so its retry flag persists.
    private final BillingClientStateListener billingClientStateListener = new AppSubscribeActivity$5(this);

    @Override
    public void onDestroy() {
        // With alive false, billing callbacks that arrive after destruction return without
        // touching views.
        active = false;
        alive = false;

        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // active must be true before scheduling, because the handler drops messages while
        // inactive. onRestart runs before onStart, so this is what resumes the banner after a
        // stop; onStart alone schedules nothing.
        active = true;

        if (handler != null) {
            handler.removeMessages(NEXT_BANNER);
            handler.sendMessageDelayed(handler.obtainMessage(NEXT_BANNER), BANNER_DURATION);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        active = true;
    }

    @Override
    public void onStop() {
        // removeCallbacksAndMessages(null) also drops any billing reconnect that was posted on
        // this handler.
        active = false;

        if (handler != null) {
            handler.removeMessages(NEXT_BANNER);
            handler.removeCallbacksAndMessages(null);
        }

        super.onStop();
    }

    public static final class SubscribeProductHolder extends RecyclerView.ViewHolder {

        public final AppItemSubscribeBinding binding;

        public SubscribeProductHolder(@NonNull AppItemSubscribeBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }

    // Title and description for one banner page.
    public static final class BannerEntry {
        public final String title;
        public final String description;

        public BannerEntry(final String title, final String description) {
            this.title = title;
            this.description = description;
        }
    }

    // The adapter holds fragment instances itself. createFragment hands back the stored instance
    // at that position instead of building a new one.
    public static final class BannerAdapter extends FragmentStateAdapter {

        public final ArrayList<Fragment> fragments;

        public BannerAdapter(@NonNull final FragmentActivity activity) {
            super(activity);

            fragments = new ArrayList<>();
        }

        private void clearDataSet() {
            if (fragments.isEmpty()) return;

            // The count is read before clearing so the removal notice covers the old rows.
            final int count = fragments.size();
            fragments.clear();
            notifyItemRangeRemoved(0, count);
        }

        public void addBanner(@NonNull BannerEntry banner) {
            this.addBanner(new AppBannerFragment.Builder().setTitle(banner.title).setDescription(banner.description).build());
        }

        public void addBanner(@NonNull AppBannerFragment banner) {
            // The new page goes at the end, and its index is the size before adding.
            final int position = fragments.size();
            fragments.add(banner);
            notifyItemInserted(position);
        }

        @NonNull
        @Override
        public Fragment createFragment(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }

        /**
         * A null or empty list clears every page. Otherwise each entry becomes a new fragment, and
         * the set replaces the current pages.
         */
        public void setBannerEntries(@Nullable List<BannerEntry> banners) {
            if (banners == null || banners.isEmpty()) {
                clearDataSet();
                return;
            }

            final ArrayList<AppBannerFragment> list = new ArrayList<>();
            for (BannerEntry banner : banners) {
                list.add(new AppBannerFragment.Builder().setTitle(banner.title).setDescription(banner.description).build());
            }
            setBannerFragments(list);
        }

        /**
         * Always clears first, so the pages end up exactly the given list, or none.
         */
        public void setBannerFragments(@Nullable List<AppBannerFragment> banners) {
            clearDataSet();
            if (banners == null || banners.isEmpty()) return;

            fragments.addAll(banners);
            notifyItemRangeInserted(0, fragments.size());
        }
    }

    // There are four entries to match the four dots handled by setDot; adding a banner needs
    // another dot there.
    public ArrayList<BannerEntry> getBannerEntries() {
        final ArrayList<BannerEntry> list = new ArrayList<>();
        list.add(new BannerEntry("Get unlimited likes", "Enjoy unlimited swiping and increase your chance to get a match."));
        list.add(new BannerEntry("Unlimited chats", "Send unlimited private messages to anyone!\nAll users can reply you."));
        list.add(new BannerEntry("Super liked", "Find out who super liked you."));
        list.add(new BannerEntry("Have fun with visitors", "Find out who visited you and break the ice with a message."));

        return list;
    }

    // Offers shown as selectable rows, with at most one row active at a time.
    public static final class SubscribeProductAdapter extends RecyclerView.Adapter<SubscribeProductHolder> {

        public final Activity mActivity;
        public final ArrayList<SubscribeProducts> subscribeProducts;

        public SubscribeListener subscribeListener;

        /**
         * Returns the first run of digits, or 0 if there is none. "P3M" gives 3 and "P1Y" gives 1.
         * A run too large for an int makes parseInt throw NumberFormatException.
         */
        public int extractFirstNumber(final String credit) {
            String regex = "\\d+"; // Matches one or more digits
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(credit);

            if (matcher.find()) {
                return Integer.parseInt(matcher.group());
            } else {
                return 0; // Return 0 if no number is found
            }
        }

        public SubscribeProductAdapter(@NonNull final Activity activity) {
            super();

            this.mActivity = activity;
            this.subscribeProducts = new ArrayList<>();
        }

        @Override
        public int getItemCount() {
            return subscribeProducts.size();
        }

        /**
         * Makes index the only active row and notifies just the rows whose state changed. An
         * out-of-range index returns null and changes nothing.
         */
        public SubscribeProducts setActive(final int index) {
            if (index < 0 || index >= subscribeProducts.size()) {
                return null;
            }
            for (int i = 0; i < subscribeProducts.size(); i++) {
                final boolean isItemActive = i == index;
                if (subscribeProducts.get(i).isActive != isItemActive) {
                    subscribeProducts.get(i).isActive = isItemActive;
                    notifyItemChanged(i);
                }
            }
            return subscribeProducts.get(index);
        }

        @NonNull
        @Override
        public SubscribeProductHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SubscribeProductHolder(AppItemSubscribeBinding.inflate(mActivity.getLayoutInflater(), parent, false));
        }

        /**
         * A null list changes nothing, and an empty list also leaves the current rows in place.
         * Only the first product is used, with one row per offer.
         */
        public void setProducts(List<ProductDetails> productDetails) {
            if (productDetails == null) return;

            int count = productDetails.size();
            // Old rows are removed only when a non-empty list arrives.
            if (count > 0) {
                final int removed = subscribeProducts.size();
                subscribeProducts.clear();
                notifyItemRangeRemoved(0, removed);
            }

            if (!productDetails.isEmpty()) {
                final ProductDetails firstProduct = productDetails.get(0);
                if (firstProduct == null) return;

                final List<ProductDetails.SubscriptionOfferDetails> offerDetails =
                        firstProduct.h;
                if (offerDetails != null && !offerDetails.isEmpty()) {
                    final ArrayList<SubscribeProducts> newProducts = new ArrayList<>();
                    // Any failure while reading offers discards the whole batch, and by then the
                    // old rows have already been removed.
                    try {
                        for (int index = 0; index < offerDetails.size(); index++) {
                            final ProductDetails.SubscriptionOfferDetails subscriptionOfferDetails = offerDetails.get(index);

                            // Only the first pricing phase of each offer is read.
                            final ProductDetails.PricingPhase pricingPhase = subscriptionOfferDetails.b.a.get(0);
                            final String formattedPrice = pricingPhase.a;
                            final String billingPeriod = pricingPhase.c;
                            final int number = extractFirstNumber(billingPeriod);
                            // A positive count with an M makes a monthly row, and with a Y a
                            // yearly row; M is checked first. Other periods, or a count of 0,
                            // produce no row. For example, "P6M" at "$9.99" gives "6 month(s) for
                            // $9.99".
                            if (number > 0 && (billingPeriod.contains("M") || billingPeriod.contains("m"))) {
                                final String text = String.format(Locale.getDefault(), "%d" + " month(s) for %s", number, formattedPrice);
                                newProducts.add(new SubscribeProducts(firstProduct, subscriptionOfferDetails, text, pricingPhase.b));
                            }else {
                                if (number > 0 && (billingPeriod.contains("Y") || billingPeriod.contains("y"))) {
                                    final String text = String.format(Locale.getDefault(), "%d" + " Year(s) for %s", number, formattedPrice);
                                    newProducts.add(new SubscribeProducts(firstProduct, subscriptionOfferDetails, text, pricingPhase.b));
                                }
                            }
                        }

                        // Rows are sorted highest price first, so the position-0 "Popular" styling
                        // goes to the most expensive offer.
                        if (!newProducts.isEmpty()) {
                            newProducts.sort(SubscribeProductAdapter::compareByPrice);
                            subscribeProducts.addAll(newProducts);
                            notifyItemRangeInserted(0, newProducts.size());
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        private void notifySelected(final SubscribeProducts subscribeProduct,
                                    final SubscribeProductHolder holder,
                                    final View view) {
            if (subscribeListener != null) {
                // The position is read at click time rather than bind time, so it stays correct if
                // rows moved after binding.
                subscribeListener.onSelected(view, subscribeProduct,
                        holder.getAdapterPosition());
            }
        }

        // 按价格从高到低比较
        private static int compareByPrice(SubscribeProducts obj1, SubscribeProducts obj2) {
            // Arguments are swapped for descending order.
            return Long.compare(obj2.price, obj1.price);
        }

        @Override
        public void onBindViewHolder(@NonNull final SubscribeProductHolder holder, final int position) {
            // Only positions 0, 1 and 2 get styling and text. Position 0 shows the badge and
            // "Popular", position 1 shows "SAVE 20%" with no badge, and position 2 hides the tag.
            // Other positions get only the click handler.
            final SubscribeProducts subscribeProduct = subscribeProducts.get(position);

            if (subscribeProduct != null) {
                if (position == 0) {
                    if (subscribeProduct.isActive) {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg_selected));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title_selected));
                        holder.binding.tagText.setTextColor(Color.parseColor("#F0C008"));
                    } else {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title));
                        holder.binding.tagText.setTextColor(Color.parseColor("#FF1E1D"));
                    }
                    holder.binding.badgeIcon.setVisibility(View.VISIBLE);
                    holder.binding.titleText.setText(VerifyUtil.isValid(subscribeProduct.text) ? subscribeProduct.text : mActivity.getString(R.string.subscribe_default_title));
                    holder.binding.tagText.setText("Popular");
                }
                if (1 == position) {
                    if (subscribeProduct.isActive) {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg_selected));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title_selected));
                        holder.binding.tagText.setTextColor(Color.parseColor("#F0C008"));
                    } else {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title));
                        holder.binding.tagText.setTextColor(Color.parseColor("#FF1E1D"));
                    }
                    holder.binding.badgeIcon.setVisibility(View.INVISIBLE);
                    holder.binding.titleText.setText(VerifyUtil.isValid(subscribeProduct.text) ? subscribeProduct.text : mActivity.getString(R.string.subscribe_default_title));
                    holder.binding.tagText.setText("SAVE 20%");
                }
                if (2 == position) {
                    if (subscribeProduct.isActive) {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg_selected));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title_selected));
                    } else {
                        holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg));
                        holder.binding.titleText.setTextColor(mActivity.getColor(R.color.subscribe_title));
                    }
                    holder.binding.badgeIcon.setVisibility(View.INVISIBLE);
                    holder.binding.titleText.setText(VerifyUtil.isValid(subscribeProduct.text) ? subscribeProduct.text : mActivity.getString(R.string.subscribe_default_title));
                    holder.binding.tagText.setVisibility(View.GONE);
                }

                holder.binding.getRoot().setOnClickListener(view ->
                        notifySelected(subscribeProduct, holder, view));
                holder.binding.getRoot().setClickable(true);
            } else {
                // A null row shows the default text and cannot be tapped.
                holder.binding.badgeIcon.setVisibility(View.INVISIBLE);
                holder.binding.itemLayout.setBackground(AppCompatResources.getDrawable(mActivity, R.drawable.subscribe_item_bg));
                holder.binding.titleText.setText(mActivity.getString(R.string.subscribe_default_title));
                holder.binding.tagText.setVisibility(View.GONE);

                holder.binding.getRoot().setOnClickListener(null);
                holder.binding.getRoot().setClickable(false);
            }
        }
    }

    public static void onBackButtonClick(AppSubscribeActivity activity, View view) {
        activity.goBack(view);
    }

    private void goBack(View v) {
        // Handle the back button event
        getOnBackPressedDispatcher().onBackPressed();
    }

    public static void onPayButtonClick(AppSubscribeActivity activity, View view) {
        activity.payClicked(view);
    }

    private void payClicked(View v) {
        if (activeSubscribeProducts != null) {
            pay(activeSubscribeProducts);
        }
    }

    // Pads the view by the system bar insets and returns them unconsumed, so other views still
    // receive them.
    private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
        final Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemInsets.left, systemInsets.top,
                systemInsets.right, systemInsets.bottom);

        return insets;
    }

    public static WindowInsetsCompat applySystemInsets(View v, WindowInsetsCompat insets) {
        return applyInsets(v, insets);
    }

    public static void handlePurchaseResult(AppSubscribeActivity activity, Purchase purchase, BillingResult billingResult) {
        activity.onPurchaseAcknowledged(purchase, billingResult);
    }

    // Only an OK result forwards the purchase.
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult billingResult) {
        boolean ack = false;
        ack = billingResult.a == BillingClient.BillingResponseCode.OK;
        if (ack) {
            postToServer(purchase);
        }
    }

    // These static accessors let the billing listener classes read this activity's private state.
    public static boolean isActive(AppSubscribeActivity activity) {
        return activity.active;
    }

    public static BillingClientStateListener getBillingClientStateListener(AppSubscribeActivity activity) {
        return activity.billingClientStateListener;
    }

    public static AppActivitySubscribeBinding getBinding(AppSubscribeActivity activity) {
        return activity.binding;
    }

    public static int getCurrentBanner(AppSubscribeActivity activity) {
        return activity.currentBanner;
    }

    public static Handler getHandler(AppSubscribeActivity activity) {
        return activity.handler;
    }

    public static void setCurrentBanner(AppSubscribeActivity activity, int value) {
        activity.currentBanner = value;
    }

    public static void dispatchPurchase(AppSubscribeActivity activity, Purchase purchase) {
        activity.handlePurchase(purchase);
    }

    public static BillingClient getBillingClient(AppSubscribeActivity activity) {
        return activity.billingClient;
    }

    public static ProgressDialog getProgressDialog(AppSubscribeActivity activity) {
        return activity.progressDialog;
    }

    public static BannerAdapter getBannerAdapter(AppSubscribeActivity activity) {
        return activity.bannerAdapter;
    }

    public static SubscribeProductAdapter getAdapter(AppSubscribeActivity activity) {
        return activity.adapter;
    }

    public static boolean isAlive(AppSubscribeActivity activity) {
        return activity.alive;
    }

    // Only one purchase flow runs at a time. payable goes false here and is set back in
    // purchasesUpdatedListener; a tap before then only shows a toast.
    private void pay(SubscribeProducts product) {
        if (payable == false) {
            Toast.makeText(AppSubscribeActivity.this, "Launching Google BillingClient", Toast.LENGTH_SHORT).show();
            return;
        } else {
            payable = false;
        }
        ;

        BillingFlowParams.ProductDetailsParams.Builder builder = new BillingFlowParams.ProductDetailsParams.Builder();
        builder.a = product.productDetails;
        if (product.productDetails.a() != null) {
            final String presetToken = product.productDetails.a().a;
            if (presetToken != null) {
                builder.b = presetToken;
            }
        }
        // A subscription needs the offer's token, so an empty one throws before the flow opens.
        String offerToken = product.subscriptionOfferDetails.a;
        if (TextUtils.isEmpty(offerToken)) {
            throw new IllegalArgumentException("offerToken can not be empty");
        }
        // This replaces any token set just above, so the selected offer's token is the one sent to
        // the flow.
        builder.b = offerToken;
        if (builder.a == null) {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        if (builder.a.h != null && offerToken == null) {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
        }
        final BillingFlowParams.ProductDetailsParams productDetailsParams = new BillingFlowParams.ProductDetailsParams(builder);

        final ArrayList<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();
        list.add(productDetailsParams);

        final BillingFlowParams.Builder builderBillingFlowParams = new BillingFlowParams.Builder();
        final BillingFlowParams.SubscriptionUpdateParams.Builder builderSubscriptionUpdateParams = new BillingFlowParams.SubscriptionUpdateParams.Builder();
        // With this flag true, the old-purchase check below does not throw even though no old
        // purchase token or external transaction id is supplied.
        builderSubscriptionUpdateParams.a = true;

        builderBillingFlowParams.a = new ArrayList<>(list);
        boolean noProducts = builderBillingFlowParams.a.isEmpty();
        if (noProducts) {
            throw new IllegalArgumentException("Details of the products must be provided.");
        }
        builderBillingFlowParams.a.forEach(new zzce());
        final BillingFlowParams billingFlowParams = new BillingFlowParams();
        billingFlowParams.a = !noProducts && !((BillingFlowParams.ProductDetailsParams) builderBillingFlowParams.a.get(0)).a.d().isEmpty();
        // Both values are always false here because every argument is null, so the "not both"
        // check never throws.
        final boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
        final boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
        if (hasOldPurchase && hasExternalTransactionId) {
            throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
        }
        if (!builderSubscriptionUpdateParams.a && !hasOldPurchase && !hasExternalTransactionId) {
            throw new IllegalArgumentException("Old SKU purchase information(token/id) or original external transaction id must be provided.");
        }
        billingFlowParams.b = new BillingFlowParams.SubscriptionUpdateParams();
        billingFlowParams.d = new ArrayList<>();

        billingFlowParams.c = builderBillingFlowParams.a != null ? zzco.m(builderBillingFlowParams.a) : zzco.n();


        // Launch the Google BillingClient purchase dialog
        if (billingClient != null)
            billingClient.launchBillingFlow(this, billingFlowParams);
    }

    /**
     * Set theme
     *
     * @param whiteStatusBar is  white status bar
     */
    public void setWindowLightStatusBar(boolean whiteStatusBar) {
        // true means white text, which clears the light-status-bar appearance. false sets that
        // appearance for dark text.
        boolean darkTheme = !whiteStatusBar;
        // API 30 and up goes through WindowInsetsController; older versions use the system UI
        // visibility flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            setStatusBarTextColorWithController(darkTheme);
        } else {
            setStatusBarTextColorLegacy(darkTheme);
        }
    }


    /**
     * Set up dark theme for versions before Android 11
     *
     * @param darkTheme Whether to apply dark themes
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP_MR1)
    private void setStatusBarTextColorLegacy(boolean darkTheme) {
        View decor = getWindow().getDecorView();
        int ui = decor.getSystemUiVisibility();
        if (darkTheme) {
            ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(ui);
    }

    /**
     * Set up the dark theme for Android versions 11 and above
     *
     * @param darkTheme Whether to apply dark themes
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void setStatusBarTextColorWithController(boolean darkTheme) {
        final WindowInsetsController insetsController =
                getWindow().getInsetsController();
        // With no controller, nothing changes.
        if (insetsController != null) {
            if (darkTheme) {
                insetsController.setSystemBarsAppearance(
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            } else {
                // The mask limits the change to the light-status-bar bit, and a value of 0 clears
                // it.
                insetsController.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
            }
        }
    }


    /**
     * Set the black color of Font Status bar
     *
     * @param statusColor Status bar background color
     */
    public void setStatusBarColorWithBlackText(int statusColor) {
        setWindowLightStatusBar(false);
        // The status bar color is drawn only while this flag is set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusColor);
    }

    /**
     * Set the white color of Font Status bar
     *
     * @param statusColor Status bar background color
     */
    public void setStatusBarColorWithWhiteText(int statusColor) {
        setWindowLightStatusBar(true);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(statusColor);
    }

    // Marks dot n as selected for n from 0 to 3. Any other index leaves the dots unchanged.
    public void setDot(int index) {
        if ( 0 ==  index) {
            binding.dot1.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot_selected));
            binding.dot2.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot3.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot4.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
        } else if ( 1 ==  index) {
            binding.dot1.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot2.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot_selected));
            binding.dot3.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot4.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
        } else if (2 == index) {
            binding.dot1.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot2.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot3.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot_selected));
            binding.dot4.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
        } else if (3 == index) {
            binding.dot1.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot2.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot3.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot));
            binding.dot4.setBackground(AppCompatResources.getDrawable(AppSubscribeActivity.this, R.drawable.banner_dot_selected));
        }
    }

    // Although declared here, it is initialized during construction, so pay is allowed from the
    // start.
    private boolean payable = true;

    // Called on a row tap with the row's current adapter position.
    public interface SubscribeListener {
        void onSelected(@NonNull View view,
                        @NonNull SubscribeProducts subscribeProduct,
                        int position);
    }
}
