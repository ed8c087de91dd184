package com.torbetia.utilities;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;

/**
 * This is a subclass of AutnHttpURLConnection that provides access to post form
 * data that contains binary data.
 * 
 */
public class AutnHttpURLConnectionBinary extends AutnHttpURLConnection {
    /**
     * A carriage return.
     */
    protected static final String CR = "\r";
    
    /**
     * A line feed.
     */
    protected static final String LF = "\n";
    
    /** Store our output here. */
    private ByteArrayBuffer babBody = null;
    
    /** Abstract file positions in our stream */
    private final List multipartFilePositions;
    
    /** Abstract file names in our stream */
    private final List multipartFileNames;
    
    /** How much of the beginning is our header, so length? */
    private int headerLen;
    
    /**
     * Constructor for an HTTP connection to the URL defined by the given
     * string.
     * 
     * @param sURL
     *            String: the string containing the URL of the connection.
     * @param multiPartFilePositions
     *            the positions of the files in the stream.
     * @param multipartFileNames
     *            the names of the files in the stream.
     */
    public AutnHttpURLConnectionBinary(final String sURL, final List multiPartFilePositions,
            final List multipartFileNames) throws MalformedURLException {
        // The two lists are parallel: position i is an Integer byte offset into the body where the
        // file named at i is inserted. Offsets must ascend, or later files are never reached.
        super(sURL);
        this.multipartFileNames = multipartFileNames;
        this.multipartFilePositions = multiPartFilePositions;
        headerLen = 0;
    }
    
    /**
     * Sets the body for the HTTP request--only usable with a POST method.
     * 
     * @param body
     *            ByteArrayBuffer: The body to set for the HTTP request.
     */
    public void setBody(final ByteArrayBuffer body) {
        // The buffer is kept by reference and read only when connect builds the request. This does
        // not set Content-Length.
        babBody = body;
    }
    
    /**
     * Set the content length for the HTTP header. This cannot be determined
     * internally as the ContentLength includes any body length + header
     * length. In this class header length variable is internal, and the
     * body length is based on a reference passed to the class rather than
     * the array content, which may change between contructing this object and
     * writing to the output.
     * 
     * @param nLen -
     *            int: length of the output required.
     */
    public void setContentLength(int nLen) {
        // The inserted files are streamed from disk and are not in the body buffer, so the caller
        // must compute the length; the value is written as given.
        setHeader("Content-Length", String.valueOf(nLen));
    }
    
    /**
     * Creates a socket connection to the server and writes the request,
     * inserting the multipart files at their positions.
     */
    @Override
    public void connect() throws IOException {
        // Only connect if we are not connected.
        if (!bConnected) {
            // Attempt to open the URl.
            try {
                // Get the values we need to connect.
                final String sHost = url.getHost();
                // Unlike the base class, this connects straight to the target and ignores any
                // proxy. It also sends the whole request itself, so sendRequest is not needed.
                int nPort = url.getPort();
                
                // If the port number is invalid, then assume the default
                // port 80.
                nPort = (nPort == -1) ? 80 : nPort;
                
                socket = new Socket(sHost, nPort);
            } catch (final UnknownHostException uhe) {
                throw uhe;
            } catch (final SecurityException se) {
                throw se;
            }
            
            // If we have a socket, then the connection was successful.
            if (socket != null) {
                bConnected = true;
                
                // Set the timeout value if it was specified.
                if (bTimeoutSet) {
                    try {
                        socket.setSoTimeout(nTimeout);
                    } catch (final SocketException soce) {
                    }
                }
                
                // Update our socket's InputStream/OutputStream
                try {
                    is = socket.getInputStream();
                    os = socket.getOutputStream();
                    if (os != null) {
                        try {
                            // Contruct the request
                            final ByteArrayBuffer babData = toByteArray();
                            final byte baData[] = babData.getBytes();
                            final int nLen = babData.length();
                            int nFileNum =

                                    0;
                            int nPos = 0;
                            int nStopAt = 0;
                            final int nFiles = (multipartFilePositions == null) ? 0 : multipartFilePositions.size();
                            if (multipartFilePositions != null && nFiles > 0) {
                                // Offsets are relative to the body. For example, with headerLen
                                // 120 and a first offset of 50, the first file goes in after
                                // request byte 170.
                                nStopAt = headerLen + ((Integer) multipartFilePositions.get(0)).intValue();
                            }
                            
                            if (baData != null) {
                                // Write out the data in chunks
                                final int nBufferSize = 2048;
                                // The request is written in 2048-byte chunks. When a file offset
                                // falls inside the current chunk, the bytes up to it are written,
                                // the file is streamed, and writing resumes at that offset.
                                while (nPos < nLen) {
                                    // Set amount to read at 2K
                                    int nToWrite = nBufferSize;
                                    
                                    // If we are at the end, then adjust number to read.
                                    if ((nPos + nBufferSize) >= nLen) {
                                        nToWrite = nLen - nPos;
                                    }
                                    
                                    // If our current position is one of the multipart
                                    // file positions, then we actually insert the file
                                    // rather than just the data, then continue.
                                    if (nStopAt >= nPos && nStopAt < nPos + nToWrite && nFiles > nFileNum) {
                                        // Stick the data right before the dump
                                        os.write(baData, nPos, nStopAt - nPos);
                                        
                                        // Dump the file to the OutputStream
                                        final String sFile = (String) multipartFileNames.get(nFileNum);
                                        final File file = new File(sFile);
                                        // A file that does not exist is skipped without error, but
                                        // its offset is still used up and the next one loaded.
                                        if (file.exists()) {
                                            BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                                            try {
                                                final byte[] baChunk = new byte[nBufferSize];
                                                int nRead = bis.read(baChunk, 0, nBufferSize);
                                                while (nRead != -1) {
                                                    os.write(baChunk, 0, nRead);
                                                    nRead = bis.read(baChunk, 0, nBufferSize);
                                                }
                                            } finally {
                                                bis.close();
                                            }
                                        }
                                        // Updates
                                        nFileNum++;
                                        // Resuming at the insertion point re-chunks the rest of
                                        // the data from there.
                                        nPos = nStopAt;
                                        if (nFiles > nFileNum) {
                                            nStopAt = headerLen + ((Integer) multipartFilePositions.get(nFileNum)).intValue();
                                        } else {
                                            // Force us to stop looking.
                                            nStopAt = 0;
                                        }
                                    } else {
                                        // We want to start with an object that is 2K
                                        os.write(baData, nPos, nToWrite);
                                        // On the last, shorter chunk, nPos passes nLen, which ends
                                        // the loop.
                                        nPos += nBufferSize;
                                    }
                                }
                                // IO errors while writing the request or reading files close
                                // the connection and reach the caller.
                                os.flush();
                            }
                        } catch (final IOException ioe) {
                            throw ioe;
                        }
                    }
                } catch (final IOException ioe) {
                    disconnect();
                    throw ioe;
                }
            }
        }
    }
    
