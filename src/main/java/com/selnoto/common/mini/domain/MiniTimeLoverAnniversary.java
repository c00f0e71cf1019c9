/*
 * Pairs an anniversary string with a tips string in a serializable bean; both fields are
 * package-private and also reachable through plain getters and setters.
 */
package com.selnoto.common.mini.domain;

import java.io.Serializable;

public class MiniTimeLoverAnniversary implements Serializable {

    // 纪念日
    String anniversary;
    String tips;

    public String getAnniversary() {
        return anniversary;
    }

    public void setAnniversary(String anniversary) {
        this.anniversary = anniversary;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
