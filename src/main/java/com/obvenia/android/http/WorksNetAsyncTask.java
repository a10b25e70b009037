/*
 * Task generic over its result type, started through a no-argument execute call.
 */
package com.obvenia.android.http;

public class WorksNetAsyncTask<Result> {
    public void execute() {
    }
}
