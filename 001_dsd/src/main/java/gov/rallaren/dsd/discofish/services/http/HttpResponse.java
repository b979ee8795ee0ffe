/*
 * Buffers a response body in memory and writes it out as an HTTP/1.0 response. Callers fill the
 * body through getOutputStream or getWriter, set a status code, and for 200 set a content type.
 * write then emits the status line, a Server header, Content-type, Content-Length and a blank line
 * before the body. For 200 the body is the buffered bytes. For every other handled code the buffer
 * is ignored and a fixed HTML page is sent, and only the 301 page uses the URI.
 */
package gov.rallaren.dsd.discofish.services.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * An HttpResponse represents an HTTP response.
 */
class HttpResponse
{
    /**
     * Read only by the 301 page, where it forms the link target.
     */
    private String uri;
    /**
     * Holds everything written through getOutputStream and getWriter; its size becomes the
     * Content-Length of a 200 response.
     */
    private ByteArrayOutputStream baos;

    private int statusCode;
    private String contentType;

    HttpResponse()
    {
        // -1 means not set; write then reaches the default branch and throws Error, so
        // setStatusCode must run before write.
        statusCode = -1;
        baos = new ByteArrayOutputStream();
    }

    public OutputStream getOutputStream()
    {
        // Returns the live buffer, so the bytes written here are sent only when the status is 200.
        return baos;
    }

    /**
     * The stored URI appears only in the 301 page.
     */
    void setURI(String uri)
    {
        if(uri == null)
        {
            throw new IllegalArgumentException();
        }

        this.uri = uri;
    }

