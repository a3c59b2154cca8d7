/*
 * Holds a single fotoPerfil string, with no other fields carried alongside it.
 */
package com.ixlalio.sihaymenugestiondepedidos.network

data class UpdatePhotoRequest(val fotoPerfil: String)
