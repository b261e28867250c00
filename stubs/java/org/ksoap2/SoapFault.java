// Stand-in for ksoap2's org.ksoap2.SoapFault, written from PracticeLeagueAPI's calls:
// HttpTransportSE.call throws it when the reply body is a SOAP 1.1 Fault.
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

    public final String faultcode;
    public final String faultstring;

    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
