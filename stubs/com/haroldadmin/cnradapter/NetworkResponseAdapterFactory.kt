// Stand-in for NetworkResponseAdapter (com.haroldadmin.cnradapter, not served): the Retrofit
// CallAdapter.Factory that app/network/BeerApiClient.kt installs. It turns a suspend Retrofit call
// declared as returning NetworkResponse<S, E> into that value instead of throwing:
// 2xx -> Success (an empty body is allowed when S is Unit), other codes -> ServerError with the
// error body converted by Retrofit's converter for E (null if it can't be parsed),
// IOException -> NetworkError, anything else -> UnknownError.
package com.haroldadmin.cnradapter

import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class NetworkResponseAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit,
    ): CallAdapter<*, *>? {
        // A suspend function is seen by Retrofit as returning Call<its declared type>.
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) return null
        val responseType = getParameterUpperBound(0, returnType)
        if (getRawType(responseType) != NetworkResponse::class.java) return null
        require(responseType is ParameterizedType) {
            "NetworkResponse must be parameterized as NetworkResponse<SuccessBody, ErrorBody>"
        }
        val successType = getParameterUpperBound(0, responseType)
        val errorType = getParameterUpperBound(1, responseType)
        val errorConverter =
            retrofit.nextResponseBodyConverter<Any>(null, errorType, annotations)
        return NetworkResponseCallAdapter(successType, errorConverter)
    }
}

private class NetworkResponseCallAdapter(
    private val successType: Type,
    private val errorConverter: Converter<ResponseBody, Any>,
) : CallAdapter<Any, Call<NetworkResponse<Any, Any>>> {

    override fun responseType(): Type = successType

    override fun adapt(call: Call<Any>): Call<NetworkResponse<Any, Any>> =
        NetworkResponseCall(call, successType, errorConverter)
}

/** Wraps the plain call; its answer is always a (successful) Response holding a NetworkResponse. */
private class NetworkResponseCall(
    private val delegate: Call<Any>,
    private val successType: Type,
    private val errorConverter: Converter<ResponseBody, Any>,
) : Call<NetworkResponse<Any, Any>> {

    override fun enqueue(callback: Callback<NetworkResponse<Any, Any>>) {
        delegate.enqueue(object : Callback<Any> {
            override fun onResponse(call: Call<Any>, response: Response<Any>) {
                callback.onResponse(this@NetworkResponseCall, Response.success(toNetworkResponse(response)))
            }

            override fun onFailure(call: Call<Any>, t: Throwable) {
                callback.onResponse(this@NetworkResponseCall, Response.success(fromThrowable(t)))
            }
        })
    }

    override fun execute(): Response<NetworkResponse<Any, Any>> {
        val result = try {
            toNetworkResponse(delegate.execute())
        } catch (t: Throwable) {
            fromThrowable(t)
        }
        return Response.success(result)
    }

    private fun toNetworkResponse(response: Response<Any>): NetworkResponse<Any, Any> {
        val code = response.code()
        val headers = response.headers()
        if (response.isSuccessful) {
            val body = response.body()
            return when {
                body != null -> NetworkResponse.Success(body, code, headers)
                successType == Unit::class.java -> NetworkResponse.Success(Unit, code, headers)
                else -> NetworkResponse.UnknownError(
                    IllegalStateException("HTTP $code had no body, expected $successType"),
                    code,
                )
            }
        }
        val errorBody = response.errorBody()
        val converted = if (errorBody == null || errorBody.contentLength() == 0L) {
            null
        } else {
            try {
                errorConverter.convert(errorBody)
            } catch (e: Exception) {
                null
            } finally {
                errorBody.close()
            }
        }
        return NetworkResponse.ServerError(converted, code, headers)
    }

    private fun fromThrowable(t: Throwable): NetworkResponse<Any, Any> =
        if (t is IOException) NetworkResponse.NetworkError(t) else NetworkResponse.UnknownError(t)

    override fun isExecuted(): Boolean = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun clone(): Call<NetworkResponse<Any, Any>> =
        NetworkResponseCall(delegate.clone(), successType, errorConverter)

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
