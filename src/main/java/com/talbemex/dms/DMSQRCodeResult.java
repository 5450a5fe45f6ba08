package com.talbemex.dms;

import com.talbemex.dms.barcodereader.QRCodeResolver;

import java.io.UnsupportedEncodingException;

public class DMSQRCodeResult extends QRCodeResolver {

	protected String mCode;
	
    //region Constructor
    public DMSQRCodeResult(String code)
    {
        super(code);
        
        mCode = code;
    }
    //endregion
	
    //region Public methos
    /// <summary>
    /// Checks whether the QR-Code contains multi-byte characters.
    /// </summary>
    public boolean containsMultiByte()
    {
        boolean multiByte = false;
        try
        {
        	// Any char needing two or more UTF-8 bytes ends the scan, so the result is true as
        	// soon as one is found; an empty code gives false.
        	char[] chars = mCode.toCharArray();
            for (char c : chars)
            {
                multiByte = isMultiByte(c);
                if (multiByte)
                {
                    break;
                }
            }
        }
        catch (UnsupportedEncodingException e)
        {
            // Empty.
        }

        return multiByte;
    }
    
    
    public String getCode() {
    	
    	return mCode;
    }
    //endregion
    
    //region Helper methods
    private boolean isMultiByte(char c) throws UnsupportedEncodingException
    {
        // One UTF-16 unit at a time; a surrogate half has no UTF-8 form of its own, but it is part
        // of a character outside the BMP, which takes four UTF-8 bytes.
        return Character.isSurrogate(c) || Character.toString(c).getBytes("UTF-8").length > 1;
    }
    //endregion
}
