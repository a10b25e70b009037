/*
 * Mutable holder for one request's outcome: the request, HTTP status, body text, typed data, and
 * an ErrorCode with any exception behind it.
 */
package com.obvenia.android.http;

public class WorksHttpResponse<Data> {
    public enum ErrorCode {
        OK,
        ERR_CANCELLED,
        ERR_EXCEPTION,
        ERR_INVALID_HTTP_STATUS,
        ERR_ERROR_IN_HANDLER,
    }

    public WorksHttpRequest mRequest;
    public Exception mException;
    public ErrorCode mErrorCode;
    public int mStatusCode;
    public String mText;
    public Data mData;

}
