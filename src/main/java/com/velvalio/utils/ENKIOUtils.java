package com.velvalio.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

/**
 * General IO stream manipulation utilities.
 * <p>
 * This class provides static utility methods for input/output operations.
 * <ul>
 * <li>{@link #copy} - these methods use a buffer to copy data between a {@link InputStream} and a
 * {@link OutputStream}.</li>
 * <li>{@link #toString} - these methods read bytes from a {@link InputStream} and
 * construct a {@link String} with the contents of the stream.</li>
 * </ul>
 */
public class ENKIOUtils {

    /** The default buffer size to use for the copy methods. */
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;

    /**
     * Copy chars from an <code>InputStream</code> to a <code>Writer</code> using the default character encoding of the
     * platform.
     * <p>
     * This method uses {@link InputStreamReader}.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>Writer</code> to write to
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static void copy(final InputStream input, final Writer output) throws IOException {
        // Without a charset, InputStreamReader decodes with the platform default.
        final InputStreamReader in = new InputStreamReader(input);
        copy(in, output);
    }

    // copy from Reader
    // -----------------------------------------------------------------------
    /**
     * Copy chars from a <code>Reader</code> to a <code>Writer</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedReader</code>.
     * <p>
     * Large streams (over 2GB) will return a chars copied value of <code>-1</code> after the copy has completed since
     * the correct number of chars cannot be returned as an int. For large streams use the {@link #copyLarge(Reader, Writer)} method.
     *
     * @param input
     *            the <code>Reader</code> to read from
     * @param output
     *            the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static int copy(final Reader input, final Writer output) throws IOException {
        // The copy completes in full even when the count exceeds Integer.MAX_VALUE
        // (2,147,483,647); only the return value becomes -1.
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    // -----------------------------------------------------------------------
    /**
     * Copy bytes from an <code>InputStream</code> to an <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedInputStream</code>.
     * <p>
     * Large streams (over 2GB) will return a bytes copied value of <code>-1</code> after the copy has completed since
     * the correct number of bytes cannot be returned as an int. For large streams use the {@link #copyLarge(InputStream, OutputStream)} method.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static int copy(final InputStream input, final OutputStream output) throws IOException {
        // Same overflow rule as the Reader overload; use copyLarge when the exact count matters.
        final long count = copyLarge(input, output);
        if (count > Integer.MAX_VALUE) {
            return -1;
        }
        return (int) count;
    }

    // copy from InputStream
    // -----------------------------------------------------------------------
    /**
     * Copy bytes from an <code>InputStream</code> to chars on a <code>Writer</code> using the specified character encoding.
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedInputStream</code>.
     * <p>
     * This method uses {@link InputStreamReader}.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>Writer</code> to write to
     * @param encoding
     *            the encoding to use, null means platform default
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static void copy(final InputStream input, final Writer output, final String encoding) throws IOException {
        // A null encoding falls back to the platform default charset.
        if (encoding == null) {
            copy(input, output);
        } else {
            // An unknown charset name throws UnsupportedEncodingException, an IOException, before
            // anything is read.
            final InputStreamReader in = new InputStreamReader(input, encoding);
            copy(in, output);
        }
    }

    /**
     * Copy bytes from a large (over 2GB) <code>InputStream</code> to an
     * <code>OutputStream</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a
     * <code>BufferedInputStream</code>.
     * <p>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param output
     *            the <code>OutputStream</code> to write to
     * @return the number of bytes copied
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static long copyLarge(final InputStream input, final OutputStream output)
            throws IOException {
        // A 4096-byte buffer is allocated per call, so concurrent calls share no state.
        final byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // read returns -1 only at end of stream. Neither stream is closed here; the caller owns
        // both.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            // The count is a long, so totals past 2 GB do not wrap.
            count += n;
        }
        return count;
    }

    /**
     * Copy chars from a large (over 2GB) <code>Reader</code> to a <code>Writer</code>.
     * <p>
     * This method buffers the input internally, so there is no need to use a <code>BufferedReader</code>.
     * <p>
     * The buffer size is given by {@link #DEFAULT_BUFFER_SIZE}.
     *
     * @param input
     *            the <code>Reader</code> to read from
     * @param output
     *            the <code>Writer</code> to write to
     * @return the number of characters copied
     * @throws NullPointerException
     *             if the input or output is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static long copyLarge(final Reader input, final Writer output) throws IOException {
        // A 4096-char buffer, allocated per call.
        final char[] buffer = new char[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Get the contents of an <code>InputStream</code> as a String using the specified character encoding.
     *
     * @param input
     *            the <code>InputStream</code> to read from
     * @param encoding
     *            the encoding to use, null means platform default
     * @return the requested String
     * @throws NullPointerException
     *             if the input is null
     * @throws IOException
     *             if an I/O error occurs
     */
    public static String toString(final InputStream input, final String encoding) throws IOException {
        // The whole stream is held in memory. A StringWriter needs no closing.
        final StringWriter sw = new StringWriter();
        copy(input, sw, encoding);
        return sw.toString();
    }
}
