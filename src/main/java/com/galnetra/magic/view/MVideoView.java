package com.galnetra.magic.view;

/**
 * A video clip of the window.
 */
public class MVideoView extends MMediaView {
    public MVideoView() {
        type = MediaType.VIDEO;
    }
}