    /**
     * Each call wraps the same buffer in a new writer. OutputStreamWriter buffers its output, so
     * text reaches baos only after the writer is flushed or closed, and that must happen before
     * write.
     */
    public PrintWriter getWriter()
    {
        return new PrintWriter(new OutputStreamWriter(baos));
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        // Only negatives are refused; a code with no case in write, such as 404, is accepted here
        // and fails later in write.
        if(statusCode < 0)
        {
            throw new IllegalArgumentException();
        }

        this.statusCode = statusCode;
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

    // Escapes markup characters so request data cannot inject HTML
    private static String escapeHtml(String s)
    {
        // Null is returned unchanged; otherwise each markup char is replaced, e.g. "/a?x=1&y=<b>"
        // becomes "/a?x=1&amp;y=&lt;b&gt;".
        if(s == null) return null;
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<s.length();i++)
        {
            char c = s.charAt(i);
            switch(c)
            {
                // All replacements happen in one pass over the input, so the ampersands produced
                // by other entities are never escaped twice.
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    void write(OutputStream out) throws IOException
    {
        // Shared header lines; every line of the response head ends in CRLF.
        String serverLine = "Server: ResDefServer (Unix)\r\n";
        String genericContentTypeLine = "Content-type: text/html\r\n";
        // Every case writes the same order: status line, Server, Content-type, Content-Length,
        // blank line, then the body bytes.
        switch(getStatusCode())
        {
            case 103:
                // template is declared in this case and reassigned in 104, 108 and 102 because all
                // cases share the switch block's scope. Removing or moving this case breaks those
                // assignments.
                String template = "<HTML>" +
                                    "<HEAD>" +
                                        "<TITLE>" +
                                            "103 Authentication Failed" +
                                        "</TITLE>" +
                                    "</HEAD>" +
                                    "<BODY>" +
                                        "<H1>" +
                                            "Authentication Failed" +
                                        "</H1>" +
                                        "Couldn't authenticate user identity." +
                                        "<P>" +
                                    "</BODY>" +
                                "</HTML>";
                out.write("HTTP/1.0 103 Authentication Failed\r\n".getBytes());
                out.write(serverLine.getBytes());
                out.write(genericContentTypeLine.getBytes());
                // Content-Length counts the template's chars, which matches the bytes written as
                // long as the default charset encodes each of these ASCII chars as one byte.
                out.write(("Content-Length: " + template.length() + "\r\n").getBytes());
                out.write("\r\n".getBytes());
                out.write(template.getBytes());
                break;
            case 104:
                template = "<HTML>" +
                                "<HEAD>" +
                                    "<TITLE>104 Permission Denied</TITLE>" +
                                "</HEAD>" +
                                "<BODY>" +
                                    "<H1>Permission Denied</H1>" +
                                    "The requester does not have permission to read the resource." +
                                    "<P>" +
                                "</BODY>" +
                            "</HTML>";
                // Same layout as 103 with its own page text; the buffered body is not sent.
                out.write("HTTP/1.0 104 Permission Denied\r\n".getBytes());
                out.write(serverLine.getBytes());
                out.write(genericContentTypeLine.getBytes());
                out.write(("Content-Length: " + template.length() + "\r\n").getBytes());
                out.write("\r\n".getBytes());
                out.write(template.getBytes());
                break;
            case 108:
                template = "<HTML>" +
                                "<HEAD>" +
                                    "<TITLE>108 Invalid Protocol</TITLE>" +
                                "</HEAD>" +
                                "<BODY>" +
                                    "<H1>Invalid Protocol</H1>" +
                                    "The protocol is not valid." +
                                    "<P>" +
                                "</BODY>" +
                            "</HTML>";
                // Same layout again, differing only in status line and page text.
                out.write("HTTP/1.0 108 Invalid Protocol\r\n".getBytes());
                out.write(serverLine.getBytes());
                out.write(genericContentTypeLine.getBytes());
                out.write(("Content-Length: " + template.length() + "\r\n").getBytes());
                out.write("\r\n".getBytes());
                out.write(template.getBytes());
                break;
            case 102:
                template = "<HTML>" +
                                "<HEAD>" +
                                    "<TITLE>102 File Not Found</TITLE>" +
                                "</HEAD>" +
                                "<BODY>" +
                                    "<H1>File Not Found</H1>" +
                                    "The resource could not be found." +
                                    "<P>" +
                                "</BODY>" +
                            "</HTML>";
                // Same layout again; the buffer contents are ignored here too.
                out.write("HTTP/1.0 102 File Not Found\r\n".getBytes());
                out.write(serverLine.getBytes());
                out.write(genericContentTypeLine.getBytes());
                out.write(("Content-Length: " + template.length() + "\r\n").getBytes());
                out.write("\r\n".getBytes());
                out.write(template.getBytes());
                break;
            case 200:
                // Only this branch sends the caller's content type and buffered bytes;
                // Content-Length is baos.size(), which is the length of the array written below.
                out.write("HTTP/1.0 200 OK\r\n".getBytes());
                out.write(serverLine.getBytes());
                out.write(("Content-type: " + contentType + "\r\n").getBytes());
                out.write(("Content-Length: " + baos.size() + "\r\n").getBytes());
                out.write("\r\n".getBytes());
                out.write(baos.toByteArray());
                break;
            case 301:
                // msg is declared here and reused by 400, 403, 405 and 500 for the same scope
                // reason as template. The link is the escaped URI plus a slash, e.g. a uri of
                // "/docs" links to "/docs/".
                String msg = "<HTML>" +
                                "<HEAD>" +
                                    "<TITLE>301 Moved Permanently</TITLE>" +
                                "</HEAD>" +
                                "<BODY>" +
                                    "<H1>Moved Permanently</H1>" +
                                    "The document has moved <A HREF=\"" +
                                    escapeHtml(uri) + "/\">here</A>" +
                                    "<P>" +
                                "</BODY>" +
                            "</HTML>";
                    out.write("HTTP/1.0 301 Moved Permanently\r\n".getBytes());
                    out.write(serverLine.getBytes());
                    out.write(genericContentTypeLine.getBytes());
                    out.write(("Content-Length: " + msg.length() + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(msg.getBytes());
                    break;
                case 400:
                    msg = "<HTML>" +
                            "<HEAD>" +
                                "<TITLE>400 Bad Request</TITLE>" +
                            "</HEAD>" +
                            "<BODY>" +
                                "<H1>Bad Request</H1>" +
                                "The server could not understand the request." +
                            "<P>" +
                            "</BODY>" +
                        "</HTML>";
                    // 400, 403, 405 and 500 follow the 301 layout with fixed text and no URI.
                    out.write("HTTP/1.0 400 Bad Request\r\n".getBytes());
                    out.write(serverLine.getBytes());
                    out.write(genericContentTypeLine.getBytes());
                    out.write(("Content-Length: " + msg.length() + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(msg.getBytes());
                    break;
                case 403:
                    msg = "<HTML>" +
                                "<HEAD>" +
                                "<TITLE>403 Forbidden</TITLE>" +
                                "</HEAD>" +
                                "<BODY>" +
                                "<H1>Forbidden</H1>" +
                                "The request was forbidden.<P>" +
                            "</BODY>" +
                            "</HTML>";
                    out.write("HTTP/1.0 403 Forbidden\r\n".getBytes());
                    out.write(serverLine.getBytes());
                    out.write(genericContentTypeLine.getBytes());
                    out.write(("Content-Length: " + msg.length() + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(msg.getBytes());
                    break;
                case 405:
                    msg = "<HTML>" +
                            "<HEAD>" +
                                "<TITLE>405 Method Not Allowed</TITLE>" +
                            "</HEAD>" +
                            "<BODY>" +
                                "<H1>Method Not Allowed</H1>" +
                                "The requested method is not supported by this URL.<P>" +
                            "</BODY>" +
                        "</HTML>" ;
                    out.write("HTTP/1.0 405 Method Not Allowed\r\n".getBytes());
                    out.write(serverLine.getBytes());
                    out.write(genericContentTypeLine.getBytes());
                    out.write(("Content-Length: " + msg.length() + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(msg.getBytes());
                    break;
                case 500:
                    msg = "<HTML>" +
                            "<HEAD>" +
                                "<TITLE>500 Internal error</TITLE>" +
                            "</HEAD>" +
                            "<BODY>" +
                                "<H1>Internal Error</H1>" +
                                "500 Internal error.<P>" +
                            "</BODY>" +
                        "</HTML>";
                    out.write("HTTP/1.0 500 Internal error \r\n".getBytes());
                    out.write(serverLine.getBytes());
                    out.write(genericContentTypeLine.getBytes());
                    out.write(("Content-Length: " + msg.length() + "\r\n").getBytes());
                    out.write("\r\n".getBytes());
                    out.write(msg.getBytes());
                    break;
                default:
                    // Reached when the status is still -1 or has no case here. Nothing has been
                    // written to out at that point, and Error is unchecked, so it escapes the
                    // IOException declared by write.
                    throw new Error();
            }
        }
    }
