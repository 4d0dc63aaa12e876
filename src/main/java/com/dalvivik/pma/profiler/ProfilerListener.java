package com.dalvivik.pma.profiler;

import java.util.EventListener;

/**
 * Told by a SampleBuffer or StatusChannel when its samples or state change.
 */
public interface ProfilerListener extends EventListener {
    void bufferChanged(BufferEvent event);
}
