/*
 * Defines result records for audio and image readers, plus callbacks for results and file start
 * and end; every callback body is empty, so calls do nothing unless a subclass overrides them.
 */
package com.talbemex.dms;

public class DMSDiagnostics {
    /**
     * Fields are public and unchecked; any left unset keeps its Java default: null, zero or false.
     */
    public static class AudioReaderInfo
    {
        public int SampleRate;
        public int InputArraySize;
        public long SampleIndex;
        public DMSPayload Payload;
        public boolean Detected;
        public String Error;
        public String ReaderName;
        public double StreamPosition;
        public boolean Idle;

    }
    public void onAudioResult(AudioReaderInfo result){}
    public void onAudioFileBegin(String filename){}
    public void onAudioFileEnd(String filename){}

    public static class ImageReaderInfo
    {
        public boolean Detected;
        public long   FrameIndex;
        public String ReaderName;
        public DMSPayload Payload;
        public String Error;
        public double Rotation;
        public double Scale;
        public String JsonDiags;

    }
    public void onImageResult(ImageReaderInfo result){}
    public void onImageFileBegin(String filename){}
    public void onImageFileEnd(String filename){}
}
