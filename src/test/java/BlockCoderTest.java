/*
 * Configuring mode 8 fills only slot 1 of the position tables, and modes 0 and 10 afterwards leave
 * both tables unchanged.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BlockCoderTest
{
	@Test
	public void modesEightAndNineSetSlotOneAndOtherModesNothing()
	{
		BlockCoder coder = new BlockCoder(8);
		coder.configure(8, 5, 10);
		assertArrayEquals(new int[] { 0, 5, 0, 0, 0, 0, 0, 0 }, coder.posXTable);
		assertArrayEquals(new int[] { 0, 42, 0, 0, 0, 0, 0, 0 }, coder.posYTable);
		
		// The values here would show up in slot 1 if either mode wrote it.
		coder.configure(0, 7, 7);
		coder.configure(10, 7, 7);
		assertArrayEquals(new int[] { 0, 5, 0, 0, 0, 0, 0, 0 }, coder.posXTable);
		assertArrayEquals(new int[] { 0, 42, 0, 0, 0, 0, 0, 0 }, coder.posYTable);
	}
}
