// Stand-in for the Google Play services Tasks API (not available here): makes finished tasks.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        return new FinishedTask<T>(result, null);
    }

    public static <T> Task<T> forException(Exception e) {
        return new FinishedTask<T>(null, e);
    }

    /** A task that has already finished, so each listener runs at once on the calling thread. */
    private static final class FinishedTask<T> extends Task<T> {
        private final T result;
        private final Exception exception;

        FinishedTask(T result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
            listener.onComplete(this);
            return this;
        }

        @Override
        public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<T> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }
    }
}
