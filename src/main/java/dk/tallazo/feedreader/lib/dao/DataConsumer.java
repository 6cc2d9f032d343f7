/*
 * Single-method callback that receives an AdWrapper value.
 */
package dk.tallazo.feedreader.lib.dao;

import dk.tallazo.android.core.AdWrapper;

public interface DataConsumer {
    public void consumeData(AdWrapper data);
}
