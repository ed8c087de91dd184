package com.torbetia.utilities;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 *	Converts Term And Weight Strings Into Two Vectors 
 *  Of Terms And Weights.  IDOL Weighted Query Format 
 *  Is Optimized For Performance So This Object Is 
 *	Useful For Adding Or Deleting Weights And Terms 
 *  Prior Too Sending The Query.
 *  Entries that cannot be parsed are skipped.
 */

public class TermsNWeights
{
	private          final Vector terms                     = new Vector();
	private          final Vector weights                   = new Vector();

	public TermsNWeights( String szIn )
	{
		parseTNW( szIn );
	}
	
	protected void parseTNW( String szIn )
	{
		// Entries are split on '+' or space. Each entry is expected as term~[weight], e.g.
		// "cat~[40]" gives term "cat" and weight 40. One character after '~' and the last
		// character are dropped.
		StringTokenizer      tokenizer = new StringTokenizer( szIn, "+ " );
		while( tokenizer.hasMoreElements() )
		{
			try
			{
				String sTNW = ((String)tokenizer.nextElement());
				int    nTermEnd = sTNW.indexOf( '~' );

				// An entry without '~' makes substring(0, -1) throw, so that entry is skipped.
				String sTerm = sTNW.substring( 0, nTermEnd );
								
				// The weight starts after the '~' and the opening bracket
				int nWeightStart =  nTermEnd + 2;
				// and ends before the closing bracket. An entry whose weight does not parse is
				// skipped whole, so terms and weights stay paired.
				Integer weight = Integer.valueOf( sTNW.substring( nWeightStart, sTNW.length() - 1 ) );
				terms.addElement( sTerm );
				weights.addElement( weight );
			}
			catch ( Exception ex )
			{}
		}
	}

	/**
	 * Returns the internal Vectors themselves, so changes made by a caller alter this object.
	 */
	public Vector getTerms() { return terms; }
	public Vector getWeights() { return weights; }
}
