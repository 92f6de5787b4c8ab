// Stand-in for the Google Play services Tasks API (not available here): told the exception of a failed task.
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
