package com.ixrilia.zc;

import java.io.IOException;

/**
 * Stand-in for the pad maker's SDK (it can't be had here): the stream connector interface that
 * AndroidStreamConnector implements.
 */
public interface IStreamConnector {

	public String getUri();

	public void connect() throws SecurityException, IOException;

	public void disconnect() throws IOException;

	public boolean isConnected();

	public String getName();

	public boolean supportsAsyncReading();

	public void setAsyncReadListener(IAsyncReadListener listener);

	public byte[] read(byte[] buffer) throws IOException;

	public byte[] streamRead(byte[] buffer) throws IOException;

	public void write(byte[] buffer) throws IOException;
}
