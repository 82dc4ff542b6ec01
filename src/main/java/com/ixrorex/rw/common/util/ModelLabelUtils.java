package com.ixrorex.rw.common.util;

import com.ixrorex.rw.model.regatta.RacingCrew;

public class ModelLabelUtils {

	/**
	 * The crew's name, with its bow number in front and its lane behind when asked for.
	 */
	public static String getRacingCrewTitle(RacingCrew racingCrew, boolean withBowNumber, boolean withLane) {
		String title = racingCrew.getName();
		// Without a bow number the name comes first, so crew Alpha in lane 3 gives "Alpha (Lane
		// 3)", not "null Alpha (Lane 3)".
		if (withBowNumber && racingCrew.getBowNumber() != null) {
			title = racingCrew.getBowNumber() + " " + title;
		}
		if (withLane) {
			title = title + " (Lane " + racingCrew.getLane() + ")";
		}
		return title;
	}

}
