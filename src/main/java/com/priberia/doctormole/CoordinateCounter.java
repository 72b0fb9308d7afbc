/*
 * Counts direction-tagged coordinate pairs in eight buckets, split by direction and by whether
 * each pair is flagged ahead or behind. Each Process call increments exactly one counter, and the
 * getters read the totals. Counters start at zero and are never reset.
 */
package com.priberia.doctormole;

public class CoordinateCounter {
	
	private int aheadUpCounter;
	private int aheadDownCounter;
	private int aheadLeftCounter;
	private int aheadRightCounter;
	private int behindUpCounter;
	private int behindDownCounter;
	private int behindLeftCounter;
	private int behindRightCounter;	
	
	
	/**
	 * The literal is compared first, so a pair with a null direction does not throw and reaches
	 * the final branch. Any direction other than "Left", "Right" or "Up", null included, is
	 * counted as Down.
	 */
	public void Process(CoordinatePair pair, boolean IsAhead){
		
		if ("Left".equals(pair.getDirection())){
			if (IsAhead){
				aheadLeftCounter ++;
			} else {
				behindLeftCounter ++;
			}
			
		} else if ("Right".equals(pair.getDirection())){
			if (IsAhead){
				aheadRightCounter ++;
			} else {
				behindRightCounter ++;
			}
			
		} else if ("Up".equals(pair.getDirection())){
			if (IsAhead){
				aheadUpCounter ++;
			} else {
				behindUpCounter ++;
			}		
		} else {
			if (IsAhead){
				aheadDownCounter ++;
			} else {
				behindDownCounter ++;
			}					
		}
		
	}

	public int getAheadUpCounter() {
		return aheadUpCounter;
	}

	public int getAheadDownCounter() {
		return aheadDownCounter;
	}

	public int getAheadLeftCounter() {
		return aheadLeftCounter;
	}

	public int getAheadRightCounter() {
		return aheadRightCounter;
	}

	public int getBehindUpCounter() {
		return behindUpCounter;
	}

	public int getBehindDownCounter() {
		return behindDownCounter;
	}

	public int getBehindLeftCounter() {
		return behindLeftCounter;
	}

	public int getBehindRightCounter() {
		return behindRightCounter;
	}

    
    
}
