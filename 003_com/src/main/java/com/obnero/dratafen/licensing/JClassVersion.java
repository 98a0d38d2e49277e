package com.obnero.dratafen.licensing;

import com.klg.jclass.util.internal.ObjectInfo;

/**
 * Sums up to eleven divisors of the value between 2 and its integer
 * square root; without any such divisor, returns 19 plus the value mod 100.
 */
public class JClassVersion implements com.klg.jclass.util.internal.ObjectInfo
{
    public int isValidObject ( long uid )
    {
        // Steps by 10 past the square root, then back down to its floor. For 50: 1, then 11, then
        // down to 7.
        long low = 1;
            while ( ( low * low ) <= uid )
                low += 10;
            while ( ( low * low ) > uid )
                low--;
            int factors = 1;
            long lowest = 0;
            // factors starts at 1, so at most eleven divisors are summed. For 50 the sum is 2+5=7.
            // For 13 there is no divisor up to 3, so it returns 19+13=32.
            for ( int count = 2; factors < 12 && count <= low; count++)
                if ( uid % count == 0 )
                {
                    factors++;
                    lowest += count;
                }
            if ( lowest == 0 )
                return (int) (19 + uid % 100);
            return (int) lowest;

    }
}
