package com.torbetia.utilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;

/**
 * A String buffer that handles bytes instead of chars.
 * <p>
 * Need this because String and StringBuffers stumble on binary uploaded data
 * <p>
 * 
 */
public class ByteArrayBuffer {
    private byte[] m_baBuffer = null;
    private int pos = 0;
    /**
     * Strings are encoded with the JVM's file.encoding unless another charset is set.
     */
    private String m_sEncoding = System.getProperty("file.encoding");
    
    /**
     * Constructor taking a string to be appended to the buffer, an initial capacity, and an explicit string encoding.
     * 
     * @param sInitial - a String to append to the buffer
     * @param nInitialSpace - an int specifying initial capacity
     * @param sEncoding - an encoding to use when converting the String to raw binary
     */
    public ByteArrayBuffer(final String sInitial, final int nInitialSpace, final String sEncoding) {
        m_baBuffer = new byte[nInitialSpace];
        pos = 0;
        // An unsupported name throws before anything is appended; otherwise the initial string is
        // encoded with the new charset.
        if (Charset.isSupported(sEncoding)) {
            m_sEncoding = sEncoding;
            append(sInitial);
        } else {
            throw new IllegalCharsetNameException("Illegal Charset name - " + sEncoding);
        }
    }
    
    /** Default constructor */
    public ByteArrayBuffer() {
        m_baBuffer = new byte[4096];
    }
    
    /**
     * Constructor taking a byte array to be appended to the buffer.
     * 
     * @param bInitial - a byte array to append to the buffer
     */
    public ByteArrayBuffer(final byte[] bInitial) {
        m_baBuffer = new byte[bInitial.length];
        // The array is copied, so later changes to bInitial do not affect this buffer.
        System.arraycopy(bInitial, 0, m_baBuffer, 0, bInitial.length);
        pos = bInitial.length;
    }
    
    /**
     * Constructor taking an initial capacity.
     * 
     * @param nSize - an int specifying initial capacity
     */
    public ByteArrayBuffer(final int nSize) {
        m_baBuffer = new byte[nSize];
    }
    
    /**
     * Constructor reading the whole input stream as the initial contents of the buffer.
     * 
     * @param istream - an input stream to append to the buffer
     * @param nBufferSize - the initial capacity and the size of each read
     */
    public ByteArrayBuffer(final InputStream istream, final int nBufferSize) throws IOException {
        this(nBufferSize);
        final BufferedInputStream bsr = new BufferedInputStream(istream, nBufferSize);
        final byte[] abuff = new byte[nBufferSize];
        int nRead = 0;
        
        // Read from the stream the amount specified by our constructor.
        nRead = bsr.read(abuff, 0, nBufferSize);
        while (nRead != -1) {
            // Append the read byte array bytes.
            append(abuff, 0, nRead);
            
            // Read the next from the stream.
            nRead = bsr.read(abuff, 0, nBufferSize);
        }
    }
    
    /**
     * Set the encoding that this bytebuffer uses. It defaults to the platforms default encoding.
     * 
     * @param sEncoding - a String containing the name of a charset to use
     */
    public void setEncoding(final String sEncoding) {
        if (Charset.isSupported(sEncoding)) {
            m_sEncoding = sEncoding;
        } else {
            throw new IllegalCharsetNameException("Illegal Charset name - " + sEncoding);
        }
    }
    
    /**
     * Appends a string. Note the WHOLE string is appended, advancing the position pointer by the length of its bytes.
     * 
     * @param sAppend - a String to append to the buffer
     */
    public void append(final String sAppend) {
        try {
            // Attempt to append at the set or default encoding.
            final byte[] baAppend = sAppend.getBytes(m_sEncoding);
            // The bytes are fixed at append time, so a later setEncoding does not re-encode them.
            // On an unsupported encoding, nothing is appended.
            append(baAppend);
        } catch (UnsupportedEncodingException uee) {
            // It would be nice to put an error trace here..
        }
    }
    
