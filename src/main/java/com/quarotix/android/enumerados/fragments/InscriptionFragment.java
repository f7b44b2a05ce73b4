/*
 * Shows the registration form for the tournament supplied by InscriptionActivity in a WebView and
 * hands the serialized form to the host activity. onActivityCreated loads the tournament's
 * form_url, or closes the activity when it is null. The WebViewClient records the current URL and
 * ends the loading state when a page finishes. Pressing register runs a script function in the
 * page. JsInterface, exposed to the page as "Android", receives the data and forwards it via
 * postTournament only when the current page has the same scheme, host and port as form_url.
 */
package com.quarotix.android.enumerados.fragments;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.quarotix.android.enumerados.R;
import com.quarotix.android.enumerados.activities.InscriptionActivity;
import com.quarotix.android.enumerados.entity.Tournament;
import com.quarotix.android.enumerados.utils.Utils;

public class InscriptionFragment extends Fragment {
    private WebView webview;
    Tournament tournament;
    private Button btnRegister;
    private InscriptionInterface listener;
    /**
     * Written by WebViewClient callbacks on the UI thread and read by the JavaScript bridge on a
     * different thread, hence volatile.
     */
    private volatile String pageUrl;

    public InscriptionFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inscription, container, false);

        webview = (WebView) view.findViewById(R.id.webView);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setVerticalScrollBarEnabled(true);
        webview.setHorizontalScrollBarEnabled(true);
        webview.pageDown(true);
        webview.getSettings().setAllowFileAccess(true);
        webview.clearCache(true);
        // Page scripts see JsInterface as the global object Android. Only methods marked
        // @JavascriptInterface can be called from them.
        webview.addJavascriptInterface(new JsInterface(), "Android");
        webview.setWebViewClient(new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageUrl = url;
                listener.loading(false);
            }
        });
        btnRegister = (Button) view.findViewById(R.id.btn_register);
        btnRegister.setTypeface(Utils.getTypeface());
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs serializeFormAndroid inside the loaded page. Nothing is returned here; form
                // data arrives later through onSerializeForm.
                webview.loadUrl("javascript:ENUMERADOS.serializeFormAndroid()");
            }
        });

        // The host activity must implement InscriptionInterface or this cast throws
        // ClassCastException.
        listener = (InscriptionInterface) getActivity();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity already exists at this stage, so its tournament can be read. loading(true)
        // is ended by loading(false) in onPageFinished.
        InscriptionActivity a = (InscriptionActivity) getActivity();
        tournament = a.getTournament();
        if (tournament.form_url != null) {
            webview.loadUrl(tournament.form_url);
            listener.loading(true);
        } else {
            getActivity().finish();
        }

    }

    public InscriptionInterface getListener() {
        return listener;
    }

    public void setListener(InscriptionInterface listener) {
        this.listener = listener;
    }

    private boolean isFormPage(String url) {
        Tournament t = tournament;
        if (url == null || t == null || t.form_url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri form = Uri.parse(t.form_url);
        String scheme = page.getScheme();
        String host = page.getHost();
        if (scheme == null || !scheme.equalsIgnoreCase(form.getScheme())) {
            return false;
        }
        // Two URLs with no host count as matching; otherwise the hosts must be equal ignoring
        // case.
        if (host == null ? form.getHost() != null : !host.equalsIgnoreCase(form.getHost())) {
            return false;
        }
        return page.getPort() == form.getPort();
    }

    class JsInterface {
        @JavascriptInterface
        public void onSerializeForm(String formData) {
            // Data sent while any page outside the form's origin is shown is dropped, and the host
            // is told to clear its clicked state.
            if (!isFormPage(pageUrl)) {
                if (listener != null) {
                    listener.setAlreadyClicked(false);
                }
                return;
            }
            if (formData != null && listener != null) {
                listener.postTournament(formData);
            } else {
                listener.setAlreadyClicked(false);
            }
        }
    }

    public interface InscriptionInterface {
        void postTournament(String data);

        void loading(boolean flag);

        void setAlreadyClicked(boolean flag);
    }
}
