/*
 * Lists the three states a MessageData status can take; SENT is its default.
 */
package com.ixlalio.sihaymenugestiondepedidos

enum class MessageStatus {
    PENDING, SENT, READ
}
