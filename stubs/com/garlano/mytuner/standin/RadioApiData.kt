// Stand-in data of the radio API (a server that can't be had): the small catalogue of stations
// and podcasts that RadioApiServer searches.
package com.garlano.mytuner.standin

internal const val RADIO_API_DATA = """
[
  {"id": 1001, "type": "radio", "name": "Radio Sonora", "artist_name": "Guatemala City", "artwork_url": ""},
  {"id": 1002, "type": "radio", "name": "Emisoras Unidas", "artist_name": "Guatemala City", "artwork_url": ""},
  {"id": 1003, "type": "radio", "name": "Radio Punto", "artist_name": "Quetzaltenango", "artwork_url": ""},
  {"id": 1004, "type": "radio", "name": "Stereo Cien", "artist_name": "Escuintla", "artwork_url": ""},
  {"id": 1005, "type": "radio", "name": "Jazz Nocturno FM", "artist_name": "Antigua", "artwork_url": ""},
  {"id": 2001, "type": "podcast", "name": "Noticias de la Tarde", "artist_name": "Radio Sonora", "artwork_url": ""},
  {"id": 2002, "type": "podcast", "name": "Jazz Stories", "artist_name": "Night Owl Media", "artwork_url": ""},
  {"id": 2003, "type": "podcast", "name": "Futbol Hoy", "artist_name": "Emisoras Unidas", "artwork_url": ""}
]
"""
