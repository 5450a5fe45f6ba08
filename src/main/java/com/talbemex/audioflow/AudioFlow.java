package com.talbemex.audioflow;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The flow of audio buffers between a producer and consumer. The number of
 * buffers must be specified. Connections to producer and consumer objects are
 * made via the interfaces returned by getConsumerInterface() and
 * getProducerInterface().
 */
public class AudioFlow {

    /**
     * Construct an audio flow.
     * @param numBuffers The number of audio buffers used to hold audio data
     * @param factory A factory method that creates AudioBuffer objects
     */
    public AudioFlow(int numBuffers, AudioBufferFactory factory) {
        // Every buffer is created here up front, so the flow never allocates later and holds
        // exactly numBuffers buffers while callers return each one they take.
        this.numBuffers = numBuffers;
        this.ready = new LinkedBlockingQueue<>();
        for (int i=0; i < this.numBuffers; i++) {
            this.ready.add(factory.newInstance());
        }
        this.waiting = new LinkedBlockingQueue<>();
    }

    /**
     * Get the interface for the producer side of the queue
     * @return The producer interface
     */
    public Producer getProducerInterface() {
        return producer;
    }

    /**
     * Get the interface for the consumer side of the queue
     * @return The consumer interface
     */
    public Consumer getConsumerInterface() {
        return consumer;
    }

    /**
     * Mark all waiting buffers as ready so that no buffers are lost.
     */
    public void flush() {
        // Filled buffers not yet consumed go back to ready unprocessed, so their audio is dropped
        // but the buffers stay in circulation.
        waiting.drainTo(ready);
    }

    /**
     * The number of buffers ready to be filled at the moment
     * @return The number of ready buffers
     */
    public int getNumReadyBuffers() {
        return ready.size();
    }

    /**
     * The number of filled buffers ready to be processed at the moment
     * @return The number of waiting buffers
     */
    public int getNumWaitingBuffers() {
        return waiting.size();
    }

    /**
     * The number of audio buffers in this queue
     * @return The number of audio buffers
     */
    public int getNumBuffers() {
        return numBuffers;
    }

    /**
     * The interface for an audio consumer.
     */
    public class Consumer {
        public AudioBufferBase dequeueBuffer() throws InterruptedException {
            // Blocks until the producer puts a filled buffer, so the consumer thread waits rather
            // than spinning.
            return waiting.take();
        }
        public void returnBuffer(AudioBufferBase buffer) {
            // The buffer must have come from this flow; adding a foreign or duplicate one grows
            // the pool beyond numBuffers.
            ready.add(buffer);
        }
    }

    /**
     * The interface for an audio producer.
     */
    public class Producer {
        public AudioBufferBase getBuffer() {
            // Never blocks: returns null when all buffers are filled or held, so the producer must
            // handle null, for example by dropping that audio.
            return ready.poll();
        }
        public void putBuffer(AudioBufferBase buffer) {
            // The queues are unbounded, so add never fails; order is kept first in, first out.
            waiting.add(buffer);
        }
    }

    private int numBuffers;
    private LinkedBlockingQueue<AudioBufferBase> ready;
    private LinkedBlockingQueue<AudioBufferBase> waiting;
    private Producer producer = new Producer();
    private Consumer consumer = new Consumer();
}
