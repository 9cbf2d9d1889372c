/*
 * Searches the shared static items array linearly, using equals, for a string.
 */
package image.cache;

public class StringLists
{
	static public String items[] = new String[0];
	
	static public boolean contains(String input)
	{
		for (String item : items)
		{
			if (item.equals(input))
			{
				return true;
			}
		}
		return false;
	}	
}
