/*
 * Immutable IAP client settings; the signature provider and the options may be null.
 */
package iapapi

import signature.AppSignatureProvider

class IapClientConfig(
    val baseUrl: String,
    val appKey: String,
    val signatureProvider: AppSignatureProvider?,
    val options: Any?,
)
