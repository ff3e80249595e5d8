/*
 * Builds the setTrackInformation request by turning each int argument into a decimal string stored
 * under its wire name in the inherited paramsMap; the longer constructor adds a play-history id on
 * top of the six track values.
 */
package com.seldarel.client.apicalls.parsers.setters;

import com.seldarel.client.apicalls.GarremexBaseParser;

public class SetTrackInfoParser extends GarremexBaseParser {
	
	private static String METHOD_NAME = "setTrackInformation";
	
	public enum Param {
		
		TRACK_ID("tid"),
		PLAYED_LENGTH("tlength"),
		PAUSED_LENGTH("tpause"),
		SKIPPED_LENGTH("tskipped"),
		TRACK_RATING("rating"),
		BUFFERED_TIME("tbuffer"),
		PLAY_HISTORY_ID("userPlayHistoryId");
		
		private String name;
		
		private Param(String name) {
			this.name = name;
		}
	}
	
	/**
	 * Puts six entries keyed tid, tlength, tpause, tskipped, rating and tbuffer; for example, a
	 * rating of 3 is sent as "3".
	 */
	public SetTrackInfoParser(int trackId, int playedLength,
			int pausedLength, int skippedLength, int rating, int bufferedTime) {
		super(METHOD_NAME);
		paramsMap.put(Param.TRACK_ID.name, String.valueOf(trackId));
		paramsMap.put(Param.PLAYED_LENGTH.name, String.valueOf(playedLength));
		paramsMap.put(Param.PAUSED_LENGTH.name, String.valueOf(pausedLength));
		paramsMap.put(Param.SKIPPED_LENGTH.name, String.valueOf(skippedLength));
		paramsMap.put(Param.TRACK_RATING.name, String.valueOf(rating));
		paramsMap.put(Param.BUFFERED_TIME.name, String.valueOf(bufferedTime));
	}
	
	public SetTrackInfoParser(int trackId, int playedLength,
			int pausedLength, int skippedLength, int rating, int bufferedTime, int userPlayHistoryId) {
		// Chains to the six-argument constructor first, so the base call and the six entries are
		// already set when userPlayHistoryId is added.
		this(trackId, playedLength, pausedLength, skippedLength, rating, bufferedTime);
		paramsMap.put(Param.PLAY_HISTORY_ID.name, String.valueOf(userPlayHistoryId));
	}
}
