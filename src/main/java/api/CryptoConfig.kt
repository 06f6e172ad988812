/*
 * keys.key returns Constants.baseSecretKey afresh on each read, never a stored copy.
 */
package api

import com.torvotia.general.Constants

object CryptoConfig {
    val keys = Keys()

    class Keys {
        val key: String
            get() = Constants.baseSecretKey
    }
}
