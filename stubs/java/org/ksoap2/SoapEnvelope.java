// Stand-in for ksoap2's org.ksoap2.SoapEnvelope, written from PracticeLeagueAPI's calls:
// only the SOAP 1.1 version constant is used.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
}
