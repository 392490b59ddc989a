package com.alvanex.cse.util;

import java.util.StringTokenizer;

/**
 * Replaces only the double quote, the apostrophe and the ampersand with their XML entity forms.
 */
public class XMLEncoder {
    public static String encode(final String s) {
        // Delimiters come back as tokens, so text tokens and delimiter tokens are read in turn.
        StringTokenizer st = new StringTokenizer(s, "\"'&", true);
        
        // With at most one token, the input is returned unchanged, as the same object.
        if (st.countTokens() > 1) {
            StringBuffer result = new StringBuffer();
            char token;
            
            while (st.hasMoreTokens()) {
                result.append(st.nextToken());
                
                if (st.hasMoreTokens()) {
                    token = st.nextToken().charAt(0);
                    
                    switch (token) {
                        case '"':
                            result.append("&quot;");
                            
                            break;
                        case '\'':
                            result.append("&apos;");
                            
                            break;
                        case '&':
                            result.append("&amp;");
                            
                            break;
                    }
                }
            }
           
            return result.toString();
        } else {
            return s;
        }
    }
}
