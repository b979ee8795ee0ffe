package gov.rallaren.dsd.rsgc.sgl.v2.security;

import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.sgl.crypto.GDHKeyAgreement;
import gov.rallaren.dsd.rsgc.sgl.interfaces.KeyExchange;
import gov.rallaren.dsd.rsgc.sgl.interfaces.KeyExchangeWrapper;
import gov.rallaren.dsd.rsgc.sgl.v2.SGLv2Session;

import java.math.BigInteger;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;

import javax.crypto.spec.DHParameterSpec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Runs GDH over the member chain. The up-flow passes from member to member, the last member
 * broadcasts the down-flow, and each member takes its key from that down-flow.
 */
public abstract class GDHKeyExchange
  implements KeyExchange
{

  private static final Log log = LogFactory.getLog(GDHKeyExchange.class);

  // The wrapper (used to give access to the network transport protocol)
  // and the own id (used to know, for instance,
  // if the current process has to initiate the key exchange protocol
  // or not). In addition, we need the DH params specification, used to
  // initialize the key generator used to generate key pair.
  private KeyExchangeWrapper wrapper ;
  private ProcessId pid ;
  private DHParameterSpec params ;

  // The GDH key agreement object
  private GDHKeyAgreement gdh ;
  // The last received GDH down-flow
  private BigInteger[] downFlow ;
  // The key pair generator used to initialize gdh.
  private KeyPairGenerator keygen;
  private KeyPair keypair;

  // A map of the members PeerInfo objects.
  protected Map peerInfos ;

  // The chain of the current view
  private LinkedList chain ;
  // The status flag (cascading or not) indicating if the current GDH key exchange
  // is being or not cascaded by new events ;
  private boolean isCascading=false;

  // The newer session, which receives the pre-master secret once the
  // key exchange is finished.
  private SGLv2Session newSession;

  public GDHKeyExchange(KeyExchangeWrapper wrapper, ProcessId pid, DHParameterSpec params) {
    this.wrapper = wrapper;
    this.pid = pid;
    this.params = params;
    gdh = new GDHKeyAgreement();
    chain = new LinkedList();
    try {
      keygen = KeyPairGenerator.getInstance("GDH");
      keygen.initialize(this.params);
      keypair = keygen.generateKeyPair() ;
      gdh.init(keypair);

    } catch ( Exception ex ) {
      // A failure here is only logged. keygen and keypair stay null and gdh is left uninitialised.
      if (log.isErrorEnabled()) log.error( "SGLv2GDHKeyExchange: ", ex );
    }
  }

  /**
   * startKeyExchange
   *
   * @param newSession SGLv2Session
   */
  public void startKeyExchange(SGLv2Session newSession) {
    this.newSession = newSession;
    // members() must be a SortedSet, because its order fixes each member's chain position.
    setup((java.util.SortedSet)newSession.members());
  }

  /**
   * setPeerInfos
   *
   * @param map Map
   */
  public void setPeerInfos(Map map) {
    this.peerInfos = map;
  }

  /**
   * receiveKeyExchangeMessage
   *
   * @param sid ProcessId
   * @param bs byte[]
   */
  public void receiveKeyExchangeMessage(ProcessId sid, byte[] bs) {
    // Only the predecessor's up-flow and the last member's down-flow are acted on. Anything else
    // is dropped.
    if ( log.isDebugEnabled() ) log.debug("receiveKeyExchangeMessage: sid = ["+sid+"] data = ["+bs+"]");
    // just dispatch the message to the right receiver.
    // If the message is sent from the member preceding me in the chain, then
    // the data are interpreted like an GDH up-flow.
    if ( chain.indexOf(sid) == (chain.indexOf(pid)-1) )
    {
      receiveUpFlow(bs, sid);
    }
    else
    // If the message comes from the last member of the chain, then the data
    // are interpreted like an GDH down-flow.
    if ( sid.equals(chain.getLast() )) {
      receiveDownFlow(bs, sid);
    }

  }

  protected void setup(SortedSet newSet) {

    if ( log.isDebugEnabled() ) log.debug("SETUP: newSet = ["+newSet+"]");

    chain.clear();
    chain.addAll(newSet);

    // If the first element of the chain is me, I have to initiate the
    // GDH key agreement protocol by sending the one-element flow (g)
    // in the GDH up-flow.
    if ( pid.equals(chain.getFirst()) )
    {
      // the base g
      BigInteger[] upFlow = new BigInteger[1];
      // Starts from [g]. With a single member, that member is also the last, so the down-flow is
      // produced at once.
      upFlow[0] = params.getG();
      // simulate a GDHUpFlow reception
      receiveUpFlow(encodeFlow(upFlow), pid);
    }

  }

  /**
   * Needs downFlow from an earlier completed exchange and a non-empty joining set, because the
   * first member sends to the next chain position.
   */
  public void merge(SortedSet mainSet, SortedSet joiningSet) {

    if ( log.isDebugEnabled() ) log.debug("MERGE: mainSet = ["+mainSet+"] joiningSet = ["+joiningSet+"]");

    chain.clear();
    // Example: main {A,B,C} and joining {D,E} give the chain [C,D,E].
    chain.add( mainSet.last() );
    chain.addAll( joiningSet );

    if ( log.isDebugEnabled() ) log.debug("chain = "+chain);

    // The first member of the new chain (the last member of the main set)
    // generates a new key pair and restarts the GDH protocol from the
    // previous down-flow.
    if ( pid.equals(chain.getFirst()) )
    {
      // recompute a new random secret token
      keypair = keygen.generateKeyPair();
      // exponentiation and restart GDH protocol.
      sendUpFlow(gdh.computeMergeFlow( keypair, downFlow), (ProcessId)chain.get(chain.indexOf(pid)+1) );
    }

  }

  public void partition(SortedSet mainSet, SortedSet leavingSet) {

    if ( log.isDebugEnabled() ) log.debug("PARTITION: mainSet = ["+mainSet+"] leavingSet = ["+leavingSet+"]");

     // A logical association table indicating if a given member is leaving or not
     boolean[] leaving = new boolean[ mainSet.size() ];
     // leaving[i] matches the i-th member of mainSet in sorted order. For example, {A,B,C,D} with
     // {B} leaving gives [false,true,false,false] and the chain [A,C,D].
     int i=0;

     chain.clear();

     for ( Iterator it=mainSet.iterator(); it.hasNext(); i++)
     {
       // This local shadows the field only inside the loop. The check after the loop uses the own
       // id.
       ProcessId pid = (ProcessId)it.next();
       if ( leavingSet.contains(pid) ) leaving[i] = true;
       else {
         leaving[i] = false;
         chain.add(pid);
       }
     }

     if ( log.isDebugEnabled() ) log.debug("chain = "+chain);

     // If the last element of the chain is me, then I have to compute the
     // down-flow which restarts the GDH key agreement protocol.
    if ( pid.equals(chain.getLast()) )
    {
      // recompute a new random secret token
      keypair = keygen.generateKeyPair();
      // exponentiation and restart GDH protocol.
      if ( log.isDebugEnabled() ) log.debug("downFlow.size() = "+downFlow.length+"  "+leaving.length);
      // Only the new last member restarts, and it starts from the previous downFlow, so an earlier
      // exchange must have completed.
      sendDownFlow(gdh.computePartitionFlow( keypair, downFlow, leaving) );
    }

  }

  public void sendUpFlow(BigInteger[] upFlow, ProcessId pid) {
    if ( log.isDebugEnabled() ) log.debug("sendUF");
    wrapper.sendKeyExchangeMessage(this.encodeFlow(upFlow));
  }

  public void receiveUpFlow(byte[] flow, ProcessId pid) {

    if ( log.isDebugEnabled() ) log.debug("receiveUF");

    // decode the flow from the byte array.
    BigInteger[] upFlow = decodeFlow(flow, pid);
    // If I am the last member of the chain, compute the resulting GDH
    // down flow because I am the master !!
    if ( this.pid.equals( chain.getLast() ) ) {
      // the "isDownFlow" flag is set to true here.
      upFlow = gdh.computeFlow(upFlow, true);
      // The last member broadcasts its result as the down-flow instead of forwarding it.
      sendDownFlow(upFlow);
    }
    else
    {
      upFlow = gdh.computeFlow(upFlow, false);
      // The other members apply their own exponent and pass the up-flow to the next chain
      // position.
      sendUpFlow(upFlow, (ProcessId)chain.get(chain.indexOf(this.pid)+1));
    }
  }

  public void sendDownFlow(BigInteger[] downFlow) {
    if ( log.isDebugEnabled() ) log.debug("sendDF");
    wrapper.sendKeyExchangeMessage(encodeFlow( downFlow));
  }

  public void receiveDownFlow(byte[] flow, ProcessId pid) {

    if ( log.isDebugEnabled() ) log.debug("receiveDF");

    // get the broadcastable part of the GDH protocol.
    downFlow = decodeFlow(flow, pid);
    // grab the corresponding exponentiation which will be my group
    // key.
    int i = 0;
    Iterator it = newSession.members().iterator();
    // i becomes the own position in the session's member order. For example, with members {A,B,C}
    // and own id B, the key comes from downFlow[1].
    while ( it.hasNext() && !it.next().equals(this.pid) ) {i++;}

    // The secret is stored before the wrapper is notified.
    newSession.setPreMasterSecret( gdh.generateSecret(downFlow[i]) );
    wrapper.keyExchangeFinished();
  }

  /**
   * Format: a 4-byte count, then for each element a 4-byte length and its two's-complement bytes.
   * bb must have room for all of it.
   */
  public ByteBuffer encodeFlow(ByteBuffer bb, BigInteger[] flow) {
      bb.putInt(flow.length);

    for ( int i=0; i<flow.length; i++ ) {
      byte[] tmp = flow[i].toByteArray();
      bb.putInt( tmp.length );
      bb.put( tmp );
    }

    return bb;
  }

  public BigInteger[] decodeFlow(ByteBuffer bs) {
    int size = bs.getInt();
    // every element carries at least its own 4-byte length
    if ( size < 0 || size > bs.remaining() / 4 ) throw new BufferUnderflowException();

    // size is bounded above, so a large count cannot force a huge allocation. For example, 12
    // bytes remaining allows at most 3 elements.
    BigInteger[] bigs = new BigInteger[size];
    for (int i = 0; i < bigs.length; i++) {
      int len = bs.getInt();
      if ( len < 0 || len > bs.remaining() ) throw new BufferUnderflowException();
      byte[] tmp = new byte[len];
      bs.get(tmp);
      // A zero length makes BigInteger throw NumberFormatException.
      bigs[i] = new BigInteger(tmp);
    }

    return bigs;
  }

  public abstract byte[] encodeFlow(BigInteger[] bigInts);

  public abstract BigInteger[] decodeFlow(byte[] bytes, ProcessId from);

}
