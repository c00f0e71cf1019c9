/*
 * Turns a member label into a display name: 新郎 and 新娘 are replaced by a circle's groom or bride
 * name, and any other label, or a missing circle, returns role unchanged.
 */
package com.selnoto.android.util;

import com.selnoto.android.common.config.CircleManager;
import com.selnoto.common.mini.domain.MiniCircle;

public class CircleNameResolver {

    /**
     * Uses CircleManager's current circle; when none is set, role is returned.
     */
    public static String resolveCircleName(String role, String circleName) {
        MiniCircle currentCircle = CircleManager.getInstance().getCurrentCircle();
        if (circleName != null && currentCircle != null && circleName.equals("新郎")) {
            return currentCircle.getGroom();
        } else if (circleName != null && currentCircle != null && circleName.equals("新娘")) {
            return currentCircle.getBride();
        }
        return role;
    }

    /**
     * Same rule, applied to the circle the caller passes.
     */
    public static String resolveCircleName(String role, String circleName, MiniCircle miniCircle) {
        if (circleName != null && miniCircle != null && circleName.equals("新郎")) {
            return miniCircle.getGroom();
        } else if (circleName != null && miniCircle != null && circleName.equals("新娘")) {
            return miniCircle.getBride();
        }
        return role;
    }
}
