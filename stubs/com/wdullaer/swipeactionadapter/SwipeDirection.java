// Stand-in for com.wdullaer.swipeactionadapter (not served): the directions of a swipe on a list row.
package com.wdullaer.swipeactionadapter;

public enum SwipeDirection {
	DIRECTION_FAR_LEFT, DIRECTION_NORMAL_LEFT, DIRECTION_FAR_RIGHT, DIRECTION_NORMAL_RIGHT
}
