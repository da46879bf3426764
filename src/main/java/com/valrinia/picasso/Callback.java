package com.valrinia.picasso;

public interface Callback {
    /**
     * Called if the image is successfully loaded.
     */
    void onSuccess();
    /**
     * Called if there is an error while trying to load the requested image.
     */
    void onError();
    /**
     * No-op implementation for callers that need a Callback but ignore the load outcome.
     */
    class EmptyCallback implements Callback {
        public EmptyCallback() {
        }

        @Override public void onSuccess() {
        }

        @Override public void onError() {
        }
    }
}
