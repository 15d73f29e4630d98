/*
 * A pluggable wire format that names its protocol and decodes or encodes one object at a time over
 * streams.
 */
package com.ixvolin.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流的编解码：decode 从输入流读出一个完整的对象，encode 把对象写到输出流
 */
public interface StreamCoder {

    String getProtocol();

    Object decode(InputStream input) throws IOException;

    void encode(Object obj, OutputStream output) throws IOException;
}
