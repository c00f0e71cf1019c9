// Stand-in for the Tencent MTA (wxop) analytics SDK: a game player's world, account and level.
package com.tencent.wxop.stat;

public class StatGameUser implements Cloneable {
    private String worldName;
    private String account;
    private String level;

    public String getWorldName() {
        return worldName;
    }

    public String getAccount() {
        return account;
    }

    public String getLevel() {
        return level;
    }

    @Override
    public StatGameUser clone() {
        try {
            return (StatGameUser) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
