package com.galnetra.magic.view;

/**
 * A still image of the window.
 */
public class MImageView extends MMediaView {
    public MImageView() {
        type = MediaType.IMAGE;
    }
}
