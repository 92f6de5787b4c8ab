package com.tormerio.filetranslator.activity;

import e5.d_2;
import e5.i_2;

/**
 * Completion callback for the topic subscription. It calls m() on the finished task and holds no
 * state.
 */
final class TopicSubscribeListener implements d_2<Void> {

    @Override
    public final void c(i_2<Void> subscribeTask) {
        subscribeTask.m();
    }
}
