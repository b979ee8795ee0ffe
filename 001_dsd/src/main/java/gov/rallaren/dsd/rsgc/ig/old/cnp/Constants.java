/*
 * Shared values for the connection protocol: a success string, a retransmission timeout, message
 * type codes numbered 1 through 14 (membership is 12), a port number, protocol versions 1 to 3 and
 * the initial join-request payload length.
 */
package gov.rallaren.dsd.rsgc.ig.old.cnp;

public interface Constants {

    final String OK_STRING = "";

    final int RTO = 1; // retransmission timeout

    // msg types

    final int CONNECT_REQ    = 1;

    final int DISCONNECT_REQ = 2;

    final int JOIN_REQ       = 3;

    final int LEAVE_REQ      = 4;

    final int SEND_REQ       = 5;

    final int CONNECT_RES    = 6;

    final int DISCONNECT_RES = 7;

    final int JOIN_RES       = 8;

    final int LEAVE_RES      = 9;

    final int SEND_RES       = 10;

    final int RECEIVE        = 11;

    // membership message
    final int MEMB           = 12;

    final int CLIENT_HELLO   = 13;

    final int NODE_HELLO     = 14;

    final int INET_PORT      = 12345;

    final int V1             = 1;

    final int V2             = 2;

    final int V3             = 3;

    final int JOIN_REQ_PYLD_LEN   = 6; //init state payload length

}
