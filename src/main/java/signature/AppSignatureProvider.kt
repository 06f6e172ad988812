/*
 * Fingerprints the app's signing certificate with SHA-256 through the legacy signatures API and
 * renders the digest as lowercase hex.
 */
package signature

import android.content.Context
import android.content.pm.PackageManager
import java.security.MessageDigest

object AppSignatureProvider {
    // SHA-256 of the app's signing certificate, hex; "" when there is none
    @Suppress("DEPRECATION")
    fun signature(context: Context): String {
        val info = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return ""
        }
        val cert = info.signatures?.firstOrNull() ?: return ""
        // Each byte becomes two digits, so the result is 64 characters long; byte -1 renders as
        // ff.
        return MessageDigest.getInstance("SHA-256").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
