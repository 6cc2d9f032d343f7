/*
 * Contract for a dashboard that can reload its shown content on demand.
 */
package dk.tallazo.soccer.general.pg.dashboard.activities;

public interface IRefreshableDashboard {
	void refreshDashboard();
}
