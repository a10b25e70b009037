/*
 * Callback contract for a WorksHttpRequest, typed by the result it yields. It has hooks for the
 * moment before the Apache HttpUriRequest is sent, for errors, cancellation and network failures,
 * for validating and then handling the raw HttpResponse into a typed WorksHttpResponse, for read
 * progress, and for the final Result.
 */
package com.obvenia.android.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public interface WorksHttpOperationListener<Result> {
    void onPreExecute(WorksHttpRequest request, HttpUriRequest httpRequest);
    void onProcessError(WorksHttpRequest request, Throwable e);
    void onCancelled(WorksHttpRequest request);

    boolean onValidateResponse(WorksHttpRequest request, HttpResponse response);
    boolean onHandleResponse(WorksHttpRequest request, HttpUriRequest httpRequest, WorksHttpResponse<Result> response, HttpResponse httpResponse);

    void onReadProgressUpdate(int dataRead, int totalRead);
    void onNetError(WorksHttpRequest request, int errorCode);
    void onLoadFinished(WorksHttpRequest request, Result data);
}
