/*
 * Supplies the fixed text of the recommend-to-a-friend email: the subject, the chooser title, and
 * a body whose store link is built from the caller's package name.
 */
package com.priberia.doctormole;

import android.content.Context;

public class EmailHelper {
	
	/**
	 * The context is used only for its package name, so the link points at whichever app package
	 * calls this method.
	 */
	public static String RecommendToFriendContent(Context context){
		
		return "Hi, \n \n" +
				"Checkout this great free android application called 'DoctorMole'. It scans your moles in real time " +
				"using augmented reality technology and provides you with a detailed risk profile for any mole." +
				" \n \n" +
				"Get it at the Android Market place: http://market.android.com/details?id=" + context.getPackageName() +
				" or visit their website at www.skincheck.example \n \n" +
				" Kind Regards";
	}
	
	public static String RecommendToFriendSubject(){
		
		return "Interesting Android App";		
	}	
	
	public static String RecommendToFriendIntentText(){
		
		return "Recommend to a friend";
	}	

}
