package cz.obranix.embedded.core.spooler;

import java.io.IOException;

/** Exception to be thrown and handled by parsers. */
public class ParserException extends IOException
{
    /** Default constructor. */
    public ParserException() 
    { 
        // Being an IOException, it can be thrown wherever parser methods declare IOException.
        super();
    }
    
    /** 
     * Constructor with a message. 
     * 
     * @param s exception message;
     */
    public ParserException(String s) 
    { 
        super(s);
    }
}
