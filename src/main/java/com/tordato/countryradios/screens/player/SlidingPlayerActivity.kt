package com.tordato.countryradios.screens.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R

/** The player screen, opened from the mini player: the selected station's titles. */
class SlidingPlayerActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sliding_player)
        CountryRadiosApplication.instance.userDataLiveData.observe(this) { station ->
            requireViewById<TextView>(R.id.playerTitle).text = station?.title.orEmpty()
            requireViewById<TextView>(R.id.playerSubtitle).text = station?.getSubTitle(null).orEmpty()
        }
    }

    companion object {
        fun createIntent(context: Context): Intent = Intent(context, SlidingPlayerActivity::class.java)
    }
}
