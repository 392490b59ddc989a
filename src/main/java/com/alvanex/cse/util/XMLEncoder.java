/*
 * Escapes double quotes, apostrophes and ampersands as XML entity references and copies every
 * other character unchanged; for example a&"b becomes a&amp;&quot;b.
 */
package com.alvanex.cse.util;

import java.util.StringTokenizer;

public class XMLEncoder {
    public static String encode(final String s) {
        // Delimiters come back as tokens of their own, wherever they stand and however often.
        StringTokenizer st = new StringTokenizer(s, "\"'&", true);
        
        StringBuffer result = new StringBuffer();
        
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            
            switch (token) {
                case "\"":
                    result.append("&quot;");
                    
                    break;
                case "'":
                    result.append("&apos;");
                    
                    break;
                case "&":
                    result.append("&amp;");
                    
                    break;
                // Any other token is a run free of the three characters and is copied as is; empty
                // input yields no tokens and an empty result.
                default:
                    result.append(token);
            }
        }
        
        return result.toString();
    }
}
