/*
 * Shows one web page in an embedded WebView. The URL arrives in the arguments Bundle built by
 * getExtras and is read in onCreate. The view loads the page on first creation, restores its saved
 * history after recreation, and exposes back navigation to the host.
 */
package co.fendavio.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.fendavio.R;

public class WebViewFragment extends BaseFragment {

    WebView webView;
    String url;

    /**
     * Builds the arguments Bundle that onCreate expects under the Ost:WebUrl key.
     */
    public static Bundle getExtras(String url) {
        Bundle extras = new Bundle();
        extras.putString("Ost:WebUrl", url);
        return extras;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This requires arguments to be set, normally from getExtras, or getArguments() is null
        // here.
        url = getArguments().getString("Ost:WebUrl");
    }

    @Override
    public void onResume() {
        super.onResume();

        screenHit(R.string.place_web_view);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = getActivity().getLayoutInflater().inflate(R.layout.fragment_web_view, container, false);

        webView = (WebView) result.findViewById(R.id.web_view);

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A plain WebViewClient makes followed links load inside this view.
        webView.setWebViewClient(new WebViewClient());

        // The URL is loaded only on first creation. After recreation, restoreState brings back the
        // page history instead.
        if (savedInstanceState == null) {
            webView.loadUrl(url);
        } else {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the history that onViewCreated restores.
        webView.saveState(outState);
    }

    /**
     * Lets the host send back presses to the WebView's history before leaving the screen.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

}
