/*
 * Keeps the list of byte ranges of a file that are still missing, with the low bound inclusive and
 * the high bound exclusive, as the size arithmetic implies. It hands out ranges of at most a given
 * size for transfer and shrinks the list as ranges arrive. A range handed out stays in the missing
 * list but is also kept in a separate list, so it is not handed out again until it is received.
 * The string form written by toString can be read back by the String constructor, which lets a
 * transfer resume later.
 */
package gov.rallaren.dsd.scishare.services.sciftp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class PendingBlocks
    {
    private List blocks = new ArrayList();
    /**
     * Ranges given out by getBlock and not yet received. Block compares by its bounds, so
     * membership checks match by value.
     */
    private List transferring = new ArrayList();

    private PendingBlocks()
        {
        }

    public PendingBlocks(int length)
        {
        this();
        blocks.add(new Block(0, length));
        }

    public PendingBlocks(String missingAsString)
        {
        this();

        // Expects the form low,high:low2,high2. A token with no comma throws from nextToken, and a
        // non-numeric bound throws from parseInt.
        StringTokenizer st = new StringTokenizer(missingAsString, ":");
        while (st.hasMoreTokens())
            {
            StringTokenizer st1 = new StringTokenizer(st.nextToken(), ",");
            blocks.add(new Block(Integer.parseInt(st1.nextToken()),
                                 Integer.parseInt(st1.nextToken())));
            }
        }

    public synchronized void received(Block block)
        {
        transferring.remove(block);
        received(block.getLow(), block.getHigh());
        }

    /**
     * Only called from the synchronized received(Block). A range that lies inside no single
     * pending block is ignored.
     */
    private void received(int low, int high)
        {
        if (low >= high)
            throw new IllegalArgumentException("The first argument must be less than the second");

        // find the pending block that contains the received range
        Block pair = null;
        for (Iterator iter = blocks.iterator(); iter.hasNext();)
            {
            Block candidate = (Block) iter.next();
            if ((candidate.getLow() <= low) && (candidate.getHigh() >= low) &&
                (candidate.getLow() <= high) && (candidate.getHigh() >= high))
                {
                pair = candidate;
                iter.remove();
                break;
                }
            }

        if (pair == null)
            {
            return;
            }

        // keep whatever parts of the block were not received
        if (pair.getLow() != low)
            {
            blocks.add(new Block(pair.getLow(), low));
            }

        if (pair.getHigh() != high)
            {
            blocks.add(new Block(high, pair.getHigh()));
            }
        }


    public synchronized Block getBlock(int maxSize)
        {
        Block block = null;
        for (Iterator iter = blocks.iterator(); iter.hasNext();)
            {
            Block tmp = (Block) iter.next();
            if (!transferring.contains(tmp))
                {
                iter.remove();
                block = tmp;
                break;
                }
            }

        if (block != null)
            {
            // Example: with maxSize 100000, block 0,250000 becomes 0,100000 and 100000,250000, and
            // the first of these is returned.
            if ((block.getHigh() - block.getLow()) > maxSize)
                {
                Block tmp = new Block(block.getLow(), block.getLow() + maxSize);
                blocks.add(tmp);
                blocks.add(new Block(block.getLow() + maxSize, block.getHigh()));
                block = tmp;
                }
            else
                {
                blocks.add(block);
                }

            transferring.add(block);
            }

        // Null when nothing is missing or every pending block is already being transferred.
        return block;
        }

    public synchronized String toString()
        {
        StringBuffer buf = new StringBuffer();

        for (Iterator iter = blocks.iterator(); iter.hasNext();)
            {
            Block pair = (Block) iter.next();
            buf.append(pair.getLow()).append(",").append(pair.getHigh()).append(":");
            }

        if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);

        return buf.toString();
        }

    public synchronized int getBytesReceived(final int length)
        {
        // The file length minus the sizes of all pending blocks.
        int numReceived = length;

        for (Iterator iter = blocks.iterator(); iter.hasNext();)
            {
            Block pair = (Block) iter.next();
            numReceived -= (pair.getHigh() - pair.getLow());
            }

        return numReceived;
        }
    }
