package dk.tallazo.soccer.general.voting.regions;

import dk.tallazo.android.core.mediaplex.MediaplexResponseBase;
import dk.tallazo.android.core.mediaplex.TypedJsonMap;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MpxVotingResultsResponse extends MediaplexResponseBase {

	public VotingResultsEntity response;
	
	/**
	 * getTypeOfValues must return Integer.class. The deserializer uses it to choose getAsInt.
	 */
	public static class VotingMap extends TypedJsonMap<Integer> {

		@Override
		public Class<?> getTypeOfValues() {
			return Integer.class;
		}
		
	}
	
	public static class VotingPercents {
		
	}

	public static class VotingResultsEntity
	{
		public long entityClassUid;
		public int entityId;
		public int total;
		public VotingMap results;
		
		/**
		 * @param ids - 3 strings = home party UID, draw party UID, away party UID
		 * @return Never returns null but array with 0s. If total > 0 then 1st element is home count, 
		 * 2nd is draw count, 3rd is away count.
		 */
		public int[] getNumbers(String... ids) {
			// When total > 0, ids needs at least three entries and results must be non-null. An id
			// missing from results counts as 0.
			int[] numbers = new int[3];
			if (total > 0) {
				Integer homeCountInt = results.get(ids[0]);
				Integer drawCountInt = results.get(ids[1]);
				Integer awayCountInt = results.get(ids[2]);
				
				numbers[0] = homeCountInt != null ? homeCountInt : 0;
				numbers[1] = drawCountInt != null ? drawCountInt : 0;
				numbers[2] = awayCountInt != null ? awayCountInt : 0;
			}
			return numbers;
		}
		
		/**
		 * @param ids - 3 strings = home party UID, draw party UID, away party UID
		 * @return Never returns null but array with 0s. If total > 0 then 1st element is home percent count, 
		 * 2nd is draw percent count, 3rd is away percent count.
		 */
		public int[] getPercents(String... ids) {
			// Each share is rounded HALF_UP to two decimals before multiplying by 100. Example:
			// counts 1,1,4 with total 6 give 17,17,67 (sum 101), then 17,17,66.
			int[] percents = new int[3];
			if (total > 0) {
				Integer homeCountInt = results.get(ids[0]);
				Integer drawCountInt = results.get(ids[1]);
				Integer awayCountInt = results.get(ids[2]);
				
				int homeCount;
				if (homeCountInt == null) {
					homeCount = 0;
				} else {
					homeCount = homeCountInt.intValue();
				}
				int drawCount;
				if (drawCountInt == null) {
					drawCount = 0;
				} else {
					drawCount = drawCountInt.intValue();
				}
				int awayCount;
				if (awayCountInt == null) {
					awayCount = 0;
				} else {
					awayCount = awayCountInt.intValue();
				}
				
				BigDecimal bdTotal = new BigDecimal(total);
				BigDecimal bd100 = new BigDecimal(100);
				BigDecimal homeP = new BigDecimal(homeCount).divide(bdTotal, 2, RoundingMode.HALF_UP).multiply(bd100);
				BigDecimal drawP = new BigDecimal(drawCount).divide(bdTotal, 2, RoundingMode.HALF_UP).multiply(bd100);
				BigDecimal awayP = new BigDecimal(awayCount).divide(bdTotal, 2, RoundingMode.HALF_UP).multiply(bd100);
				
				percents[0] = homeP.intValue();
				percents[1] = drawP.intValue();
				percents[2] = awayP.intValue();
				
				// rounding can push the sum of percents above 100;
				// the excess is taken from the largest value
				final int REFERENCE_SUM = 100;
				int sum = percents[0] + percents[1] + percents[2];
				int difference = sum - REFERENCE_SUM;
				// Only an excess is corrected. A shortfall stays: counts 1,1,1 of 3 give 33,33,33.
				// The excess is removed only if the largest value can absorb it.
				if (difference != 0) {
					if (difference > 0) {
						int indexOfTheBiggestArrayValue = findIndexOfMaximumElementInArray(percents);
						if (percents[indexOfTheBiggestArrayValue] >= difference) {
							percents[indexOfTheBiggestArrayValue] -= difference;
						}
					}
				}
				
			}
			return percents;
		}
		
		/**
		 * On ties the first index wins. An empty array returns -1.
		 */
		public int findIndexOfMaximumElementInArray(int[] votes) {
			int max = Integer.MIN_VALUE;
			int pos = -1;
			for (int i = 0; i < votes.length; i++) {
				if (votes[i] > max) {
					max = votes[i];
					pos = i;
				}
			}
			return pos;
		}

		@Override
		public String toString() {
			return "InnerResponse \n\t[\n\t\tentityClassUid=" + entityClassUid
					+ ",\n\t\tentityId=" + entityId
					+ ",\n\t\ttotal=" + total
					+ ",\n\t\tresults=" + results
					+ "\n\t]";
		}

	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VotingResultsEntity \n\t[\n\t\tresponse=")
					.append(response)
					.append(",\n\t\tstatusCode=")
					.append(statusCode)
					.append(",\n\t\tvalid=")
					.append(valid)
					.append("\n\t]");
		return builder.toString();
	}
	
}
