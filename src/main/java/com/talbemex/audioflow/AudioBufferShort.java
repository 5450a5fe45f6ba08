/*
 * Holds 16-bit audio samples in one flat array, interleaved by frame, so a channel's sample in a
 * frame sits at numChannels * frame + channel.
 */
package com.talbemex.audioflow;

public class AudioBufferShort extends AudioBufferBase {

    public AudioBufferShort(int numChannels, int bufferSize) {
        super(numChannels, bufferSize);
        buffer = new short[numChannels * bufferSize];
    }

    @Override
    public Object getArray() {
        return buffer;
    }

    public short getSample(int channel, int frame) {
        // With 2 channels, channel 1 of frame 3 is at index 7.
        return buffer[getNumChannels() * frame + channel];
    }

    public void setSample(int channel, int frame, short sample) {
        buffer[getNumChannels() * frame + channel] = sample;
    }

    private short[] buffer;
}