    /**
     * Returns the request assembled into a byte array buffer.
     * 
     * @return ByteArrayBuffer: the request line, headers and body.
     */
    public ByteArrayBuffer toByteArray() {
        ByteArrayBuffer babHttpRequest = new ByteArrayBuffer(4096);
        
        // Get the "file" from the HTTP request
        // Default to /
        String sFile = url.getFile();
        // Only an empty path is replaced. Unlike the base class, no leading "/" is enforced and no
        // Host header is added.
        if (sFile.length() == 0) {
            sFile = "/";
        }
        // Assemble the request...............................
        // Append the method in uppercase
        babHttpRequest.append(sMethod.toUpperCase(Locale.getDefault()));
        // Append the space between the method and the file
        babHttpRequest.append(" ");
        // Append the file
        babHttpRequest.append(sFile);
        // Append the space between the file and the version
        babHttpRequest.append(" ");
        // Append the version in uppercase
        babHttpRequest.append(sVersion.toUpperCase(Locale.getDefault()));
        // Append CRLF \r\n
        babHttpRequest.append(CR);
        babHttpRequest.append(LF);
        // Append each available header
        if ((headerNames != null) && (headerValues != null)) {
            for (int nLoop = 0; nLoop < headerNames.size(); nLoop++) {
                if (headerNames.get(nLoop) != null && headerValues.get(nLoop) != null) {
                    // Append the name
                    babHttpRequest.append((String) headerNames.get(nLoop));
                    // Append ": " (colon + space)
                    babHttpRequest.append(": ");
                    // Append the value
                    babHttpRequest.append((String) headerValues.get(nLoop));
                    // Append CRLF \r\n
                    babHttpRequest.append(CR);
                    babHttpRequest.append(LF);
                }
            }
            // Append the last CRLF \r\n
            babHttpRequest.append(CR);
            // The blank line ending the headers is written here; headerLen, set next, counts
            // everything up to and including it.
            babHttpRequest.append(LF);
        }
        
        // Store the header length, allows us to calculate the body offset
        headerLen = babHttpRequest.length();
        
        // Append the body if we are doing a POST (not needed for GET).
        if (sMethod.equalsIgnoreCase(HTTP_METHOD_POST)) {
            // For every POST a single CR follows the body, even when there is none, so one byte
            // more than the body is sent.
            if (babBody != null) {
                babHttpRequest.append(babBody);
            }
            
            // Append a final carriage return.
            babHttpRequest.append(CR);
        }
        
        // Return the assembled request.
        return babHttpRequest;
    }
}
