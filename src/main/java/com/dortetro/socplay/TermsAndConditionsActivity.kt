/*
 * Shows the terms screen. A toolbar back image finishes the activity, a WebView shows the bundled
 * policy.html asset, and one banner ad sits in layout_ads. The banner is built in code: the
 * container is emptied first so it holds only the new AdView, then an ad unit id is set, and
 * loadAd requests content. The activity handles its own clicks, and only the back image reacts.
 */
package com.dortetro.socplay

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import com.google.android.gms.internal.ads.wb
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import java.util.Random

class TermsAndConditionsActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var imgBack: ImageView
    private lateinit var webView: WebView
    private lateinit var layoutAds: LinearLayoutCompat

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_and_conditions)

        this.imgBack = findViewById(R.id.img_back)

        this.imgBack.setOnClickListener(this)

        val tvTitle = findViewById<TextView>(R.id.toolbar_title)
        tvTitle.text = getString(R.string.terms_and_conditions)

        this.webView = findViewById(R.id.wv_terms_and_conditions)

        this.webView.loadUrl("file:///android_asset/policy.html")

        this.layoutAds = findViewById(R.id.layout_ads)

        // Clearing first leaves exactly one banner in the container even if the layout already
        // holds views.
        this.layoutAds.removeAllViews()

        val adView = AdView(this@TermsAndConditionsActivity)

        adView.setAdSize(AdSize.BANNER)

        // nextInt(1) always returns 0, so wb.g[0] is the id used.
        val arrayIdx = Random().nextInt(1)

        // The ad unit id must be set before loadAd is called.
        adView.setAdUnitId(wb.g[arrayIdx])
        this.layoutAds.addView(adView)

        val adRequest = AdRequest.Builder().build()

        adView.loadAd(adRequest)
    }

    override fun onClick(view: View?) {
        // Reference equality picks the back image, and any other view is ignored.
        if (view === this.imgBack) {
            finish()
        }
    }
}
