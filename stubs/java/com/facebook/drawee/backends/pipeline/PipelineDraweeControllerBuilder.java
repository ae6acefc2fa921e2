// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds a controller that loads the image at a URI on Fresco's pool.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeControllerBuilder {
    private String uri;

    public PipelineDraweeControllerBuilder setUri(String uri) { this.uri = uri; return this; }

    // Animated images are shown by their first frame, so auto-play has nothing to start.
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) { return this; }

    public AbstractDraweeController build() { return new AbstractDraweeController(uri, Fresco.pool()); }
}
