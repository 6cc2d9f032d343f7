/*
 * Joins the detailed pager activity with NewsDetailedViewFragmentToActivityConnector, adding no
 * code.
 */
package dk.tallazo.feedreader.lib2.widget;

public abstract class AbsNewsDetailedWithRelatedNewsViewFragmentActivity extends AbsNewsDetailedViewFragmentActivity
		implements NewsDetailedViewFragmentToActivityConnector {

}
