package com.dalmeria.i.p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {

    private static final int BUFFER_SIZE = 32 * 1024;

    /**
     * Copies until the end of the stream, or until the listener returns false; returns whether it
     * reached the end.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        long total = is.available();
        long current = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public interface CopyListener {
        /**
         * @return false to stop copying
         */
        boolean onBytesCopied(long current, long total);
    }
}
