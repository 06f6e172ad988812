/*
 * Server reply bodies; every field is nullable, so callers must handle missing values.
 */
package model

class RestoreResponse(val ttl: Long?, val croIds: List<String?>?)

class TransactionStateResponse(val completed: Boolean?)

class VerifyResponse(val verified: Boolean?, val consumed: Boolean?, val croId: String?)
