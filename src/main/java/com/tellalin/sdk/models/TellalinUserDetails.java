package com.tellalin.sdk.models;

import android.content.Context;
import android.location.Location;

import com.tellalin.sdk.http.DeviceInfo;

public class TellalinUserDetails {
    private String name = "";
    private String age = "";
    private String sex = "";
    private String mobileNumber = "";
    private String emailAddress = "";
    private String location = "";
    private String birthday = "";
    private String maritalStatus = "";
    private String facebookId = "";
    private String twitterHandle = "";
    private String educationInformation = "";
    private String nationality = "";
    private String employmentStatus = "";
    private String maturityRating = "";

    private static TellalinUserDetails instance = new TellalinUserDetails();

    /** The details sent with requests: the ones the game set last (TellalinAds.setUserDetails). */
    public static TellalinUserDetails getInstance() {
        return instance;
    }

    public static void setInstance(TellalinUserDetails details) {
        instance = details;
    }

    /** Before a signed request: the fields are already non-null (they start as "" and the Parsers set them with optString). */
    public void prepare(Context context) {
    }

    public Location getDeviceLocation(Context context) {
        return DeviceInfo.getLocation(context);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getEducationInformation() {
        return educationInformation;
    }

    public void setEducationInformation(String educationInformation) {
        this.educationInformation = educationInformation;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setEmploymentStatus(String employmentStatus) {
        this.employmentStatus = employmentStatus;
    }

    public String getMaturityRating() {
        return maturityRating;
    }

    public void setMaturityRating(String maturityRating) {
        this.maturityRating = maturityRating;
    }
}
