/*
 * Holds two values of independent types, read through its protected fields.
 */
package com.talbemex.dms.resolver;

final class TalbemexPair<K, V>{

    protected K first;
    protected V second;

    protected TalbemexPair(K first, V second)
    {
        this.first = first;
        this.second = second;
    }
}
