package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.TallazoException;

/**
 * ResponseProcessor describes an object that processes a String server response,
 * and converts it to a result object of the defined type.
 * <p />
 * Processing of the response can be defined by implementing this interface
 * 
 * @param <T> result type
 * 
 */
public interface ResponseProcessor<T>  {
    
    /**
     * Process the response string and parse it to a T object instance
     * 
     * @param response - server response as {@link String}
     * @return an object instance of type of generic T
     * @throws TallazoException
     */
    public T processResponse(String response) throws TallazoException;
    
}
