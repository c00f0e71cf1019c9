/*
 * Title paired with a java.util.Date; public fields, no logic.
 */
package com.selnoto.android.model;

import java.util.Date;

public class History {

	public String title;
	public Date date;

}
