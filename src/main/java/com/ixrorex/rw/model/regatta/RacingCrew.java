package com.ixrorex.rw.model.regatta;

public class RacingCrew {

	private String name;
	/**
	 * No constructor or setter here assigns it, so it stays null.
	 */
	private Integer bowNumber;
	private int lane;

	public RacingCrew(String name, int lane) {
		this.name = name;
		this.lane = lane;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null when the crew has no bow number.
	 */
	public Integer getBowNumber() {
		return bowNumber;
	}

	public int getLane() {
		return lane;
	}

}
