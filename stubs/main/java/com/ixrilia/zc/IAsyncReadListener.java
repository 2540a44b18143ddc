package com.ixrilia.zc;

/**
 * Stand-in for the pad maker's SDK (it can't be had here): the listener type of asynchronous
 * reads, which the Bluetooth connector does not support.
 */
public interface IAsyncReadListener {
}
