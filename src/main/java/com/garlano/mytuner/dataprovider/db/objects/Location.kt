package com.garlano.mytuner.dataprovider.db.objects

/** The user's location as the lists name it: the same thing as [UserLocation]. */
typealias Location = UserLocation
