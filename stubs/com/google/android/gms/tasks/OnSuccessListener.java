/*
 * Stand-in for Google Play services' tasks OnSuccessListener (the services app is a host program
 * these machines lack): receives a Task's result.
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
