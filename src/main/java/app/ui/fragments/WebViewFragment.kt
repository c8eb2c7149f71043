/*
 * Shows a web page under a titled toolbar, with a progress bar that is hidden once loading ends.
 * newInstance packs title and url into the arguments. onViewCreated enables JavaScript and
 * fit-to-width viewing, installs a WebViewClient and finally loads the url. The client hides the
 * progress bar both when a page finishes and when an error is reported. It also hands any link
 * whose scheme is not http or https to another app through an ACTION_VIEW intent.
 */
package app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import com.tordevia.swiss.securium.R

class WebViewFragment : BaseToolbarFragment() {
    companion object Factory{
        fun newInstance(title: String, url: String): WebViewFragment {
            val fragment = WebViewFragment()
            val args = Bundle()
            args.putString("title", title)
            args.putString("url", url)
            fragment.arguments = args
            return fragment
        }
        /**
         * It finds the bar through fragment.view, so the ?. chain does nothing once the fragment
         * has no view.
         */
        fun hideProgress(fragment: WebViewFragment) {
            val view = fragment.view
            val progress = view?.findViewById<ProgressBar>(R.id.webProgress)
            progress?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val view = view
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.setNavigationIcon(R.drawable.ic_arrow_back)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                closeFragment(notify = false, pop = false)
            }

        })
        toolbar?.title = arguments?.getString("title")
        // The !! requires the layout to contain webViewer.
        val webView = view.findViewById<WebView>(R.id.webViewer)!!
        webView.getSettings().setJavaScriptEnabled(true);
        // Wide viewport together with overview mode makes pages open zoomed out to fit the screen
        // width.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebViewClient(object : WebViewClient(){
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideProgress(this@WebViewFragment)
            }

            // Errors also hide the bar, so it does not spin forever when loading fails.
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                hideProgress(this@WebViewFragment)
            }

            // Returning true stops the WebView from loading the url; false lets it load http and
            // https pages itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // non-http(s) links are handed over to other apps
                var rslt = false
                if (url != null && !url.startsWith("http://") && !url.startsWith(
                        "https://"
                    )
                ) {
                    // startActivity throws when no app handles the scheme, for example an unknown
                    // "tel:" handler; the exception is caught so the page stays open.
                    try {
                        val intent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url)
                        )
                        view?.context?.startActivity(intent)
                    } catch (e: Exception) {
                        val message = "shouldOverrideUrlLoading: Exception:$e"
                    }
                    // The link is reported as handled even when no app accepted it, so the WebView
                    // never tries to load the non-http url itself.
                    rslt = true
                }
                return rslt
            }

        });
        // The url argument is required; the !! throws if it was never set.
        webView.loadUrl(arguments?.getString("url")!!)

    }
}
