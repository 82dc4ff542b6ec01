package com.ixrorex.rw.model.regatta;

import java.util.ArrayList;
import java.util.List;

/**
 * An empty milestone list means the course has no finish, so no result can be produced.
 */
public class RaceCourse {

	private List<TimingMilestone> timingMilestones = new ArrayList<TimingMilestone>();

	/**
	 * The live list, in course order: the last one is the finish.
	 */
	public List<TimingMilestone> getTimingMilestones() {
		return timingMilestones;
	}

}
