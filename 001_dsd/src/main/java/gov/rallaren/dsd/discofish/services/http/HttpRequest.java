/*
 * Parses one HTTP request from a stream into a method, URI, Content-Type, Content-Length and an
 * in-memory body. parse reads the request line and scans headers up to a blank line. It then reads
 * exactly Content-Length bytes and exposes them as a fresh ByteArrayInputStream. Setters are
 * package-private and reject null or negative values. parse never sets the document root, so it
 * must be set separately.
 */
package gov.rallaren.dsd.discofish.services.http;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An HttpRequest represents an HTTP request.
 */
public class HttpRequest
{
    /**
     * Static, created by the first constructor call and then shared by every instance.
     */
    private static Log log = null;

    private String uri;
    private String documentRoot;
    private String method;
    private String contentType;
    /**
     * Stays 0 when no Content-Length header is present.
     */
    private int contentLength;
    private InputStream in;

    public HttpRequest()
    {
        if(log == null) log = LogFactory.getLog(getClass());
    }

    public String getURI()
    {
        return uri;
    }

    void setURI(String uri)
    {
        if(uri == null)
        {
            throw new IllegalArgumentException();
        }

        this.uri = uri;
    }

    void setDocumentRoot(String documentRoot)
    {
        if(documentRoot == null)
        {
            throw new IllegalArgumentException();
        }

        this.documentRoot = documentRoot;
    }

    public String getDocumentRoot()
    {
        return documentRoot;
    }

    public InputStream getInputStream()
    {
        return in;
    }

    void setInputStream(InputStream in)
    {
        if(in == null)
        {
            throw new IllegalArgumentException();
        }

        this.in = in;
    }

    public String getMethod()
    {
        return method;
    }

    void setMethod(String method)
    {
        if(method == null)
        {
            throw new IllegalArgumentException();
        }

        this.method = method;
    }

    public String getContentType()
    {
        return contentType;
    }

    void setContentType(String contentType)
    {
        if(contentType == null)
        {
            throw new IllegalArgumentException();
        }

        this.contentType = contentType;
    }

    public int getContentLength()
    {
        return contentLength;
    }

    void setContentLength(int contentLength)
    {
        if(contentLength < 0)
        {
            throw new IllegalArgumentException();
        }

        this.contentLength = contentLength;
    }

    /**
     * Reads the request line, the headers up to a blank line, then Content-Length
     * bytes of body.
     */
    void parse(InputStream in) throws IOException, ParseException
    {
        // Bytes are decoded with the platform default charset; the body is counted in the bytes
        // of its decoded chars re-encoded with that charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        // An empty stream yields null here and is rejected before any field is set.
        String line = br.readLine();
        if(line == null)
        {
            throw new ParseException("Invalid HTTP request.",-1);
        }
        // Splits on whitespace, so "GET /a HTTP/1.0" gives method GET and URI /a; a third token
        // such as the version is never read.
        StringTokenizer tokenizer = new StringTokenizer(line);

        // GET|POST URI HTTP/1.0
        ensureMoreTokens(tokenizer);
        setMethod(tokenizer.nextToken());

        ensureMoreTokens(tokenizer);
        line = tokenizer.nextToken();
        setURI(line);

        int contentLength = 0;
        // Stops at the first empty line; if the stream ends first, line is null and the request is
        // rejected below.
        while((line = br.readLine()) != null && !line.equals(""))
        {
            tokenizer = new StringTokenizer(line);
            // A header matches only with the colon attached to its name: "Content-Length: 12"
            // gives "Content-Length:" then "12", while "Content-Length:12" is one token and is
            // skipped.
            String token = tokenizer.nextToken();
            if(token.equalsIgnoreCase("Content-Type:"))
            {
                ensureMoreTokens(tokenizer);
                // Only the first token is kept, so "text/html; charset=UTF-8" is stored as
                // "text/html;".
                setContentType(tokenizer.nextToken());
            }
            if(token.equalsIgnoreCase("Content-Length:"))
            {
                ensureMoreTokens(tokenizer);
                token = tokenizer.nextToken();
                // Only digits pass, so a sign never reaches setContentLength; a repeated
                // Content-Length header overrides the earlier one.
                for(int i=0;i<token.length();i++)
                {
                    if(!Character.isDigit(token.charAt(i)))
                    {
                        throw new ParseException("Invalid Content-Length",-1);
                    }
                }
                try
                {
                    // All-digit values too large for int, such as 99999999999, pass the check but
                    // fail here and become a ParseException.
                    contentLength = Integer.parseInt(token);
                }
                catch(NumberFormatException nfe)
                {
                    throw new ParseException("Invalid Content-Length",-1);
                }
            }
        }

        if(line == null) throw new ParseException("Invalid HTTP request", -1);

        setContentLength(contentLength);

        StringBuffer content = new StringBuffer();
        // Sized to the body but capped at 8192; for length 0 it is empty and the loop below never
        // runs.
        char[] buffer = new char[Math.min(contentLength, 8192)];
        int numread = 0;
        int temp;
        // Each read asks for at most as many chars as bytes remain, e.g. 10000 needs 8192 and
        // then 1808.
        while(numread < contentLength &&
            (temp = br.read(buffer, 0,
                Math.min(buffer.length, contentLength - numread))) != -1)
        {
            content.append(buffer, 0, temp);
            // Counting re-encoded bytes rather than chars keeps numread comparable with the
            // byte-based length when a char encodes to several bytes.
            numread += new String(buffer, 0, temp).getBytes().length;
        }

        // A stream that ends early and a count that overshoots the length both end here as
        // IOException, not ParseException.
        if(numread != contentLength)
        {
            if(log.isDebugEnabled())
            {
                log.debug("Expected content length = " + contentLength +
                    " - actual read = " + numread);
            }

            throw new IOException(
                "Unable to read all " + contentLength + " bytes");
        }

        // The body is stored only after a complete read, so getInputStream stays null after any
        // failure.
        setInputStream(new ByteArrayInputStream(content.toString().getBytes()));
    }

    private void ensureMoreTokens(StringTokenizer tokenizer)
        throws ParseException
    {
        // Called before each nextToken that needs a value, turning a truncated line into a
        // ParseException instead of NoSuchElementException.
        if(!tokenizer.hasMoreTokens()) throw new ParseException("Invalid HTTP request.",-1);
    }
}
