/*
 * Builds two 180-degree rotation animations pivoting on the view's own centre, one turning from
 * -180 back to 0 and the other from 0 to -180, so playing them in turn flips a view over and back.
 */
package com.belvilor.android.tv_vertical_babydance.utils;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtil {


	/*************************************
	* 功能描述：小图旋转180翻转
	*************************************/
	public static RotateAnimation createReverseAnimation(){
		return new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);		
	}	
	/*************************************
	* 功能描述：小图反向旋转180
	*************************************/
	
	public static RotateAnimation  createPopAnimation(){
		// Neither animation sets a duration, so the caller sets one before starting it or the turn
		// ends at once.
		return new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
	}


}
