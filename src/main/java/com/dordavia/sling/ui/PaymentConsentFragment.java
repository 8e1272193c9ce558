/*
 * Shows a payment consent page in a WebView, using the URL passed in the "CONSENT_URL" argument.
 * onCreate saves the arguments and hands them to FirebaseEventLogger's transaction-status
 * subscription before any view exists. While its view exists, the fragment is the host
 * BaseActivity's back-press handler, and a back press dispatches an event without data. The inner
 * WebViewClient shows progressContainer while a page loads and hides it when loading finishes.
 */
package com.dordavia.sling.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.common.framework.logging.Logger;
import com.dordavia.sling.config.FirebaseEventLogger;
import com.dordavia.sling.util.StringUtils;
import com.dordavia.sling.util.UiUtils;
import com.dordavia.utter.mm.R;

public class PaymentConsentFragment extends DialogHostFragment implements BaseActivity.BackPressHandler {

    private static String logTag = "FrgPaymentConsent";

    WebView webView;

    LinearLayout progressContainer;

    Bundle arguments = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved here because onCreateView reads the URL from the same bundle.
        arguments = getArguments();
        Logger.log(3, logTag, "calling subscribeToTransactionStatus");
        FirebaseEventLogger.getInstance().subscribeToTransactionStatus(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_payment_consent, container, false);
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progressContainer);

        String consentUrl = arguments.getString("CONSENT_URL");
        ((BaseActivity) getActivity()).setBackPressHandler(this);

        // With a blank URL the WebView is not configured or loaded, and only an error toast
        // appears.
        if (StringUtils.isNotBlank(consentUrl)) {
            webView = (WebView) rootView.findViewById(R.id.webviewConsentPage);
            webView.setWebViewClient(new ConsentWebViewClient());
            if (webView.getSettings() != null) {
                webView.getSettings().setJavaScriptEnabled(true);
            }
            // Software layer rendering is used for this WebView instead of hardware acceleration.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            webView.loadUrl(consentUrl);
        } else {
            UiUtils.showToast(getString(R.string.error_something_went_wrong), Toast.LENGTH_SHORT);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears the handler registered in onCreateView, so the activity stops calling back into
        // this fragment once its view is gone.
        super.onDestroyView();
        ((BaseActivity)getActivity()).setBackPressHandler(null);
    }

    @Override
    public boolean handleBackPress() {
        Logger.log(3, logTag, "onBackPressed called");
        // Dispatches event 214 with no data, then returns false to the activity.
        ChatEventDispatcher.dispatchEvent(3, 214, null);
        return false;
    }

    private class ConsentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this same WebView load every link.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the loader after each page finishes, including pages reached by following
            // links.
            progressContainer.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the loader again for every new page load that starts.
            progressContainer.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
    }
}
