package com.ixrorex.rw.model.regatta;

import java.util.ArrayList;
import java.util.List;

public class Race {

	private String name;
	/**
	 * Never null, so getRacingCrew can be appended to directly.
	 */
	private List<RacingCrew> racingCrew = new ArrayList<RacingCrew>();
	/**
	 * Null until setRaceCourse is called.
	 */
	private RaceCourse raceCourse;

	public Race(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The live list: crews added to it belong to the race.
	 */
	public List<RacingCrew> getRacingCrew() {
		return racingCrew;
	}

	/**
	 * Null when the race has no course.
	 */
	public RaceCourse getRaceCourse() {
		return raceCourse;
	}

	public void setRaceCourse(RaceCourse raceCourse) {
		this.raceCourse = raceCourse;
	}

}
