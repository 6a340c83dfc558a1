package org.galvalor.stark.reward.common;

/**
 * What a rewarded ad grants: the amount and type the network reports.
 */
public class RewardTerm {
    private int amount;
    private String type;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getAmount() {
        return amount;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
