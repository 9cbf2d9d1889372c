/*
 * Turns annotations read from a service method and its arguments into settings on a
 * RequestBuilder2. parseMethodAnnotation uses the function annotation to set the HTTP verb and to
 * build the url from a base url looked up by mapping key. parseParameterAnnotations takes each
 * argument's annotations and adds headers, params, query params, multipart bodies, a body or a url
 * override. Map and List arguments are checked against their declared generic types first. Invalid
 * ones raise an IllegalArgumentException built by the error helpers.
 */
package app.http.parser

import android.util.Log
import app.http2.RequestBuilder2
import app.http.annotation.Body
import app.http.annotation.Delete
import app.http.annotation.Field
import app.http.annotation.FieldMap
import app.http.annotation.FormMap
import app.http.annotation.Get
import app.http.annotation.Header
import app.http.annotation.HeaderMap
import app.http.annotation.HeaderName
import app.http.annotation.HeaderValue
import app.http.annotation.Part
import app.http.annotation.PartList
import app.http.annotation.PartMap
import app.http.annotation.Post
import app.http.annotation.Put
import app.http.annotation.Query
import app.http.annotation.QueryMap
import app.http.annotation.Url
import app.util4.ClazzTypeUtils
import tv.athena.http.api.IMultipartBody
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object RequestAnnotationParser {

    const val HTTP_PREFIX = "http:"
    const val HTTPS_PREFIX = "https:"

    /**
     * Http to https
     */
    fun toHttps(url: String, useHttps: Boolean): String {
        // An url that already begins with "https:" is returned as is, whatever useHttps says.
        if (url.startsWith(HTTPS_PREFIX)) {
            return url
        }
        var resultUrl = url
        if (useHttps) {
            resultUrl = resultUrl.replaceFirst(HTTP_PREFIX.toRegex(), HTTPS_PREFIX)
        }
        return resultUrl
    }

    /**
     * Builds, but does not throw, an IllegalArgumentException without a cause; callers throw the
     * result themselves.
     */
    fun argumentError(message: String, vararg args: Any?): RuntimeException {
        return newIllegalArgument(null, message, *args)
    }

    /**
     * format and args go through String.format, so the message may hold placeholders such as %s.
     */
    fun newIllegalArgument(cause: Throwable?, format: String, vararg args: Any?): RuntimeException {
        return IllegalArgumentException(String.format(format, *args), cause)
    }

    /**
     * Appends " (parameter #)" before formatting, so parameterError("bad %s", "x") yields "bad x
     * (parameter #)".
     */
    fun parameterError(message: String, vararg args: Any?): RuntimeException {
        return argumentError("$message (parameter #)", *args)
    }

    fun <T> parseMethodAnnotation(request: RequestBuilder2<T>, annotation: Annotation, map: Map<String, String>?, useHttps: Boolean) {
        // These defaults keep GET with an empty mapping key and path when the annotation is none
        // of Get, Post, Put or Delete.
        var method = "GET"
        var baseUrlMapping = ""
        var url = ""
        when (annotation) {
            is Get -> {
                baseUrlMapping = annotation.baseUrlMapping
                url = annotation.url
                method = "GET"
            }
            is Post -> {
                baseUrlMapping = annotation.baseUrlMapping
                url = annotation.url
                method = "POST"
            }
            is Put -> {
                baseUrlMapping = annotation.baseUrlMapping
                url = annotation.url
                method = "PUT"
            }
            is Delete -> {
                baseUrlMapping = annotation.baseUrlMapping
                url = annotation.url
                method = "DELETE"
            }
        }
        // The base url stays empty when map is null or has no entry for the mapping key, leaving
        // only the annotation's url.
        var baseUrl = ""
        if (map != null) {
            map[baseUrlMapping]?.let {
                baseUrl = it
            }
        }
        request.setMethod(method)
        request.setUrl(toHttps(baseUrl, useHttps) + url)
    }

    /**
     * Applies every annotation of one parameter, in array order, to the same value and declared
     * type.
     */
    fun <T> parseParameterAnnotations(request: RequestBuilder2<T>, annotations: Array<Annotation>, type: Type, value: Any?) {
        for (annotation in annotations) {
            parseParameterAnnotation(request, annotation, type, value)
        }
    }

    fun <T> parseParameterAnnotation(request: RequestBuilder2<T>, annotation: Annotation, type: Type, value: Any?) {
        // rawType is derived from the declared parameter type, so the checks below test the
        // declaration, not the runtime value.
        val rawType = ClazzTypeUtils.getRawType(type)
        if (annotation is Url) {
            if (rawType == String::class.java) {
                // The value is turned into text with toString, so a null argument becomes "null".
                val valueString = value.toString()
                request.setUrlOverride(valueString)
            } else {
                throw parameterError("@Url  must be of type String: $rawType")
            }
        } else if (annotation is Header) {
            if (rawType == String::class.java) {
                // The cast to non-null String throws when the argument is null, even though the
                // declared type passed the check.
                val header = value as String
                val key = annotation.key
                request.addHeader(key, header)
            } else {
                throw parameterError("@Header  must be of type String: $rawType")
            }
        } else if (annotation is HeaderMap) {
            validateMapType(rawType, type)
            // validateMapType checked the declared generics; this cast is unchecked and does not
            // inspect the entries.
            val map = value as Map<String, String>
            request.addHeaders(map)
        } else if (annotation is Field) {
            val key = annotation.key
            val valueString = value.toString()
            request.addParam(key, valueString)
        } else if (annotation is FormMap) {
            validateMapType(rawType, type)
            val map = value as Map<String, String>
            request.addParams(map)
        } else if (annotation is HeaderValue) {
            val key = annotation.key
            val valueString = value.toString()
            // HeaderValue keys are added as query params, like HeaderName below, not as headers.
            request.addQueryParam(key, valueString)
        } else if (annotation is FieldMap) {
            validateMapType(rawType, type)
            val map = value as Map<String, String>
            request.addQueryParams(map)
        } else if (annotation is Part) {
            // The multipart type is set before the value is checked, so the builder already holds
            // it if the exception below is thrown.
            request.setMultiPartType(annotation.multipartType)
            if (value is IMultipartBody) {
                request.addMultipartBody(value)
            } else {
                throw parameterError("@Part  must be of type MultipartBody: $rawType")
            }
        } else if (annotation is PartList) {
            request.setMultiPartType(annotation.multipartType)
            if (List::class.java.isAssignableFrom(rawType)) {
                // Resolves the declared type as a List so its type argument can be read.
                val supertype = ClazzTypeUtils.getSupertype(type, rawType!!, List::class.java)
                val parameterizedType = supertype as? ParameterizedType
                        ?: throw parameterError("List must include generic types (e.g., List<IMultipartBody>)")
                val elementType = ClazzTypeUtils.getParameterUpperBound(0, parameterizedType)
                val rawTypeBounds = ClazzTypeUtils.getRawType(elementType)
                // Accepts an element type whose raw class is IMultipartBody or a subtype of it;
                // List<Any> fails here.
                if (IMultipartBody::class.java.isAssignableFrom(rawTypeBounds)) {
                    val list = value as List<IMultipartBody>
                    request.addMultipartBodies(list)
                } else {
                    throw parameterError("PartList   must be of type IMultipageBody -> Type $elementType")
                }
            } else {
                throw parameterError("List parameter type must be List")
            }
        } else if (annotation is Query) {
            val key = annotation.key
            val valueString = value.toString()
            request.addParam(key, valueString)
        } else if (annotation is QueryMap) {
            validateMapType(rawType, type)
            val map = value as Map<String, String>
            request.addParams(map)
        } else if (annotation is HeaderName) {
            val key = annotation.key
            val valueString = value.toString()
            request.addQueryParam(key, valueString)
        } else if (annotation is PartMap) {
            validateMapType(rawType, type)
            val map = value as Map<String, String>
            request.addQueryParams(map)
        } else if (annotation is Body) {
            // A null argument is skipped, so setBody is never called with null.
            value?.let {
                request.setBody(value)
            }
        } else {
            // Unknown annotations are only logged; the parameter is ignored and no exception is
            // thrown.
            Log.e("HttpService:", "else ----------------------->annotation:${annotation.javaClass.name}")
        }
    }

    fun validateMapType(rawType: Class<*>?, type: Type) {
        // The declared raw type must be Map or implement it; HashMap<String, String> passes this
        // check.
        if (!Map::class.java.isAssignableFrom(rawType)) {
            throw parameterError("Map parameter type must be Map")
        }
        val supertype = ClazzTypeUtils.getSupertype(type, rawType!!, Map::class.java)
        val parameterizedType = supertype as? ParameterizedType
                ?: throw parameterError("Map must include generic types (e.g., Map<String, String>)")
        val keyType = ClazzTypeUtils.getParameterUpperBound(0, parameterizedType)
        val valueType = ClazzTypeUtils.getParameterUpperBound(1, parameterizedType)
        // Both type arguments must be exactly String.class, so Map<String, Int> or Map<String,
        // Any> is rejected.
        if (String::class.java != keyType || String::class.java != valueType) {
            throw parameterError("Map keys or values must be of type String -> keyType:$keyType ,valueType $valueType")
        }
    }
}
