/*
 * Turns the raw statistics response string into a StatisticsForEventItemDatalist with Gson, after
 * logging the whole response at debug level. A new Gson instance is made on each call, and the
 * result is returned unchanged, so it can be null.
 */
package dk.tallazo.soccer.general.modules.soccereventstaticstic;

import com.google.gson.Gson;

import dk.tallazo.android.core.LogWrapper;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.android.core.urltemplate.ResponseProcessor;

public class StatisticsForEventResponseProcessor implements ResponseProcessor<StatisticsForEventItemDatalist>
{
    private static final String TAG = StatisticsForEventResponseProcessor.class.getSimpleName();

    public StatisticsForEventResponseProcessor()
    {
    }

    @Override
    public StatisticsForEventItemDatalist processResponse(String response) throws TallazoException
    {
        // The full body goes into the debug log, so large replies make long log lines.
        LogWrapper.d(TAG, "StatisticsForEventResponseProcessor = [" + response + "]");
        Gson g = new Gson();

        // Gson returns null for empty input. Malformed JSON throws the unchecked
        // JsonSyntaxException, not TallazoException.
        StatisticsForEventItemDatalist fromJson = g.fromJson(response, StatisticsForEventItemDatalist.class);
        // Callers must handle a null result as well as a null datalist inside it.
        return fromJson;
    }
}
