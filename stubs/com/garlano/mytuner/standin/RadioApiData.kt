// Stand-in data of the radio API (a server that can't be had): the podcasts that RadioApiServer
// searches beside the app's stations.
package com.garlano.mytuner.standin

internal const val RADIO_API_DATA = """
[
  {"id": 2001, "type": "podcast", "name": "Noticias de la Tarde", "artist_name": "Radio Sonora", "artwork_url": ""},
  {"id": 2002, "type": "podcast", "name": "Jazz Stories", "artist_name": "Night Owl Media", "artwork_url": ""},
  {"id": 2003, "type": "podcast", "name": "Futbol Hoy", "artist_name": "Emisoras Unidas", "artwork_url": ""}
]
"""
