package com.ixlalio.sihaymenugestiondepedidos

import com.google.android.gms.maps.model.LatLng
import com.ixlalio.sihaymenugestiondepedidos.network.backendUrl
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Asks the Directions service for the route from -> to: the first leg's step points and its
 * duration text. A missing route throws; centerCameraOnRoute catches it.
 */
suspend fun getDirections(from: LatLng, to: LatLng, apiKey: String): Pair<List<LatLng>, String> =
    withContext(Dispatchers.IO) {
        val url = URL(
            backendUrl(
                "https://maps.googleapis.com/maps/api/directions/json?origin=${from.latitude},${from.longitude}" +
                    "&destination=${to.latitude},${to.longitude}&key=$apiKey"
            )
        )
        val conn = url.openConnection() as HttpURLConnection
        val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
        val leg = json.getJSONArray("routes").getJSONObject(0).getJSONArray("legs").getJSONObject(0)
        val steps = leg.getJSONArray("steps")
        val points = mutableListOf<LatLng>()
        for (i in 0 until steps.length()) {
            val step = steps.getJSONObject(i)
            for (key in listOf("start_location", "end_location")) {
                val loc = step.getJSONObject(key)
                points.add(LatLng(loc.getDouble("lat"), loc.getDouble("lng")))
            }
        }
        Pair(points, leg.getJSONObject("duration").getString("text"))
    }
