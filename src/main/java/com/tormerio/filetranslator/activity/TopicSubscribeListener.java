package com.tormerio.filetranslator.activity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Completion callback for the topic subscription. It asks the finished task whether it succeeded
 * and holds no state.
 */
final class TopicSubscribeListener implements OnCompleteListener<Void> {

    @Override
    public final void onComplete(Task<Void> subscribeTask) {
        subscribeTask.isSuccessful();
    }
}
