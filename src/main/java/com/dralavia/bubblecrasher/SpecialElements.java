/*
 * Names the kinds of special game element as eight enum constants.
 */
package com.dralavia.bubblecrasher;

public enum SpecialElements {
	HORIZONTAL_LIGHTNING,
	VERTICAL_LIGHTNING,
	BOMB,
	STOP_WATCH_1,
	STOP_WATCH_2,
	STOP_WATCH_3,
	ATOMIC_BOMB,
	PAINT;
}//SpecialElements
