// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE, written from PracticeLeagueAPI's
// calls: POSTs the envelope to the service URL and reads the reply into it.
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * Blocks for the round trip; the timeout applies to connecting and to reading. Throws
     * SoapFault on a Fault reply and IOException on any other HTTP error.
     */
    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            OutputStream out = connection.getOutputStream();
            envelope.write(out);
            out.close();

            int status = connection.getResponseCode();
            if (status / 100 == 2) {
                InputStream in = connection.getInputStream();
                try {
                    envelope.parse(in);
                } finally {
                    in.close();
                }
                return;
            }
            InputStream error = connection.getErrorStream();
            if (error != null) {
                try {
                    envelope.parse(error);
                } catch (SoapFault fault) {
                    throw fault;
                } catch (IOException notSoap) {
                    // not a SOAP reply: reported by its status below
                } finally {
                    error.close();
                }
            }
            throw new IOException("HTTP request failed, HTTP status: " + status);
        } finally {
            connection.disconnect();
        }
    }
}
