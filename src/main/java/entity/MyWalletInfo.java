/*
 * Holds wallet data: the bank card string, an int card flag, and two amounts as doubles. Its
 * getters and setters store and return values unchanged, with no validation. bankCard and
 * userMoney use the same names as the extras WithdrawalsActivity reads.
 */
package entity;

public class MyWalletInfo {
    private String bankCard;
    private int isBuildingCard;
    /**
     * Unset doubles read 0.0, so a balance never set looks the same as a zero balance.
     */
    private double userMoney;
    private double sumMoney;

    public void setBankCard(String bankCard) {
        this.bankCard = bankCard;
    }

    public String getBankCard() {
        return bankCard;
    }

    public int getIsBuildingCard() {
        return isBuildingCard;
    }

    public void setIsBuildingCard(int isBuildingCard) {
        this.isBuildingCard = isBuildingCard;
    }

    public double getUserMoney() {
        return userMoney;
    }

    public void setUserMoney(double userMoney) {
        this.userMoney = userMoney;
    }

    public double getSumMoney() {
        return sumMoney;
    }

    public void setSumMoney(double sumMoney) {
        this.sumMoney = sumMoney;
    }
}
