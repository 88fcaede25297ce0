/*
 * Stand-in for Google Play services' Task (the services app is a host program these machines
 * lack): the stand-in's tasks are complete when made, so a success listener gets the result at
 * once.
 */
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        listener.onSuccess(result);
        return this;
    }
}
