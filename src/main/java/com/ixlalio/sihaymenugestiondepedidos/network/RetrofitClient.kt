package com.ixlalio.sihaymenugestiondepedidos.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * BASE_URL ends with a slash, and Retrofit requires one for the base URL. Relative endpoint paths
 * are resolved against it.
 */
object RetrofitClient {

    // Esta es la URL base del servidor
    private const val BASE_URL = "https://api.ride-service.example/"

    // Creamos una instancia de Retrofit (solo se crea una vez - Singleton)
    val service: MototaxiService by lazy { // Usamos 'val' y 'lazy' para que se cree solo cuando se use
        // This builder runs only on the first access to service. After that, both service and
        // apiService return that same instance.
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MototaxiService::class.java) // Creamos el objeto del servicio
    }

    // Esto permite que otras partes de la app llamen a RetrofitClient.apiService
    val apiService: MototaxiService
        get() = service
}
