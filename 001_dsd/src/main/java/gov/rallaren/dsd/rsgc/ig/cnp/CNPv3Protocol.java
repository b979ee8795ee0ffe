/*
 * Encodes and decodes group events (join, leave, view, data, block, unblock, exception) as
 * length-prefixed binary messages. Each message starts with a 44-byte header: a short type, an
 * unsigned short payload length, then the process address and the group address. Each address is
 * 20 bytes: 16 for an IPv6 or IPv4-mapped address and 4 for the port. writeOne chooses the type
 * from the event's class and appends a type-specific payload; readOne reverses this from a buffer
 * positioned at the start of a message. readMany collects stream fragments in readBuffer and
 * decodes each complete message, keeping a partial one for the next call. The two static address
 * helpers define the 20-byte address form used throughout.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.events.BlockEvent;
import gov.rallaren.dsd.rsgc.events.DataEvent;
import gov.rallaren.dsd.rsgc.events.ExceptionEvent;
import gov.rallaren.dsd.rsgc.events.GenericProcessEvent;
import gov.rallaren.dsd.rsgc.events.JoinEvent;
import gov.rallaren.dsd.rsgc.events.LeaveEvent;
import gov.rallaren.dsd.rsgc.events.UnblockEvent;
import gov.rallaren.dsd.rsgc.events.ViewEvent;
import gov.rallaren.dsd.rsgc.exceptions.JoinException;
import gov.rallaren.dsd.rsgc.exceptions.LeaveException;
import gov.rallaren.dsd.rsgc.exceptions.SendException;
import gov.rallaren.dsd.rsgc.ig.common.IGView;
import gov.rallaren.dsd.rsgc.network.ProtocolHandler;
import gov.rallaren.dsd.sea.nio.util.ArrayByteList;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * Implements version 3 of the CNP protocol.
 */
public class CNPv3Protocol implements ProtocolHandler {

    /**
     * 2 type + 2 length + 20 process address + 20 group address = 44.
     */
    private static final int HEADER_LEN = 44;

    /**
     * The numeric values are the wire codes; DATA is 3 and VIEW is 4, so declaration order means
     * nothing.
     */
    private class CNPv3MessageType {
        public static final short JOIN = 1;
        public static final short LEAVE = 2;
        public static final short VIEW = 4;
        public static final short DATA = 3;
        public static final short BLOCK = 5;
        public static final short UNBLOCK = 6;
        public static final short EXCEPTION = 7;
    }

    /**
     * Sent as the first payload short of an EXCEPTION message to choose which exception class the
     * reader builds.
     */
    private class CNPv3ExceptionType {
        public static final short DEFAULT = 0;
        public static final short JOIN = 1;
        public static final short LEAVE = 2;
        public static final short SEND = 3;
    }

    /**
     * Bytes of an incomplete message, kept between readMany calls.
     */
    private ArrayByteList readBuffer = new ArrayByteList();


