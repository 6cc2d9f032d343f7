/*
 * Turns an HTTP response stream into a result, as RequestTemplate.getAndProcessStream uses it.
 */
package dk.tallazo.android.core.urltemplate;

import dk.tallazo.android.core.TallazoException;

import java.io.IOException;
import java.io.InputStream;

public interface StreamProcessor<T>  {
    
    public T processStream(InputStream stream) throws IOException, TallazoException;
    
}
