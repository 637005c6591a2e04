/*
 * Builds the intents for the web page screen, starts it, and hosts a WebViewFragment made from the
 * intent. Every plain-link variant ends in launch and every product variant ends in launchProduct,
 * which build an intent and pass it to startNew. The two for-result variants build a product
 * intent and start it for a result instead. Back presses and activity results go to the fragment
 * first, once onCreate has created it.
 */
package com.oblarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblarel.R;
import com.oblarel.utility.UrlUtils;
import com.oblarel.view.controller.OpenActivityForResultHelper;

/**
 * The web page screen: hosts {@link WebViewFragment}, which reads this screen's intent (extras
 * "url" and "isLoadJS", "product_id" for a product page).
 */
public class WebViewActivity extends Activity {

    /**
     * The product id fills the %s, so id 42 gives a path ending in "/product/42/".
     */
    private static final String PRODUCT_URL = "http://web.travel.example/hunter/product/%s/";

    /**
     * Set in onCreate and null before then, which is why onBackPressed and onActivityResult check
     * it.
     */
    private WebViewFragment fragment;

    public static Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // Every intent built here carries isLoadJS true, product intents included, since
        // buildProductIntent goes through this method.
        intent.putExtra("isLoadJS", true);
        return intent;
    }

    /**
     * A product's page; the source is sent as its "bts" parameter.
     */
    public static Intent buildProductIntent(Context context, long productId, String source) {
        // String.format writes the long's decimal digits into the URL, with no check on the id, so
        // 0 or a negative id still builds a URL.
        String url = String.format(PRODUCT_URL, productId);
        // A null or empty source leaves the URL without a "bts" parameter; a source of "home" adds
        // bts=home through UrlUtils.
        if (!TextUtils.isEmpty(source)) {
            url = UrlUtils.setParam(url, "bts", source);
        }
        Intent intent = buildIntent(context, url);
        intent.putExtra("product_id", productId);
        return intent;
    }

    private static void startNew(Context context, Intent intent) {
        // Android does not allow starting an activity from a non-activity context, such as the
        // application context, without FLAG_ACTIVITY_NEW_TASK; activity callers start it in their
        // own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, String url) {
        startNew(context, buildIntent(context, url));
    }

    /**
     * The origin is passed on as the source, so it ends up as the product URL's bts parameter.
     */
    public static void launch(Context context, long productId, String origin) {
        launchProduct(context, productId, origin);
    }

    /**
     * Adds the referrer as the URL's bts parameter before the plain launch, for any URL and not
     * only product pages.
     */
    public static void launchWithReferrer(Context context, String url, String referrer) {
        launch(context, UrlUtils.setParam(url, "bts", referrer));
    }

    public static void launchProduct(Context context, long productId, String source) {
        startNew(context, buildProductIntent(context, productId, source));
    }

    /**
     * openUrl, start, startUrl, startWithUrl and startWithShowUrl all end in launch(context, url);
     * the Activity-typed ones never add FLAG_ACTIVITY_NEW_TASK.
     */
    public static void openUrl(Context context, String url) {
        launch(context, url);
    }

    public static void openProduct(Context context, long productId, String source) {
        launchProduct(context, productId, source);
    }

    public static void start(Activity activity, String url) {
        launch(activity, url);
    }

    public static void startUrl(Activity activity, String url) {
        launch(activity, url);
    }

    public static void startWithUrl(Context context, String url) {
        launch(context, url);
    }

    public static void startWithShowUrl(Context context, String url) {
        launch(context, url);
    }

    /**
     * startProduct, startProductPage and openProduct behave exactly like launchProduct.
     */
    public static void startProduct(Activity activity, long productId, String source) {
        launchProduct(activity, productId, source);
    }

    public static void startProductPage(Activity activity, long productId, String source) {
        launchProduct(activity, productId, source);
    }

    /**
     * The page's result comes back to the listener under the request code.
     */
    public static void startForResult(android.app.Fragment fragment,
                                      OpenActivityForResultHelper.ResultListener listener,
                                      long productId, String source, int requestCode) {
        // The framework fragment must be attached, since getActivity() returns null otherwise.
        Intent intent = buildProductIntent(fragment.getActivity(), productId, source);
        OpenActivityForResultHelper.getInstance(fragment.getActivity())
                .startActivityForResult2(fragment, requestCode, intent, listener);
    }

    /**
     * The page asks for the product's stock and returns it with the list positions given here.
     */
    public static void startProductForResult(Activity activity, long productId, String source,
                                             int requestCode, int modulePosition, int itemPosition) {
        Intent intent = buildProductIntent(activity, productId, source);
        intent.putExtra("query_stock", true);
        intent.putExtra("module_position", modulePosition);
        intent.putExtra("item_position", itemPosition);
        // This is started straight from the activity, so the result reaches the caller's
        // onActivityResult, not OpenActivityForResultHelper.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity);
        // The fragment is built from the whole intent, so every extra the builders set reaches it.
        fragment = WebViewFragment.newInstance(getIntent());
        // replace removes whatever fragment is already in content_frame, including one restored
        // after recreation, so only the new one stays.
        getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        // If the fragment returns true, it has handled the press; otherwise the activity closes as
        // usual.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Results of screens the page started through this activity (such as login) go to the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            // Every result is forwarded with its request code unchanged, whether or not the
            // fragment started that screen.
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