    public Object readOne(ByteBuffer buffer) {
        short type = buffer.getShort();
        int len = buffer.getShort() & 0xFFFF;
        // Both addresses are read for every type, so any payload parsing starts at offset 44.
        ProcessId pid = new ProcessId(getInetSocketAddress(buffer));
        ProcessGroupId pgid = new ProcessGroupId(getInetSocketAddress(buffer));
        switch(type) {
        case CNPv3MessageType.JOIN: {
            return new JoinEvent(pid, pgid);
        }
        case CNPv3MessageType.LEAVE: {
            return new LeaveEvent(pid, pgid);
        }
        case CNPv3MessageType.DATA:
            // The payload is a 20-byte sender address followed by the data, so len 25 gives 5 data
            // bytes.
            if(len < 20) {
                throw new RuntimeException("Invalid CNP data length: " + len);
            }
            ProcessId sid = new ProcessId(getInetSocketAddress(buffer));
            byte[] data = new byte[len - 20];
            buffer.get(data);
            return new DataEvent(pid, pgid, sid, data);
        case CNPv3MessageType.VIEW:
            if(len < 2) {
                throw new RuntimeException("Invalid CNP view length: " + len);
            }
            int size = buffer.getShort() & 0xFFFF;
            // A 2-byte count plus 20 bytes per member; 3 members need len of at least 62, so a
            // count larger than the payload is rejected before reading.
            if(2 + size * 20 > len) {
                throw new RuntimeException("Invalid CNP view member count: " + size);
            }
            // A TreeSet needs ProcessId to be comparable, and members that compare equal collapse
            // into one.
            SortedSet members = new TreeSet();
            for(int i = 0; i < size; i++) {
                members.add(new ProcessId(getInetSocketAddress(buffer)));
            }
            // The view id is not carried on the wire, so every decoded view gets id 0.
            IGView view = new IGView(members, new ViewId(0));
            return new ViewEvent(pid, pgid, view);
        case CNPv3MessageType.BLOCK:
            return new BlockEvent(pid,pgid);
        case CNPv3MessageType.UNBLOCK:
            return new UnblockEvent(pid,pgid);
        case CNPv3MessageType.EXCEPTION: {
            if(len < 2) {
                throw new RuntimeException("Invalid CNP exception length: " + len);
            }
            short exceptionType = buffer.getShort();
            // The message text is the payload minus the 2-byte subtype.
            byte[] messageBytes = new byte[len - 2];
            buffer.get(messageBytes);
            Exception e;
            switch(exceptionType) {
            case CNPv3ExceptionType.DEFAULT :
                // Decoded with the platform default charset, as getBytes() in writeOne encodes it,
                // so both ends must share that charset for text to match.
                e = new Exception(new String( messageBytes ));
                break;
            case CNPv3ExceptionType.JOIN :
                e = new JoinException(new String( messageBytes ));
                break;
            case CNPv3ExceptionType.LEAVE :
                e = new LeaveException(new String( messageBytes ));
                break;
            case CNPv3ExceptionType.SEND :
                e = new SendException(new String( messageBytes ));
                break;
            default :
                throw new RuntimeException("Unknown Exception Type: " + exceptionType);
            }
            return new ExceptionEvent( pid, pgid, e );
        }
        default:
            throw new RuntimeException("Unknown CNP Type: " + type);
        }
    }

    public ByteBuffer writeOne(Object object) throws IllegalArgumentException {
        if(!( object instanceof GenericProcessEvent ) ) {
            throw new IllegalArgumentException("CNPv3Protocol only supports GenericProcessEvent");
        }

        GenericProcessEvent event = (GenericProcessEvent) object;

        // Stays 0 for join, leave, block and unblock, which carry only the header.
        int plen = 0;
        ByteBuffer buffer;
        if(event instanceof JoinEvent) {
            buffer = ByteBuffer.allocate(HEADER_LEN);
            buffer.putShort(CNPv3MessageType.JOIN);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
        } else if(event instanceof LeaveEvent) {
            buffer = ByteBuffer.allocate(HEADER_LEN);
            buffer.putShort(CNPv3MessageType.LEAVE);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
        } else if(event instanceof ViewEvent) {
            ViewEvent ve = (ViewEvent) event;
            // A count short plus 20 bytes per member; 2 members give a payload of 42 bytes.
            plen = 2 + ve.getView().members().size() * 20;
            buffer = ByteBuffer.allocate(HEADER_LEN + plen);
            buffer.putShort(CNPv3MessageType.VIEW);
            // Written as 16 bits; readOne masks it back to an unsigned value.
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
            // The count must match the number of addresses the loop below writes, or the reader
            // misparses the payload.
            buffer.putShort((short) ve.getView().members().size());
            Iterator it = ve.getView().members().iterator();
            while(it.hasNext()) {
                putInetSocketAddress(buffer, ((ProcessId) it.next()).getInetSocketAddress());
            }
        } else if(event instanceof DataEvent) {
            DataEvent dataEvent = (DataEvent) event;
            // The sender address plus the raw data; 100 data bytes give a payload of 120.
            plen = 20 + dataEvent.getData().length;
            buffer = ByteBuffer.allocate(HEADER_LEN + plen);
            buffer.putShort(CNPv3MessageType.DATA);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
            putInetSocketAddress(buffer, dataEvent.getSenderId().getInetSocketAddress());
            buffer.put(dataEvent.getData());
        } else if(event instanceof BlockEvent) {
            buffer = ByteBuffer.allocate(HEADER_LEN);
            buffer.putShort(CNPv3MessageType.BLOCK);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
        } else if(event instanceof UnblockEvent) {
            buffer = ByteBuffer.allocate(HEADER_LEN);
            buffer.putShort(CNPv3MessageType.UNBLOCK);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
        } else if(event instanceof ExceptionEvent) {
            Exception ex = ((ExceptionEvent) event).getException();
            byte[] messageBytes = ex.getMessage().getBytes();
            plen = 2 + messageBytes.length;
            buffer = ByteBuffer.allocate(HEADER_LEN + plen);
            buffer.putShort(CNPv3MessageType.EXCEPTION);
            buffer.putShort((short) plen);
            putInetSocketAddress(buffer, event.getProcessId().getInetSocketAddress());
            putInetSocketAddress(buffer, event.getProcessGroupId().getInetSocketAddress());
            // Any exception class other than these three is sent as DEFAULT and comes back as a
            // plain Exception.
            if(ex instanceof JoinException) {
                buffer.putShort(CNPv3ExceptionType.JOIN);
            } else if(ex instanceof LeaveException) {
                buffer.putShort(CNPv3ExceptionType.LEAVE);
            } else if(ex instanceof SendException) {
                buffer.putShort(CNPv3ExceptionType.SEND);
            } else {
                buffer.putShort(CNPv3ExceptionType.DEFAULT);
            }
            buffer.put(messageBytes);
        } else {
            throw new IllegalArgumentException("Unsupported GenericProcessEvent: " + event);
        }

        // Position back to 0 so the caller sees the whole message, header first.
        buffer.rewind();
        return buffer;
    }

