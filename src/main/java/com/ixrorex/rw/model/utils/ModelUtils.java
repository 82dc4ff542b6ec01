package com.ixrorex.rw.model.utils;

import com.ixrorex.rw.model.regatta.Race;
import com.ixrorex.rw.model.regatta.RaceCourse;
import com.ixrorex.rw.model.regatta.RacingCrew;
import com.ixrorex.rw.model.regatta.TimingMilestone;

import java.util.List;

public class ModelUtils {

	/**
	 * The bow number when the crew has one, else its lane.
	 */
	public static int getBowOrLaneNumber(RacingCrew racingCrew) {
		Integer bowNumber = racingCrew.getBowNumber();
		// The null check comes before unboxing, so a crew with no bow number falls back to its
		// lane instead of throwing.
		return bowNumber != null ? bowNumber : racingCrew.getLane();
	}

	public static RaceCourse getRaceCourse(Race race) {
		return race.getRaceCourse();
	}

	/**
	 * The finish is the course's last timing milestone; a course without one has no result.
	 */
	public static TimingMilestone getRequiredFinishTimingMilestone(RaceCourse raceCourse) throws ResultException {
		List<TimingMilestone> timingMilestones = raceCourse.getTimingMilestones();
		// An empty course is reported as a ResultException rather than an index error.
		if (timingMilestones.isEmpty()) {
			throw new ResultException("Race course has no finish timing milestone");
		}
		// For milestones [Start, 1000m, Finish] this returns Finish.
		return timingMilestones.get(timingMilestones.size() - 1);
	}

}
