/*
 * Holds an integer x/y point with an optional direction tag or risk value. Each constructor sets
 * only its own fields, so the direction stays null and the risk stays 0 unless a constructor sets
 * them.
 */
package com.priberia.doctormole;

/**
 * High level pair of ints representing a coordinate for a canvas
 *
 */
public class CoordinatePair {
	
	private int mXCoordinate;
	private int mYCoordinate;
	private String mDirection;	
	private int mRisk;
    
    public CoordinatePair(int x, int y){
    	
    	this.mXCoordinate = x;
    	this.mYCoordinate = y;
    }       
    
    public CoordinatePair(int x, int y, String direction){
    	
    	this.mXCoordinate = x;
    	this.mYCoordinate = y;
    	this.mDirection = direction;
    }      

    /**
     * The casts truncate toward zero, so 3.9 becomes 3 and -3.9 becomes -3.
     */
    public CoordinatePair(float x, float y, int risk){
    	
    	this.mXCoordinate = (int)x;
    	this.mYCoordinate = (int)y;
    	this.mRisk = risk;
    } 
    
    public String getDirection(){
    	
    	return this.mDirection;
    }

	public int getXCoordinate() {
		return mXCoordinate;
	}
	
	/**
	 * Multiplies, then truncates: x = 10 with a factor of 0.75 gives 7.
	 */
	public int getScaledXCoordinate(double scaleFactor) {
		return (int)(mXCoordinate * scaleFactor);
	}	

	public int getYCoordinate() {
		return mYCoordinate;
	}

	public int getRisk(){
		
		return mRisk;
	}
	
	public int getScaledYCoordinate(double scaleFactor) {
		return (int)(mYCoordinate * scaleFactor);
	}
	
}
