package PrireDex.PeakPerformance.Framework;

import java.util.Comparator;

/**
 * Orders names as people read them: runs of digits compare by their number ("Worker2" before "Worker10"),
 * everything else character by character.
 */
public class CustomComparator implements Comparator<String>
{
	@Override
	public int compare(String p_a, String p_b)
	{
		int l_i = 0;
		int l_j = 0;

		while (l_i < p_a.length() && l_j < p_b.length())
		{
			char l_a = p_a.charAt(l_i);
			char l_b = p_b.charAt(l_j);

			if (Character.isDigit(l_a) && Character.isDigit(l_b))
			{
				int l_startA = l_i;
				int l_startB = l_j;
				while (l_i < p_a.length() && Character.isDigit(p_a.charAt(l_i)))
				{
					l_i++;
				}
				while (l_j < p_b.length() && Character.isDigit(p_b.charAt(l_j)))
				{
					l_j++;
				}

				// Leading zeros are dropped, then the longer digit run is the larger number, which
				// needs no parsing and cannot overflow; e.g. "007" against "10" compares 1 digit
				// with 2, so 7 comes first.
				String l_numA = p_a.substring(l_startA, l_i).replaceFirst("^0+", "");
				String l_numB = p_b.substring(l_startB, l_j).replaceFirst("^0+", "");
				int l_result = (l_numA.length() != l_numB.length()) ? l_numA.length() - l_numB.length() : l_numA.compareTo(l_numB);
				if (l_result != 0)
				{
					return l_result;
				}
			}
			else if (l_a != l_b)
			{
				// Character codes, so case counts: "B" sorts before "a".
				return l_a - l_b;
			}
			else
			{
				l_i++;
				l_j++;
			}
		}

		int l_result = (p_a.length() - l_i) - (p_b.length() - l_j);
		// Names equal by number, like "a01" and "a1", still get an order from compareTo, so only
		// equal strings compare as 0.
		return (l_result != 0) ? l_result : p_a.compareTo(p_b);
	}
}
