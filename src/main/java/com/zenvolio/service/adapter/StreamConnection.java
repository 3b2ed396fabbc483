/*
 * Wraps a connection that exposes input and output streams, with explicit connect, disconnect and
 * close, a blocking mode, integer flags and a name.
 */
package com.zenvolio.service.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamConnection {
    void close();

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void setBlocking(boolean enabled) throws IOException;

    boolean isOpen();

    void setFlags(int flags);

    void setName(String name);

    int getFlags();

    void connect() throws IOException;

    void disconnect() throws IOException;
}