    public List readMany(ByteBuffer fragment) {

        readBuffer.add(fragment);
        List events = new LinkedList();
        // foreach packet fragment, try to read the header.
        // if enough data loop, else wait
        while(readBuffer.size() >= HEADER_LEN) {
            ByteBuffer buffer = readBuffer.asByteBuffer();
            // An absolute read, so the buffer stays at the message start for readOne.
            int plen = buffer.getShort(2) & 0xFFFF;
            if(readBuffer.size() < HEADER_LEN + plen) {
                break;
            }
            events.add(readOne( buffer ));
            // Drops exactly one message by its declared length; the loop then looks at the next
            // one.
            readBuffer.remove(0, HEADER_LEN + plen);
        }
        return events;

    }

    public ByteBuffer writeMany(List objects) throws IllegalArgumentException {
        // Messages must be written one at a time through writeOne.
        throw new UnsupportedOperationException("Not supported");
    }

    /**
     * Always writes 20 bytes. A 16-byte address is copied as it is; a 4-byte one becomes 10 zero
     * bytes, 0xFF 0xFF and then the 4 IPv4 bytes. The port follows as a 4-byte int.
     */
    public static void putInetSocketAddress(ByteBuffer buffer, InetSocketAddress address) {
        byte[] ip = address.getAddress().getAddress();
        if(ip.length == 16) {
            buffer.put(ip);
        } else {
            // make ipv6 mapped format
            // 80 bits of 0 + 16 bits of 1 + 4 bytes of ipv4 ip
            buffer.put(new byte[10]);
            // (short) -1 puts the two 0xFF bytes of the mapped prefix.
            buffer.putShort((short) -1);
            buffer.put(ip);
        }
        buffer.putInt(address.getPort());
    }

    /**
     * Reads exactly 20 bytes and advances the position by that much. A mapped prefix is turned
     * back into a 4-byte IPv4 address, so an IPv4 address written by putInetSocketAddress comes
     * back as IPv4 and not IPv6.
     */
    public static InetSocketAddress getInetSocketAddress(ByteBuffer buffer) {
        try {
            byte[] ipv6 = new byte[16];
            buffer.get(ipv6);
            InetAddress address;
            // check to see if ipv6 mapped format
            if(ipv6[0] == 0
               && ipv6[1] == 0
               && ipv6[2] == 0
               && ipv6[3] == 0
               && ipv6[4] == 0
               && ipv6[5] == 0
               && ipv6[6] == 0
               && ipv6[7] == 0
               && ipv6[8] == 0
               && ipv6[9] == 0
               && ipv6[10] == (byte) 0xFF
               && ipv6[11] == (byte) 0xFF) {
                byte[] ipv4 = new byte[4];
                ipv4[0] = ipv6[12];
                ipv4[1] = ipv6[13];
                ipv4[2] = ipv6[14];
                ipv4[3] = ipv6[15];
                address = InetAddress.getByAddress(ipv4);
            } else {
                // getByAddress does no name lookup; it fails only on an illegal array length, and
                // only 4 or 16 bytes are ever passed.
                address = InetAddress.getByAddress(ipv6);
            }
            int port = buffer.getInt();
            return new InetSocketAddress(address, port);
        } catch (UnknownHostException ex) {
            // very unlikely
            throw new RuntimeException(ex);
        }
    }
}
