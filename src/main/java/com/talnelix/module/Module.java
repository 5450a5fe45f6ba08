/*
 * Base type for startable modules: subclasses implement create, and LaunchMethod gives each launch
 * source a fixed integer code.
 */
package com.talnelix.module;

public abstract class Module 
{
    public enum LaunchMethod
    {
        Unknown (0), 
        Scan (1), 
        ExternalLink (2), 
        InternalLink (3), 
        Favorites (4), 
        Recents (5), 
        Menu (6);
                

        private int value;
        private LaunchMethod(int value)
        {
            this.value = value;
        }

        /**
         * The integer code is what native code receives, e.g. Favorites gives 4.
         */
        public int toInt()
        {
            return value;
        }
    };
    
    public abstract void create();
}
