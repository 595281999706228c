package com.norlerio.measure.sdk.core.processor;

public class ProcessorFactory {
    private final ViewProcessor rootProcessor = new ViewProcessor();

    /**
     * The processor that starts a walk at the screen (the null view).
     */
    public ViewProcessor getRootProcessor() {
        return rootProcessor;
    }
}
