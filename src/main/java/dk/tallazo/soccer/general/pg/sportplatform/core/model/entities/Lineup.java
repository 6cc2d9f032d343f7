/*
 * Wraps a list of LineupItem objects for one team and offers views of it: the coach, substitutes,
 * injured and suspended players. setAway marks every item's side. The filters work on whatever the
 * list holds when they are called.
 */
package dk.tallazo.soccer.general.pg.sportplatform.core.model.entities;

import java.util.ArrayList;
import java.util.List;

public class Lineup {

	private List<LineupItem> lineupItems;

	/**
	 * Keeps the given list by reference, so later changes to that list show up through this
	 * Lineup.
	 */
	public Lineup(List<LineupItem> lineupItems) {
		super();
		this.lineupItems = lineupItems;
	}
	
	/**
	 * Delegates to the list, so an out-of-range position throws IndexOutOfBoundsException.
	 */
	public LineupItem get(int position) {
		return lineupItems.get(position);
	}
	public int size() {
		return lineupItems.size();
	}
	
	/**
	 * Returns the first coach in list order, or null when no item has the coach type.
	 */
	public LineupItem getCoach() {
		for(LineupItem item : lineupItems) {
			if(item.isCoach())
				return item;
		}
		return null;
	}
	
	/**
	 * Each filter builds a new list in original order and returns an empty list when nothing
	 * matches. Changing the result does not change this lineup.
	 */
	public List<LineupItem> getSubstitutes() {
		List<LineupItem> result = new ArrayList<LineupItem>();
		for(int i=0; i<lineupItems.size(); i++) {
			LineupItem item = lineupItems.get(i);
			if(item.isSubstitute())
				result.add(item);
		}
		return result;
	}
	
	public List<LineupItem> getInjured() {
		List<LineupItem> result = new ArrayList<LineupItem>();
		for(int i=0; i<lineupItems.size(); i++) {
			LineupItem item = lineupItems.get(i);
			if(item.isInjured())
				result.add(item);
		}
		return result;		
	}
	
	public List<LineupItem> getSuspended() {
		List<LineupItem> result = new ArrayList<LineupItem>();
		for(int i=0; i<lineupItems.size(); i++) {
			LineupItem item = lineupItems.get(i);
			if(item.isSuspended())
				result.add(item);
		}
		return result;
	}
	
	public List<LineupItem> getInjuredAndSuspended() {
		List<LineupItem> result = new ArrayList<LineupItem>();
		for(int i=0; i<lineupItems.size(); i++) {
			LineupItem item = lineupItems.get(i);
			if(item.isInjured() || item.isSuspended())
				result.add(item);
		}
		return result;		
	}
	
	/**
	 * Writes homeTeam directly on each current item, so items added to the list afterwards keep
	 * their own value.
	 */
	public void setAway(boolean away) {
		for(int i=0; i<lineupItems.size(); i++) {
			LineupItem item = lineupItems.get(i);
			item.homeTeam = !away; 
		}		
	}



}
