package com.talbemex.audioflow;

/**
 * An interface to a factory method that can create audio buffers
 */
public interface AudioBufferFactory {

    /**
     * Create a new instance of an AudioBuffer
     * @return The new instance
     */
    AudioBufferBase newInstance();

}
