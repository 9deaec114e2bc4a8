/*
 * Carries one order's data as a plain Serializable bean with a getter and setter per field. Money,
 * distance, coordinate, time and state values are all held as Strings, so any arithmetic,
 * comparison or map use needs parsing by the caller. Only grade, orderStatus and whoPay are ints,
 * and isCheck is a boolean. The accessors store and return values exactly as given, with no
 * conversion, defaults or checks.
 */
package entity;

import java.io.Serializable;

/**
 * Serializable lets an instance travel in Intent extras or a Bundle. No serialVersionUID is
 * declared, so Java computes one from the class shape, and adding or renaming a field makes
 * earlier serialized forms unreadable.
 */
public class OrderInfo implements Serializable {

    /**
     * Amounts are text, so adding them as Strings concatenates: "10" + "5" gives "105". They must
     * go through a number parse first.
     */
    private String driveTotalMoney;
    private String extraMoney;
    private String orderId;
    private String driveType;
    private String orderState;
    private String waitMoney;
    private String waitEndTime;
    /**
     * Coordinates are text; "30.5" needs Double.parseDouble before use. That call throws
     * NullPointerException on null and NumberFormatException on an empty string.
     */
    private String startPlaceLat;
    private String driveEndName;
    private String orderDistance;
    private String startPlaceName;
    private String startPlaceMoney;
    private String acceptOrderLon;
    private String waitStartTime;
    private String commentState;
    private String driverId;
    private String userDeleteState;
    /**
     * Times are kept as the text supplied, with no parsing or format check.
     */
    private String addOrderTime;
    private String acceptOrderLat;
    private String driverDeleteState;
    private String driveEndTime;
    private String driveEndlat;
    private String orderType;
    private String driveEndAddress;
    private String driveEndLon;
    private String startPlaceAddress;
    private String startPlaceDistance;
    private String startPlaceLon;
    private String acceptOrderTime;
    private String driveMoney;
    private String userId;
    /**
     * Defaults to false. Its accessors are named isCheck and setCheck, so the bean property name
     * is "check".
     */
    private boolean isCheck;
    /**
     * These ints read 0 when never set, so 0 cannot be told apart from an unset value.
     */
    private int grade;
    private String evaluate;
    /**
     * Independent of the String orderState; setting one never changes the other.
     */
    private int orderStatus;
    private String orderNumber;
    private String helpPersonPhone;
    private int whoPay;

    public String getHelpPersonPhone() {
        return helpPersonPhone;
    }

