package gov.rallaren.dsd.scishare.services.sciftp;

/**
 * This class represents a block of contiguous bytes denoted by a lower and
 * upper bound.
 *
 */
public class Block
	{
	/**
	 * Bounds are half-open: the block covers offsets low up to but not including high, so its size
	 * is high - low, as PendingBlocks computes it.
	 */
	private int low;
	private int high;

	/**
	 * Creates an Block object with given lower and upper bounds.
	 * 
	 * @param low the lower bound
	 * @param high the upper bound
	 */
	public Block(int low, int high)
    {
		this.low = low;
		this.high = high;
		}

	/**
	 * Returns the lower bound of the Block.
	 * 
	 * @return the lower bound
	 */
	public int getLow()
    {
		return low;
		}

	/**
	 * Returns the upper bound of the Block.
	 * 
	 * @return the upper bound
	 */
	public int getHigh()
    {
		return high;
		}

	/**
	 * Two blocks are equal when both bounds match, which lets PendingBlocks find a block in its
	 * transferring list by value rather than by identity.
	 */
	public boolean equals(Object o)
    {
		if (this == o)
			return true;
		if (!(o instanceof Block))
			return false;
		
		Block block = (Block)o;

		if (low != block.low) return false;
		if (high != block.high) return false;

		return true;
		}

	public int hashCode()
    {
		int result;
		result = low;
		// Combines both bounds so that equal blocks hash alike; for example (0,100) gives 0 * 29 +
		// 100 = 100.
		result = 29 * result + high;
		return result;
		}

	public String toString()
    {
		// Produces "low,high", the same pair format that PendingBlocks writes and parses.
		return new StringBuffer().append(getLow()).append(",").append(getHigh()).toString();
		}
	}
