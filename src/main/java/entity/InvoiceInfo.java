/*
 * Bean for one invoice application: its invoiceTitle, invoiceLimit, addTime and handling state,
 * each with a getter and setter.
 */
package entity;

import java.io.Serializable;

/**
 * An invoice application. isTransaction 0 means not handled yet, 1 handled.
 */
public class InvoiceInfo implements Serializable {

    private String invoiceTitle;
    private String invoiceLimit;
    private String addTime;
    /**
     * This is an int, so a value missing from the data reads as 0, the same as not handled.
     */
    private int isTransaction;

    public String getInvoiceTitle() {
        return invoiceTitle;
    }

    public void setInvoiceTitle(String invoiceTitle) {
        this.invoiceTitle = invoiceTitle;
    }

    public String getInvoiceLimit() {
        return invoiceLimit;
    }

    public void setInvoiceLimit(String invoiceLimit) {
        this.invoiceLimit = invoiceLimit;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getIsTransaction() {
        return isTransaction;
    }

    public void setIsTransaction(int isTransaction) {
        this.isTransaction = isTransaction;
    }
}
