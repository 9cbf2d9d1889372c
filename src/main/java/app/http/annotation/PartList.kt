package app.http.annotation

/**
 * List<IMultipartBody> parameter whose bodies are added to the request,
 * [multipartType] sets the multipart type of the request
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class PartList(
        /**
         * mixed type to create body
         * as follow:
         * MIXED（"multipart/mixed"）
         * ALTERNATIVE（"multipart/alternative"）
         * DIGEST（"multipart/digest"）
         * PARALLEL（"multipart/parallel"）
         * FORM（"multipart/form-data"）
         */
        val multipartType: String = "multipart/mixed")
