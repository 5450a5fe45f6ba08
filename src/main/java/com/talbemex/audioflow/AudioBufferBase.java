package com.talbemex.audioflow;

/**
 * A base class for audio buffer implementations
 */
public abstract class AudioBufferBase {

    /**
     * Create an audio buffer with the given number of channels and frames
     * @param numChannels The number of channels in the buffer
     * @param bufferSize The number of frames in the buffer
     */
    public AudioBufferBase(int numChannels, int bufferSize) {
        // No check is made on either count; zero gives an empty buffer.
        this.numChannels = numChannels;
        this.bufferSize = bufferSize;
    }

    /**
     * @return Number of channels
     */
    public int getNumChannels() {
        return numChannels;
    }

    /**
     * @return Number of frames
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * @return The array buffer containing the audio frames
     */
    public abstract Object getArray();

    /**
     * Both sizes are fixed at construction; subclasses size their arrays from them.
     */
    private int numChannels;
    private int bufferSize;
}
