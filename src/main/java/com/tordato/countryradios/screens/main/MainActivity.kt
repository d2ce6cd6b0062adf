package com.tordato.countryradios.screens.main

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tordato.countryradios.CountryRadiosApplication
import com.tordato.countryradios.R

/**
 * The main screen, opened by NightModeProxyActivity: the navigation host of the main graph and
 * the bottom navigation, built from the presets in the remote-config colours.
 */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A session starts on the main screen: the consent check, and the Speedchecker gate once consent is given.
        if (savedInstanceState == null) com.tordato.countryradios.usecases.ConsentUseCases.onMainScreenSession(this)
        setContentView(R.layout.activity_main)
        val remoteConfig = CountryRadiosApplication.instance.remoteConfig
        BottomNavigationMenus.bindMenu(
            findViewById<BottomNavigationView>(R.id.bottomNavigation),
            BottomNavigationMenus.BottomBarMenuConfig(remoteConfig.readShowAiNewsUx(), true, true),
            remoteConfig.designConfig
        )
    }
}
