/*
 * Chooses the name to display for a person. A relationship of 新郎 or 新娘 swaps in the groom or bride
 * name from a circle; otherwise the given name is returned unchanged. The two-argument form uses
 * CircleManager's current circle, and a null circle or relationship keeps the name.
 */
package com.selnoto.android.tool;

import com.selnoto.android.common.config.CircleManager;
import com.selnoto.common.mini.domain.MiniCircle;

public class CircleUtil {

	public static String getShowName(String name, String relationship) {
		MiniCircle circle = CircleManager.getInstance().getCurrentCircle();
		if (relationship != null && circle != null && relationship.equals("新郎")) {
			name = circle.getGroom();
		} else if (relationship != null && circle != null && relationship.equals("新娘")) {
			name = circle.getBride();
		}
		return name;
	}

	public static String getShowName(String name, String relationship, MiniCircle circle) {
		if (relationship != null && circle != null && relationship.equals("新郎")) {
			name = circle.getGroom();
		} else if (relationship != null && circle != null && relationship.equals("新娘")) {
			name = circle.getBride();
		}
		return name;
	}

}
