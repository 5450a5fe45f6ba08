/*
 * Loads an app asset, through the asset manager of Globals.getActivity(), into a direct ByteBuffer
 * by copying it in chunks through a scratch array that each thread reuses across calls.
 */
package com.cydevan.fusion;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class FileReader
{
    // one read buffer per thread
    private static ThreadLocal<byte[]> smReadBuffer = new ThreadLocal<byte[]>()
    {
        @Override protected byte[] initialValue()
        {
            return new byte[64*1024];
        }
    };

    public static ByteBuffer readFile( String filename ) throws IOException {
        InputStream is = Globals.getActivity().getAssets().open(filename);
        ByteBuffer rBuffer;
        try{
            // How much data?
            int size = is.available();
            // Capacity comes from available() before any read; each chunk read is then appended
            // with put at the advancing position.
            rBuffer = ByteBuffer.allocateDirect(size);
            rBuffer.rewind();
            byte[] tempBuffer = smReadBuffer.get();
            for( int bytesRead = is.read( tempBuffer ) ;
                    bytesRead != -1 ;
                    bytesRead = is.read( tempBuffer) ) {
                rBuffer.put(tempBuffer, 0, bytesRead);
            }
        }finally{
            is.close();
        }
        return rBuffer;
    }
}