    /**
     * Appends a byte array to the buffer. int parameter indicates how much of the array to append.
     * 
     * @param baAppend -
     *            a byte array to append to the buffer
     * @param nToAppend -
     *            an int specifying how many bytes to append
     */
    public void append(final byte[] baAppend, final int nToAppend) {
        // Attempt to realloc to allow room for the expansion
        realloc(nToAppend);
        
        // Add the bytes to the new buffer.
        System.arraycopy(baAppend, 0, m_baBuffer, pos, nToAppend);
        
        // Update the pointer.
        pos += nToAppend;
    }
    
    /**
     * Appends a byte array to the buffer. int parameter indicates how much of the array to append.
     * 
     * @param baAppend -
     *        a byte array to append to the buffer
     * @param nStart -
     *        an int specifying how many bytes to skip
     * @param nToAppend -
     *        an int specifying how many bytes to append
     */
    public void append(final byte[] baAppend, final int nStart, final int nToAppend) {
        // Attempt to realloc to allow room for the expansion
        realloc(nToAppend);
        
        // Add the bytes to the new buffer.
        System.arraycopy(baAppend, nStart, m_baBuffer, pos, nToAppend);
        
        // Update the pointer.
        pos += nToAppend;
    }

    /**
     * Appends a whole byte array to the buffer.
     * 
     * @param baAppend - a byte array to append to the buffer
     */
    public void append(final byte[] baAppend) throws ArrayStoreException {
        append(baAppend, baAppend.length);
    }
    
    /**
     * Appends the whole contents of another buffer to the buffer.
     * 
     * @param babAppend - a ByteArrayBuffer to append to the buffer
     */
    public void append(final ByteArrayBuffer babAppend) throws ArrayStoreException {
        // getBytes returns a copy, so a buffer can be appended to itself.
        append(babAppend.getBytes(), babAppend.length());
    }
    
    /**
     * Appends a byte to the buffer.
     * 
     * @param b - a byte to append to the buffer
     */
    public void append(final byte b) {
        realloc(1);
        m_baBuffer[pos] = b;
        pos++;
    }
    
    /**
     * The capacity doubles until the data fits: 4096 with pos 4000 and 200 to add grows once, to
     * 8192. A zero-length array grows to 1 first.
     */
    private void realloc(final int nToAppend) throws ArrayStoreException {
        // If the array would be exceeded, then resize by doubling its size.
        while (m_baBuffer.length < (pos + nToAppend)) {
            // Allocate a byte array twice the size
            final byte[] newBuffer = new byte[Math.max(1, m_baBuffer.length * 2)];
            
            // Copy the contents of the old buffer to the new buffer.
            System.arraycopy(m_baBuffer, 0, newBuffer, 0, m_baBuffer.length);
            
            // Swap in new buffer for old buffer.
            m_baBuffer = newBuffer;
        }
    }
    
    /**
     * Returns a byte representation of the buffer.
     * 
     * @return byte[] - a new byte array the size of the buffer containing its contents
     */
    public byte[] getBytes() {
        // A copy of the first pos bytes; spare capacity is left out, and later appends do not
        // change it.
        final byte[] abReturn = new byte[pos];
        System.arraycopy(m_baBuffer, 0, abReturn, 0, pos);
        return abReturn;
    }
    
    /**
     * Returns the length of the buffer.
     * 
     * @return length int - the number of elements in the buffer
     */
    public int length() {
        return pos;
    }
    
    /**
     * Returns a string representation of the byte buffer.
     * 
     * @return String - the contents of the buffer as a string
     */
    public String toString() {
        try {
            return new String(getBytes(), m_sEncoding);
        } catch (UnsupportedEncodingException uee) {
            // It would be nice to put an error trace here..
        }
        // Returned instead of throwing when the charset cannot decode.
        return "Encoding Unsupported";
    }
    
}
