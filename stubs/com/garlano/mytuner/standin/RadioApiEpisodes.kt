// Stand-in data of the radio API (a server that can't be had): the episodes of the catalogue's
// podcasts (RadioApiData) that RadioApiServer lists; the server itself serves each episode's media.
package com.garlano.mytuner.standin

internal const val RADIO_API_EPISODES = """
[
  {"podcast_id": 2001, "id": 3001, "rank": 1, "title": "Lunes: las noticias del día", "parsed_date": 1767000000},
  {"podcast_id": 2001, "id": 3002, "rank": 2, "title": "Martes: las noticias del día", "parsed_date": 1767086400},
  {"podcast_id": 2002, "id": 3003, "rank": 1, "title": "The Night Coltrane Played Antigua", "parsed_date": 1766000000},
  {"podcast_id": 2002, "id": 3004, "rank": 2, "title": "Blue Notes from the Lake", "parsed_date": 1766604800},
  {"podcast_id": 2003, "id": 3005, "rank": 1, "title": "La jornada del domingo", "parsed_date": 1767100000}
]
"""
