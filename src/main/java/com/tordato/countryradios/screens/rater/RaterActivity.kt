/*
 * Shows the two buttons of activity_rater: one records the rating in the usage store, opens the
 * store page for this package and closes, the other only closes.
 */
package com.tordato.countryradios.screens.rater

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.garlano.ituner.AppServices
import com.tordato.countryradios.R

/** Asks for a rating: Rate opens the app's store page and stops further prompts; Later closes. */
class RaterActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rater)
        findViewById<Button>(R.id.raterRate)!!.setOnClickListener {
            // Marked before the store is opened, so the rating counts even if no app handles the
            // market link and startActivity throws.
            AppServices.instance.usageStore.markRated()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            // Runs after startActivity, so leaving the store does not return to this prompt.
            finish()
        }
        findViewById<Button>(R.id.raterLater)!!.setOnClickListener { finish() }
    }

    companion object {
        fun newIntent(activity: Activity) = Intent(activity, RaterActivity::class.java)
    }
}
