package com.mironex.youlouk.base;

import java.io.Serializable;
import java.util.List;

/**
 * A member or a robot ("root") profile as the backend sends it. Serializable because screens hand
 * it on in an Intent.
 */
public class UserBase implements Serializable {
    private Integer id;
    private String username;
    /**
     * Field names follow the backend's JSON keys, which Gson matches by field name; renaming a
     * field drops that value.
     */
    private String hx_username;
    private List<String> profilePictures;
    private String country;
    private String province;
    private String city;
    private String bio;
    /**
     * age, gold_balance, online and liked become 0 or false when the JSON omits them.
     */
    private int age;
    private boolean online;
    private boolean liked;
    private String video_url;
    /** Read as a field by Kotlin (ChatActivity), through getiAm() by Java. */
    public List<String> iAm;
    private List<String> i_am_into;
    private List<String> i_am_open_to;
    private String religion;
    private String ethnicity;
    private int gold_balance;
    /**
     * GiftItem must stay Serializable for this object to serialize.
     */
    private List<GiftItem> gifts;

    public Integer getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getHx_username() {
        return hx_username;
    }

    public List<String> getProfilePictures() {
        return profilePictures;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBio() {
        return bio;
    }

    public int getAge() {
        return age;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Changes only this object; nothing in this class reports the new state to the backend.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public String getVideo_url() {
        return video_url;
    }

    public List<String> getiAm() {
        return iAm;
    }

    public List<String> getI_am_into() {
        return i_am_into;
    }

    public List<String> getI_am_open_to() {
        return i_am_open_to;
    }

    public String getReligion() {
        return religion;
    }

    public String getEthnicity() {
        return ethnicity;
    }

    public int getGold_balance() {
        return gold_balance;
    }

    public List<GiftItem> getGifts() {
        return gifts;
    }

    @Override
    public String toString() {
        // Prints only the id and the two names, so a logged list stays short.
        return "UserBase{id=" + id + ", username='" + username + "', hx_username='" + hx_username + "'}";
    }
}