    public void setHelpPersonPhone(String helpPersonPhone) {
        this.helpPersonPhone = helpPersonPhone;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isCheck() {
        return isCheck;
    }

    /**
     * The parameter is named check, so the plain assignment still reaches the field without this.
     */
    public void setCheck(boolean check) {
        isCheck = check;
    }

    public String getAcceptOrderLat() {
        return acceptOrderLat;
    }

    public void setAcceptOrderLat(String acceptOrderLat) {
        this.acceptOrderLat = acceptOrderLat;
    }

    public String getAcceptOrderLon() {
        return acceptOrderLon;
    }

    public void setAcceptOrderLon(String acceptOrderLon) {
        this.acceptOrderLon = acceptOrderLon;
    }

    public String getAcceptOrderTime() {
        return acceptOrderTime;
    }

    public void setAcceptOrderTime(String acceptOrderTime) {
        this.acceptOrderTime = acceptOrderTime;
    }

    public String getAddOrderTime() {
        return addOrderTime;
    }

    public void setAddOrderTime(String addOrderTime) {
        this.addOrderTime = addOrderTime;
    }

    public String getCommentState() {
        return commentState;
    }

    public void setCommentState(String commentState) {
        this.commentState = commentState;
    }

    public String getDriveEndAddress() {
        return driveEndAddress;
    }

    public void setDriveEndAddress(String driveEndAddress) {
        this.driveEndAddress = driveEndAddress;
    }

    public String getDriveEndLon() {
        return driveEndLon;
    }

    public void setDriveEndLon(String driveEndLon) {
        this.driveEndLon = driveEndLon;
    }

    public String getDriveEndName() {
        return driveEndName;
    }

    public void setDriveEndName(String driveEndName) {
        this.driveEndName = driveEndName;
    }

    /**
     * The accessor name uses a lowercase "l" (getDriveEndlat), unlike getStartPlaceLat; any
     * name-based lookup must use it as spelled.
     */
    public String getDriveEndlat() {
        return driveEndlat;
    }

    public void setDriveEndlat(String driveEndlat) {
        this.driveEndlat = driveEndlat;
    }

    public String getDriveMoney() {
        return driveMoney;
    }

    public void setDriveMoney(String driveMoney) {
        this.driveMoney = driveMoney;
    }

    public String getDriveTotalMoney() {
        return driveTotalMoney;
    }

    public void setDriveTotalMoney(String driveTotalMoney) {
        this.driveTotalMoney = driveTotalMoney;
    }

    public String getDriveType() {
        return driveType;
    }

    public void setDriveType(String driveType) {
        this.driveType = driveType;
    }

    public String getDriverDeleteState() {
        return driverDeleteState;
    }

    public void setDriverDeleteState(String driverDeleteState) {
        this.driverDeleteState = driverDeleteState;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public String getExtraMoney() {
        return extraMoney;
    }

    public void setExtraMoney(String extraMoney) {
        this.extraMoney = extraMoney;
    }

    public String getOrderDistance() {
        return orderDistance;
    }

    public void setOrderDistance(String orderDistance) {
        this.orderDistance = orderDistance;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderState() {
        return orderState;
    }

    public void setOrderState(String orderState) {
        this.orderState = orderState;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getStartPlaceAddress() {
        return startPlaceAddress;
    }

    public void setStartPlaceAddress(String startPlaceAddress) {
        this.startPlaceAddress = startPlaceAddress;
    }

    public String getStartPlaceDistance() {
        return startPlaceDistance;
    }

    public void setStartPlaceDistance(String startPlaceDistance) {
        this.startPlaceDistance = startPlaceDistance;
    }

    public String getStartPlaceLat() {
        return startPlaceLat;
    }

    public void setStartPlaceLat(String startPlaceLat) {
        this.startPlaceLat = startPlaceLat;
    }

    public String getStartPlaceLon() {
        return startPlaceLon;
    }

    public void setStartPlaceLon(String startPlaceLon) {
        this.startPlaceLon = startPlaceLon;
    }

    public String getStartPlaceMoney() {
        return startPlaceMoney;
    }

    public void setStartPlaceMoney(String startPlaceMoney) {
        this.startPlaceMoney = startPlaceMoney;
    }

    public String getStartPlaceName() {
        return startPlaceName;
    }

    public void setStartPlaceName(String startPlaceName) {
        this.startPlaceName = startPlaceName;
    }

    public String getUserDeleteState() {
        return userDeleteState;
    }

    public void setUserDeleteState(String userDeleteState) {
        this.userDeleteState = userDeleteState;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getWaitEndTime() {
        return waitEndTime;
    }

    public void setWaitEndTime(String waitEndTime) {
        this.waitEndTime = waitEndTime;
    }

    public String getWaitMoney() {
        return waitMoney;
    }

    public void setWaitMoney(String waitMoney) {
        this.waitMoney = waitMoney;
    }

    public String getWaitStartTime() {
        return waitStartTime;
    }

    public void setWaitStartTime(String waitStartTime) {
        this.waitStartTime = waitStartTime;
    }

    public String getDriveEndTime() {
        return driveEndTime;
    }

    public void setDriveEndTime(String driveEndTime) {
        this.driveEndTime = driveEndTime;
    }

    /**
     * orderNumber and orderId are separate Strings, and nothing here keeps them consistent.
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Returns 0 when never set, as for grade and orderStatus.
     */
    public int getWhoPay() {
        return whoPay;
    }

    public void setWhoPay(int whoPay) {
        this.whoPay = whoPay;
    }
}
