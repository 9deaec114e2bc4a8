/*
 * Plain bean for a user's id, phone number, name and head image, all strings, with a getter and
 * setter per field, the bean properties fastjson maps by name.
 */
package http;

import java.io.Serializable;

/**
 * The logged-in user as the back-end returns it; kept by AppContext as fastjson text.
 */
public class UserInfo implements Serializable {

    /**
     * Each field stays null until set, so readers must allow null.
     */
    private String userId;
    private String userPhone;
    private String userName;
    private String headImg;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
