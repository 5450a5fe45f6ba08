/*
 * Wraps a dotted numeric version string and orders versions by comparing their numeric parts from
 * left to right. The constructor checks the format; on a null or malformed string it logs and
 * stores null, so that object counts as unknown. compareTo places unknown versions before known
 * ones. equals is built on compareTo, so versions that differ only in trailing zero parts are
 * equal.
 */
package com.talbemex.dms;

import android.util.Log;

public class DMSVersionCompare implements Comparable<DMSVersionCompare> {

	private String version;
	
	private static final String TAG = DMSVersionCompare.class.getName();
	
	public final String get()
	{
	    return version;
	}

	public boolean isEmpty() {
		
		return (version == null || version.isEmpty());
	}
	
	public DMSVersionCompare(String version)  
	{
	        try
	        {
	            if (version == null)
	                throw new IllegalArgumentException("Version can not be null");
	            // Accepts one or more digit groups separated by single dots, such as "1.15.0"; a
	            // leading, trailing or doubled dot fails the match.
	            if (!version.matches("[0-9]+(\\.[0-9]+)*"))
	                throw new IllegalArgumentException("Invalid version format");
	            this.version = version;
	        }
	        catch (IllegalArgumentException e)
	        {
	        	Log.e(TAG, "Invalid version string: " + version);
	        	this.version = null;
	        }
	}
	
   @Override
   public int compareTo(DMSVersionCompare that)
   {
	   boolean thisUnknown = this.isEmpty();
	   // A null argument is treated like an unknown version instead of throwing.
	   boolean thatUnknown = (that == null || that.isEmpty());
	   
	   // both are unknown: same version
	   if (thisUnknown && thatUnknown)
		   return 0;
	   
	   // unknown is older than a known version
	   if (this.version == null && !thatUnknown)
		   return -1;
	   
	   // a known version is newer than an unknown one
	   if (thatUnknown)
		   return 1;
	   
       String[] thisParts = this.get().split("\\.");
       String[] thatParts = that.get().split("\\.");
       // The shorter version is padded with zero parts. For "1.2" against "1.2.0", the loop runs
       // three times and at index 2 both sides give 0, so the result is 0.
       int length = Math.max(thisParts.length, thatParts.length);
       for(int i = 0; i < length; i++)
       {
           int thisPart = i < thisParts.length ?
               Integer.parseInt(thisParts[i]) : 0;
           int thatPart = i < thatParts.length ?
               Integer.parseInt(thatParts[i]) : 0;
           if(thisPart < thatPart)
        	   return -1;
           if(thisPart > thatPart)
        	   return 1;
       }
       
       return 0;
   }

   
   @Override
   public boolean equals(Object that)
   {
       if (this == that) return true;
       if (that == null) return false;
       if (getClass() != that.getClass()) return false;

       return this.compareTo((DMSVersionCompare)that) == 0;
   }
}
