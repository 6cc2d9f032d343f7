/*
 * Exposes betting operations by forwarding each request to the IBettingWS implementation created
 * in the constructor. Every method follows one pattern: call the service, pass any checked failure
 * to the inherited handleException, then return a neutral fallback (0, null or an empty list), so
 * callers never see the exception. Overloads fill the service's long parameter lists with nulls or
 * fixed values for the filters they do not expose.
 */
package dk.tallazo.soccer.general.pg.betting.logic;

import android.content.Context;

import dk.tallazo.android.app.StandardApplication;
import dk.tallazo.android.core.NoConnectionException;
import dk.tallazo.android.core.TallazoException;
import dk.tallazo.soccer.general.R;
import dk.tallazo.soccer.general.logic.BaseManager;
import dk.tallazo.soccer.general.pg.betting.dao.IBettingSlipDAO;
import dk.tallazo.soccer.general.pg.betting.dao.impl.BettingSlipDAOImpl;
import dk.tallazo.soccer.general.pg.betting.model.entities.BettingSlip;
import dk.tallazo.soccer.general.pg.betting.model.vo.BettingSlipLeaderBoardResponse;
import dk.tallazo.soccer.general.pg.betting.ws.IBettingWS;
import dk.tallazo.soccer.general.pg.betting.ws.impl.MPXBettingWSImpl;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class BettingManager extends BaseManager {

	/**
	 * These are negative day counts named by period length.
	 */
	public static final int PERIOD_WEEK = -7;
	public static final int PERIOD_MONTH = -30;
	public static final int PERIOD_YEAR = -365;

	protected Context context;
	protected IBettingSlipDAO bettingSlipDAO;
	protected IBettingWS bettingWS;

	public BettingManager(Context context) {
		super();

		this.bettingWS = new MPXBettingWSImpl();
		this.context = context;
		this.bettingSlipDAO = new BettingSlipDAOImpl(context);
	}

	/**
	 * Submits a slip with no competition, round, type or class uid, and returns the service's
	 * result, or 0 on failure.
	 */
	public int setBettingManager(BettingSlip bettingSlip) {
		return setBettingSlip(bettingSlip, null, null, null, null);
	}

	/**
	 * Returns the service's integer result; 0 means the call failed and the exception went to
	 * handleException.
	 */
	public int setBettingSlip(BettingSlip betting, Integer competitionId, Integer roundId, Integer type, String competitionClassUid) {
		try {
			return bettingWS.setBettingSlip(betting, competitionId, roundId, type, competitionClassUid);
		} 
		catch (NoConnectionException e) { handleException(e); } 
		catch (IOException e) { handleException(e); }
        catch (TallazoException e) { handleException(e); }

        return 0;
	}
	
	/**
	 * Loads one slip from the web service and returns null when the request failed.
	 */
	public BettingSlip getBettingSlipById(int bettingSlipId) {
		return getBettingSlipById(bettingSlipId, null);
	}

	public BettingSlip getBettingSlipById(int bettingSlipId, Integer type) {
		try {
            return bettingWS.getBettinSlip(bettingSlipId);
        }
        catch (ClientProtocolException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (NoConnectionException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}
        return null;
	}

	/**
	 * No result is returned, so a failed review shows up only through the exception handler.
	 */
	public void reviewBettingSlip(int rating, int bettingSlipId, String text, boolean isSocial) {

		try {
			bettingWS.reviewBettingSlip(rating, bettingSlipId, text, isSocial);
		}
		catch (ClientProtocolException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (NoConnectionException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}
	}

	/**
	 * Passes each filter to the service unchanged. On failure it returns the immutable empty list,
	 * so callers must not add to the result.
	 */
	public List<BettingSlip> getBettingSlips(String sortBy, Integer userId, Integer groupId,
                                             Boolean social, Integer itemsToLoad) {
		try {
			return bettingWS.getBettingSlips(sortBy, userId, groupId, social, itemsToLoad);
		} catch (NoConnectionException e) {
			handleException(e);
		} catch (IOException e) {
			handleException(e);
		} catch (TallazoException e) {
			handleException(e);
		}

		return Collections.<BettingSlip>emptyList();
	}

	/**
	 * Gets the latest social betting slips of a group
	 *
	 * @param groupId
	 * @param count
	 * @return
	 */
	public List<BettingSlip> getLastFriendBettingSlips(Integer groupId, int count) {

        // Starts as the immutable empty list, which is kept when the call fails or when the
        // service returns null or no slips.
        List<BettingSlip> retVal = Collections.<BettingSlip>emptyList();

		try {
            // Sorts by start date descending, using a key read through StandardApplication. It
            // asks for the group's social slips with no user filter and passes count as the number
            // of items to load.
            String sortBy = StandardApplication.getServerString(R.string.sortby_startdate_desc);
            List<BettingSlip> bettingSlips = bettingWS.getBettingSlips(sortBy, null, groupId, true, count);

            if(bettingSlips != null && bettingSlips.size() > 0) {
                retVal = bettingSlips;
            }

        }
        catch (NoConnectionException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}

        return retVal;
	}

    /**
     * Asks for a single user's leaderboard by wrapping the id in a one-element array, with no
     * period; returns null on failure.
     */
    public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(Integer userId) {
        try {
            return bettingWS.getBettingSlipsLeaderBoard(null, new Integer[]{userId}, null, null, null, null, null, false, null);
        }
        catch (NoConnectionException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}

        return null;
    }

    /**
     * Returns the group leaderboard over the given period, or null on failure.
     */
    public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(Integer userGroup, Integer period) {
        try {
            return bettingWS.getBettingSlipsLeaderBoard(userGroup, null, null, false, null, null, null, false, period);
        }
        catch (NoConnectionException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}

        return null;
    }

    /**
     * Returns the leaderboard for an explicit set of users over the given period, or null on
     * failure.
     */
    public BettingSlipLeaderBoardResponse getBettingSlipsLeaderBoard(Integer[] users, Integer period) {
        try {
            return bettingWS.getBettingSlipsLeaderBoard(null, users, null, false, null, null, null, false, period);
        }
        catch (NoConnectionException e) {handleException(e);}
        catch (IOException e) {handleException(e);}
        catch (TallazoException e) {handleException(e);}

        return null;
    }

}
