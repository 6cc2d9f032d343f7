/*
 * Client activity that keeps the library news list behaviour and only adds its own base layout,
 * set after the parent's creation has run.
 */
package dk.tallazo.feedreader.client;

import android.os.Bundle;

import dk.tallazo.feedreader.R;
import dk.tallazo.feedreader.lib.NewsListActivity;

public class NewsListActivityClient extends NewsListActivity
{

    /** Called when the activity is first created. */
    @Override
    @Deprecated
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_layout_base);
    }
}
