/*
 * Bean for one driver with id, name, phone, drivering, grade and position, each with a getter and
 * setter. It implements Serializable, so it can be put into an Intent extra.
 */
package entity;

import java.io.Serializable;

/**
 * A driver as the back-end returns it. Grade, driving years and coordinates are strings; callers parse them.
 */
public class DriverInfo implements Serializable {

    private String userId;
    private String userName;
    private String userPhone;
    private String drivering;
    /**
     * Kept as text, so a null or non-numeric value has to be handled by whatever parses it.
     */
    private String grade;
    /**
     * lat and lon are strings too, and have to be converted to numbers before any coordinate
     * maths.
     */
    private String lat;
    private String lon;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getDrivering() {
        return drivering;
    }

    public void setDrivering(String drivering) {
        this.drivering = drivering;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }
}
