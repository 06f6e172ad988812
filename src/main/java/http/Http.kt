/*
 * Generic response envelope, error holder and callback contract for network requests; a response
 * counts as a success only when its code is 0.
 */
package http

class ResponseWrapper<T>(val code: Int, val message: String?, val data: T?) {
    val isSuccess: Boolean
        get() = code == 0
}

class ResponseError(val message: String?)

interface ResponseCallback<T> {
    fun onSuccess(response: T)
    fun onError(error: ResponseError)
    fun onRequest()
}
